// Part of the backend stand-in (stubs/server): not app code, a small in-memory replacement of the app's server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's address reference data and the answers built from it: countries, cities
 * (provinces) with their districts and each district's wards, and street places with coordinates.
 * Searches are real: case- and accent-insensitive ("Bến Nghé", "ben nghe" and "BEN NGHE" are the
 * same), on the loaded data only.
 *
 * <h2>Data file</h2> (the default one is {@link #DEFAULT_FILE}, loaded by every server at start)
 * <pre>
 * {"countries": [{"id": 237, "country_code": "VN", "country_name": "Viet Nam",
 *                 "country_name_local": "Việt Nam", "phone_code": 84, "required_zipcode": 0}],
 *  "cities": [{"id": 79, "country_id": 237, "name": "Hồ Chí Minh",
 *              // optional: "name_local", "aliases": [..], "lat", "lng", "postal_code"
 *              "districts": [{"id": 760, "name": "Quận 1",
 *                             // optional: "name_local", "aliases", "lat", "lng", "zip_code"
 *                             "wards": [{"id": 26740, "name": "Phường Bến Nghé", "aliases": ["Bến Nghé"]}]}]}],
 *  "places": [{"place_id": "pl-hcm-001", "street_number": "12", "route": "Lê Lợi",
 *              "ward_id": 26740,            // or "district_id" for a district without wards
 *              "lat": 10.7741, "lng": 106.7019,
 *              // optional: "postal_code" (else the district's zip_code / city's postal_code)
 *             }]}
 * </pre>
 * Cities, districts and wards are also places of the map search, with the place ids
 * {@code city-<id>}, {@code district-<id>} and {@code ward-<id>}. Loading adds to what is held; an id
 * already held is an error.
 */
public final class Addresses {

    /** The reference data shipped with the stand-in, relative to the project directory. */
    public static final String DEFAULT_FILE = "stubs/server/data/addresses.json";

    /** The country the app's domestic screens use (AppConstants.DOMESTIC_COUNTRY_ID). */
    public static final int VIET_NAM = 237;

    /** Largest page the list routes serve. */
    static final int MAX_SIZE = 100;

    public static final class Country {
        public int id;
        public String code;
        public String name;
        public String nameLocal;
        public int phoneCode;
        public int requiredZipcode;
    }

    public static final class City {
        public int id;
        public int countryId;
        public String name;
        public String nameLocal;
        public List<String> aliases = new ArrayList<>();
        public double lat;
        public double lng;
        public String postalCode;
        public final List<District> districts = new ArrayList<>();
    }

    public static final class District {
        public int id;
        public City city;
        public String name;
        public String nameLocal;
        public List<String> aliases = new ArrayList<>();
        public double lat;
        public double lng;
        public String zipCode;
        public final List<Ward> wards = new ArrayList<>();
    }

    public static final class Ward {
        public int id;
        public District district;
        public String name;
        public List<String> aliases = new ArrayList<>();
    }

    /** A street address (or, for the map search, a city, district or ward). */
    public static final class Place {
        public String placeId;
        public String streetNumber;
        public String route;
        public Ward ward;
        public District district;
        public City city;
        public double lat;
        public double lng;
        public String postalCode;
        /** "street_address", "administrative_area_level_3" (ward), "_level_2" (district), "_level_1" (city). */
        public String kind;

        /** The first line: "12 Lê Lợi", or the area's own name. */
        public String mainText() {
            switch (kind) {
                case STREET: return join(" ", streetNumber, route);
                case WARD: return ward.name;
                case DISTRICT: return district.name;
                default: return city.name;
            }
        }

        /** The rest: "Phường Bến Nghé, Quận 1, Hồ Chí Minh, Việt Nam". */
        public String secondaryText(Addresses book) {
            List<String> parts = new ArrayList<>();
            if (kind.equals(STREET) && ward != null) {
                parts.add(ward.name);
            }
            if ((kind.equals(STREET) || kind.equals(WARD)) && district != null) {
                parts.add(district.name);
            }
            if (!kind.equals(CITY)) {
                parts.add(city.name);
            }
            Country country = book.country(city.countryId);
            if (country != null) {
                parts.add(country.nameLocal != null ? country.nameLocal : country.name);
            }
            return String.join(", ", parts);
        }

        public String description(Addresses book) {
            String secondary = secondaryText(book);
            return secondary.isEmpty() ? mainText() : mainText() + ", " + secondary;
        }
    }

    static final String STREET = "street_address";
    static final String WARD = "administrative_area_level_3";
    static final String DISTRICT = "administrative_area_level_2";
    static final String CITY = "administrative_area_level_1";

    private final Map<Integer, Country> countries = new LinkedHashMap<>();
    private final Map<Integer, City> cities = new LinkedHashMap<>();
    private final Map<Integer, District> districts = new LinkedHashMap<>();
    private final Map<Integer, Ward> wards = new LinkedHashMap<>();
    /** Street places first (in file order), then cities, districts and wards. */
    private final Map<String, Place> places = new LinkedHashMap<>();

    // ---------------------------------------------------------------- loading

    /**
     * Loads the shipped reference data: the file named by the system property syrivan.addresses,
     * else {@link #DEFAULT_FILE} from the working directory or one of its parents, else the class
     * path resource /stubs/server/addresses.json. Returns false (and loads nothing) if none is found.
     */
    public boolean loadDefault() throws IOException {
        String override = System.getProperty("syrivan.addresses");
        if (override != null && !override.trim().isEmpty()) {
            load(Paths.get(override.trim()));
            return true;
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve(DEFAULT_FILE);
            if (Files.isRegularFile(candidate)) {
                load(candidate);
                return true;
            }
            dir = dir.getParent();
        }
        InputStream in = Addresses.class.getResourceAsStream("/stubs/server/addresses.json");
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                load(reader);
            }
            return true;
        }
        return false;
    }

    public void load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public synchronized void load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        for (JsonElement e : array(root, "countries")) {
            JsonObject j = e.getAsJsonObject();
            Country c = new Country();
            c.id = integer(j, "id", 0);
            c.code = text(j, "country_code");
            c.name = text(j, "country_name");
            c.nameLocal = text(j, "country_name_local");
            c.phoneCode = integer(j, "phone_code", 0);
            c.requiredZipcode = integer(j, "required_zipcode", 0);
            if (c.id == 0 || c.name == null) {
                throw new IllegalArgumentException("A country needs an id and a country_name: " + j);
            }
            put(countries, c.id, c, "country");
        }
        List<Place> areas = new ArrayList<>();
        for (JsonElement e : array(root, "cities")) {
            JsonObject j = e.getAsJsonObject();
            City city = new City();
            city.id = integer(j, "id", 0);
            city.countryId = integer(j, "country_id", VIET_NAM);
            city.name = nfc(text(j, "name"));
            city.nameLocal = nfc(text(j, "name_local"));
            city.aliases = strings(j, "aliases");
            city.lat = decimal(j, "lat");
            city.lng = decimal(j, "lng");
            city.postalCode = text(j, "postal_code");
            if (city.id == 0 || city.name == null) {
                throw new IllegalArgumentException("A city needs an id and a name: " + j);
            }
            put(cities, city.id, city, "city");
            areas.add(area(CITY, city, null, null, city.lat, city.lng));
            for (JsonElement de : array(j, "districts")) {
                JsonObject dj = de.getAsJsonObject();
                District district = new District();
                district.id = integer(dj, "id", 0);
                district.city = city;
                district.name = nfc(text(dj, "name"));
                district.nameLocal = nfc(text(dj, "name_local"));
                district.aliases = strings(dj, "aliases");
                district.lat = dj.has("lat") ? decimal(dj, "lat") : city.lat;
                district.lng = dj.has("lng") ? decimal(dj, "lng") : city.lng;
                district.zipCode = text(dj, "zip_code");
                if (district.id == 0 || district.name == null) {
                    throw new IllegalArgumentException("A district needs an id and a name: " + dj);
                }
                put(districts, district.id, district, "district");
                city.districts.add(district);
                areas.add(area(DISTRICT, city, district, null, district.lat, district.lng));
                for (JsonElement we : array(dj, "wards")) {
                    JsonObject wj = we.getAsJsonObject();
                    Ward ward = new Ward();
                    ward.id = integer(wj, "id", 0);
                    ward.district = district;
                    ward.name = nfc(text(wj, "name"));
                    ward.aliases = strings(wj, "aliases");
                    if (ward.id == 0 || ward.name == null) {
                        throw new IllegalArgumentException("A ward needs an id and a name: " + wj);
                    }
                    put(wards, ward.id, ward, "ward");
                    district.wards.add(ward);
                    areas.add(area(WARD, city, district, ward, district.lat, district.lng));
                }
            }
        }
        for (JsonElement e : array(root, "places")) {
            JsonObject j = e.getAsJsonObject();
            Place p = new Place();
            p.kind = STREET;
            p.placeId = text(j, "place_id");
            p.streetNumber = nfc(text(j, "street_number"));
            p.route = nfc(text(j, "route"));
            if (j.has("ward_id")) {
                p.ward = wards.get(integer(j, "ward_id", 0));
                if (p.ward == null) {
                    throw new IllegalArgumentException("Place with an unknown ward_id: " + j);
                }
                p.district = p.ward.district;
            } else {
                p.district = districts.get(integer(j, "district_id", 0));
                if (p.district == null) {
                    throw new IllegalArgumentException("Place without a known ward_id / district_id: " + j);
                }
            }
            p.city = p.district.city;
            p.lat = decimal(j, "lat");
            p.lng = decimal(j, "lng");
            p.postalCode = text(j, "postal_code");
            if (p.placeId == null || p.route == null) {
                throw new IllegalArgumentException("A place needs a place_id and a route: " + j);
            }
            put(places, p.placeId, p, "place");
        }
        for (Place area : areas) {
            put(places, area.placeId, area, "place");
        }
    }

    private static Place area(String kind, City city, District district, Ward ward, double lat, double lng) {
        Place p = new Place();
        p.kind = kind;
        p.city = city;
        p.district = district;
        p.ward = ward;
        p.lat = lat;
        p.lng = lng;
        // Google's place ids are opaque tokens. Here the areas get readable ids, a city-,
        // district- or ward- prefix on the data id, and street places keep the place_id written in
        // the file.
        p.placeId = kind.equals(CITY) ? "city-" + city.id
                : kind.equals(DISTRICT) ? "district-" + district.id : "ward-" + ward.id;
        return p;
    }

    private static <K, V> void put(Map<K, V> map, K key, V value, String what) {
        if (map.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate " + what + " id " + key);
        }
        map.put(key, value);
    }

    public synchronized void clear() {
        countries.clear();
        cities.clear();
        districts.clear();
        wards.clear();
        places.clear();
    }

    // ---------------------------------------------------------------- look-ups

    public synchronized List<Country> countries() {
        return new ArrayList<>(countries.values());
    }

    public synchronized Country country(int id) {
        return countries.get(id);
    }

    public synchronized Country countryByCode(String code) {
        for (Country c : countries.values()) {
            if (c.code != null && c.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return c;
            }
        }
        return null;
    }

    public synchronized List<City> cities(int countryId) {
        List<City> list = new ArrayList<>();
        for (City c : cities.values()) {
            if (c.countryId == countryId) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized City city(int id) {
        return cities.get(id);
    }

    public synchronized District district(int id) {
        return districts.get(id);
    }

    public synchronized Ward ward(int id) {
        return wards.get(id);
    }

    public synchronized Place place(String placeId) {
        return placeId == null ? null : places.get(placeId.trim());
    }

    /** Street places only, in file order. */
    public synchronized List<Place> streetPlaces() {
        List<Place> list = new ArrayList<>();
        for (Place p : places.values()) {
            if (p.kind.equals(STREET)) {
                list.add(p);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- text matching

    /**
     * Lower case, accents and tone marks dropped (đ to d), anything but letters and digits a
     * space, runs of spaces joined, trimmed: "Phường Bến Nghé, Quận 1" becomes "phuong ben nghe quan 1".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder out = new StringBuilder(decomposed.length());
        boolean space = true;
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if (Character.getType(c) == Character.NON_SPACING_MARK) {
                continue;
            }
            if (c == 'đ' || c == 'Đ') {
                c = 'd';
            }
            if (Character.isLetterOrDigit(c)) {
                out.append(Character.toLowerCase(c));
                space = false;
            } else if (!space) {
                out.append(' ');
                space = true;
            }
        }
        int end = out.length();
        while (end > 0 && out.charAt(end - 1) == ' ') {
            end--;
        }
        return out.substring(0, end);
    }

    /** Whether the normalized text holds the normalized name as whole words. */
    static boolean holdsWords(String normalizedText, String name) {
        String n = normalize(name);
        return !n.isEmpty() && (" " + normalizedText + " ").contains(" " + n + " ");
    }

    static boolean holdsAnyName(String normalizedText, String name, String local, List<String> aliases) {
        if (holdsWords(normalizedText, name) || holdsWords(normalizedText, local)) {
            return true;
        }
        for (String alias : aliases) {
            if (holdsWords(normalizedText, alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * How well a query matches a text: 4 the text starts with it, 3 it starts a word of the text,
     * 2 it is inside the text, 0 not at all (all on normalized forms).
     */
    static int containsScore(String normalizedText, String normalizedQuery) {
        if (normalizedQuery.isEmpty()) {
            return 0;
        }
        int at = normalizedText.indexOf(normalizedQuery);
        if (at < 0) {
            return 0;
        }
        if (at == 0) {
            return 4;
        }
        int best = 2;
        for (; at > 0; at = normalizedText.indexOf(normalizedQuery, at + 1)) {
            if (normalizedText.charAt(at - 1) == ' ') {
                best = 3;
                break;
            }
        }
        return best;
    }

    /** One search hit with its ranking keys. */
    private static final class Hit<T> {
        final T item;
        final int score;
        final int bonus;
        final double distance;
        final int order;

        Hit(T item, int score, int bonus, double distance, int order) {
            this.item = item;
            this.score = score;
            this.bonus = bonus;
            this.distance = distance;
            this.order = order;
        }
    }

    private static <T> List<T> ranked(List<Hit<T>> hits, int limit) {
        hits.sort(Comparator.<Hit<T>>comparingInt(h -> -h.score)
                .thenComparingInt(h -> -h.bonus)
                .thenComparingDouble(h -> h.distance)
                .thenComparingInt(h -> h.order));
        List<T> out = new ArrayList<>();
        for (Hit<T> h : hits) {
            if (out.size() >= limit) {
                break;
            }
            out.add(h.item);
        }
        return out;
    }

    /** How many of the place's areas (ward, district, city) the normalized text names. */
    private static int areasNamed(Place p, String normalizedText) {
        int n = 0;
        if (p.ward != null && holdsAnyName(normalizedText, p.ward.name, null, p.ward.aliases)) {
            n++;
        }
        if (p.district != null && holdsAnyName(normalizedText, p.district.name, p.district.nameLocal, p.district.aliases)) {
            n++;
        }
        if (holdsAnyName(normalizedText, p.city.name, p.city.nameLocal, p.city.aliases)) {
            n++;
        }
        return n;
    }

    /**
     * Whether a longer text (a whole address) names this place: a street place's "number route", a
     * ward's name and its district, a district's name, or a city's name, as whole words.
     */
    private static boolean namedIn(Place p, String normalizedText) {
        switch (p.kind) {
            case STREET:
                return holdsWords(normalizedText, p.mainText());
            case WARD:
                return holdsAnyName(normalizedText, p.ward.name, null, p.ward.aliases)
                        && holdsAnyName(normalizedText, p.district.name, p.district.nameLocal, p.district.aliases);
            case DISTRICT:
                return holdsAnyName(normalizedText, p.district.name, p.district.nameLocal, p.district.aliases);
            default:
                return holdsAnyName(normalizedText, p.city.name, p.city.nameLocal, p.city.aliases);
        }
    }

    private static int specificity(Place p) {
        switch (p.kind) {
            case STREET: return 3;
            case WARD: return 2;
            case DISTRICT: return 1;
            default: return 0;
        }
    }

    /**
     * Places matching a query, best first: the description starts with / has a word starting with /
     * contains the query; else (score 1) the query names the place as whole words (a pasted full
     * address). Ties: more of the place's areas named in the query, nearer to near (if given), file order.
     */
    synchronized List<Place> searchPlaces(String query, Country country, String type, double[] near, int limit) {
        String q = normalize(query);
        if (q.isEmpty()) {
            return Collections.emptyList();
        }
        List<Hit<Place>> hits = new ArrayList<>();
        int order = 0;
        for (Place p : places.values()) {
            order++;
            if (country != null && p.city.countryId != country.id) {
                continue;
            }
            if (!typeAllows(type, p)) {
                continue;
            }
            String desc = normalize(p.description(this));
            int score = containsScore(desc, q);
            if (score == 0) {
                String alt = normalize(String.join(" ", p.mainText(), String.join(" ", p.city.aliases),
                        p.district == null ? "" : String.join(" ", p.district.aliases),
                        p.ward == null ? "" : String.join(" ", p.ward.aliases),
                        p.city.nameLocal == null ? "" : p.city.nameLocal,
                        p.district == null || p.district.nameLocal == null ? "" : p.district.nameLocal));
                score = containsScore(alt, q) > 0 ? 2 : 0;
            }
            if (score == 0 && namedIn(p, q)) {
                score = 1;
            }
            if (score == 0) {
                continue;
            }
            int bonus = areasNamed(p, q) * 10 + (score == 1 ? specificity(p) : 0);
            double distance = near == null ? 0 : distanceMetres(near[0], near[1], p.lat, p.lng);
            hits.add(new Hit<>(p, score, bonus, distance, order));
        }
        return ranked(hits, limit);
    }

    /** Google's "types" filter: address = street places, (cities) = cities, (regions) = areas, else all. */
    private static boolean typeAllows(String type, Place p) {
        if (type == null || type.trim().isEmpty() || type.contains("geocode") || type.contains("establishment")) {
            return true;
        }
        if (type.contains("address")) {
            return p.kind.equals(STREET);
        }
        if (type.contains("(cities)")) {
            return p.kind.equals(CITY);
        }
        if (type.contains("(regions)")) {
            return !p.kind.equals(STREET);
        }
        return true;
    }

    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- Google Maps answers

    /** Reads Google's "components" parameter ("country:vn", several joined by '|'); null = any country. */
    private Country componentsCountry(String components) {
        if (components == null) {
            return null;
        }
        for (String part : components.split("\\|")) {
            String[] kv = part.split(":", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("country")) {
                Country c = countryByCode(kv[1]);
                if (c == null) {
                    // A country with no data here: nothing can match.
                    Country none = new Country();
                    none.id = -1;
                    return none;
                }
                return c;
            }
        }
        return null;
    }

    private static JsonObject mapsStatus(String status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        if (message != null) {
            body.addProperty("error_message", message);
        }
        return body;
    }

    private static boolean missing(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * GET maps/api/place/autocomplete/json?input&key[&types|type][&components=country:vn]
     * [&location=lat,lng][&radius][&language]: Google's shape, at most 5 predictions, status OK,
     * ZERO_RESULTS, INVALID_REQUEST (no input) or REQUEST_DENIED (no key).
     */
    public JsonObject autocomplete(Map<String, String> query) {
        if (missing(query.get("key"))) {
            JsonObject body = mapsStatus("REQUEST_DENIED", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            body.add("predictions", new JsonArray());
            return body;
        }
        if (missing(query.get("input"))) {
            JsonObject body = mapsStatus("INVALID_REQUEST", null);
            body.add("predictions", new JsonArray());
            return body;
        }
        String input = query.get("input");
        String type = query.containsKey("types") ? query.get("types") : query.get("type");
        // Here location only breaks ties between hits with the same score and bonus, and radius
        // and language are never read. Google uses location and radius to bias its predictions and
        // language to choose the language of the text it returns.
        double[] near = latLng(query.get("location"));
        List<Place> found = searchPlaces(input, componentsCountry(query.get("components")), type, near, 5);
        JsonArray predictions = new JsonArray();
        for (Place p : found) {
            predictions.add(prediction(p, input));
        }
        JsonObject body = mapsStatus(found.isEmpty() ? "ZERO_RESULTS" : "OK", null);
        body.add("predictions", predictions);
        return body;
    }

    private JsonObject prediction(Place p, String input) {
        String main = p.mainText();
        String secondary = p.secondaryText(this);
        String description = p.description(this);
        JsonObject o = new JsonObject();
        o.addProperty("description", description);
        o.addProperty("place_id", p.placeId);
        o.addProperty("reference", p.placeId);
        o.add("matched_substrings", matched(description, input));
        JsonObject formatting = new JsonObject();
        formatting.addProperty("main_text", main);
        formatting.add("main_text_matched_substrings", matched(main, input));
        formatting.addProperty("secondary_text", secondary);
        o.add("structured_formatting", formatting);
        JsonArray terms = new JsonArray();
        int offset = 0;
        for (String term : description.split(", ")) {
            JsonObject t = new JsonObject();
            t.addProperty("offset", offset);
            t.addProperty("value", term);
            terms.add(t);
            offset += term.length() + 2;
        }
        o.add("terms", terms);
        o.add("types", types(p));
        return o;
    }

    /** Where the input occurs in the text, compared accent- and case-free character by character. */
    private static JsonArray matched(String text, String input) {
        JsonArray list = new JsonArray();
        String t = foldChars(text);
        String q = foldChars(input == null ? "" : input.trim());
        int at = q.isEmpty() ? -1 : t.indexOf(q);
        if (at >= 0) {
            JsonObject m = new JsonObject();
            m.addProperty("length", q.length());
            m.addProperty("offset", at);
            list.add(m);
        }
        return list;
    }

    /** Folds each character on its own (lower case, no accent), keeping offsets of NFC text. */
    private static String foldChars(String text) {
        StringBuilder out = new StringBuilder(text.length());
        String nfc = Normalizer.normalize(text, Normalizer.Form.NFC);
        for (int i = 0; i < nfc.length(); i++) {
            char c = nfc.charAt(i);
            String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            char base = d.isEmpty() ? c : d.charAt(0);
            if (base == 'đ' || base == 'Đ') {
                base = 'd';
            }
            out.append(Character.toLowerCase(base));
        }
        return out.toString();
    }

    private static JsonArray types(Place p) {
        JsonArray types = new JsonArray();
        if (p.kind.equals(STREET)) {
            types.add("street_address");
        } else {
            types.add(p.kind);
            types.add("political");
        }
        types.add("geocode");
        return types;
    }

    /**
     * GET maps/api/place/details/json?placeid (or place_id)&key: Google's shape
     * {"html_attributions":[],"result":{address_components[{long_name,short_name,types}],
     * formatted_address, geometry{location{lat,lng}}, name, place_id, types},"status":"OK"};
     * NOT_FOUND for an unknown id, INVALID_REQUEST without one, REQUEST_DENIED without a key.
     */
    public JsonObject placeDetails(Map<String, String> query) {
        if (missing(query.get("key"))) {
            return mapsStatus("REQUEST_DENIED", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
        }
        String id = query.containsKey("placeid") ? query.get("placeid") : query.get("place_id");
        if (missing(id)) {
            return mapsStatus("INVALID_REQUEST", "Missing the placeid or place_id parameter.");
        }
        Place p = place(id);
        if (p == null) {
            return mapsStatus("NOT_FOUND", null);
        }
        JsonObject body = new JsonObject();
        body.add("html_attributions", new JsonArray());
        body.add("result", placeResult(p));
        body.addProperty("status", "OK");
        return body;
    }

    private JsonObject placeResult(Place p) {
        JsonObject result = new JsonObject();
        result.add("address_components", components(p));
        result.addProperty("formatted_address", p.description(this));
        JsonObject location = new JsonObject();
        location.addProperty("lat", p.lat);
        location.addProperty("lng", p.lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        geometry.addProperty("location_type", p.kind.equals(STREET) ? "ROOFTOP" : "APPROXIMATE");
        result.add("geometry", geometry);
        result.addProperty("name", p.mainText());
        result.addProperty("place_id", p.placeId);
        result.add("types", types(p));
        result.addProperty("vicinity", p.secondaryText(this));
        return result;
    }

    private JsonArray components(Place p) {
        JsonArray list = new JsonArray();
        if (p.kind.equals(STREET)) {
            if (!missing(p.streetNumber)) {
                list.add(component(p.streetNumber, p.streetNumber, "street_number"));
            }
            list.add(component(p.route, p.route, "route"));
        }
        if (p.ward != null) {
            list.add(component(p.ward.name, p.ward.name, WARD, "political"));
        }
        if (p.district != null) {
            list.add(component(p.district.name, p.district.name, DISTRICT, "political"));
        }
        list.add(component(p.city.name, p.city.name, CITY, "political"));
        Country country = country(p.city.countryId);
        if (country != null) {
            list.add(component(country.nameLocal != null ? country.nameLocal : country.name, country.code,
                    "country", "political"));
        }
        String postal = p.postalCode != null ? p.postalCode
                : p.district != null && p.district.zipCode != null ? p.district.zipCode : p.city.postalCode;
        if (postal != null) {
            list.add(component(postal, postal, "postal_code"));
        }
        return list;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        JsonArray t = new JsonArray();
        for (String type : types) {
            t.add(type);
        }
        o.add("types", t);
        return o;
    }

    /**
     * GET maps/api/geocode/json?address[&components=country:vn][&region][&language] (or latlng=lat,lng
     * for the nearest places): {"results":[{address_components, formatted_address,
     * geometry{location{lat,lng}}, place_id, types}],"status":"OK"|"ZERO_RESULTS"|"INVALID_REQUEST"}.
     * A whole address finds its street place first, then the areas it names.
     */
    public JsonObject geocode(Map<String, String> query) {
        // Unlike Google's Geocoding API, which answers REQUEST_DENIED when no key is sent, this
        // method never reads the key parameter. It also ignores region and language, which Google
        // uses to bias and localize its results.
        JsonArray results = new JsonArray();
        List<Place> found;
        double[] at = latLng(query.get("latlng"));
        if (at != null) {
            found = nearest(at, 5);
        } else if (!missing(query.get("address"))) {
            // Only the country: entry of components is read here. Google also filters on other
            // components, such as postal_code or locality, and those are ignored.
            Country country = componentsCountry(query.get("components"));
            found = searchPlaces(query.get("address"), country, null, null, 5);
        } else {
            JsonObject body = mapsStatus("INVALID_REQUEST", "Invalid request. Missing the 'address', 'components', 'latlng' or 'place_id' parameter.");
            body.add("results", results);
            return body;
        }
        for (Place p : found) {
            results.add(placeResult(p));
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return body;
    }

    private synchronized List<Place> nearest(double[] at, int limit) {
        List<Hit<Place>> hits = new ArrayList<>();
        int order = 0;
        for (Place p : places.values()) {
            // A reverse look-up here returns only street places, ranked by distance alone with no
            // cut-off. Google's reverse geocoding also returns the political areas that contain
            // the point, such as the district, city and country.
            if (p.kind.equals(STREET)) {
                hits.add(new Hit<>(p, 0, 0, distanceMetres(at[0], at[1], p.lat, p.lng), order++));
            }
        }
        return ranked(hits, limit);
    }

    private static double[] latLng(String value) {
        if (missing(value)) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- the app's own address routes

    /**
     * GET app/search/address?q&size[&full=true]: the Vietnamese districts (with full=true: the wards)
     * whose "district, city" ("ward, district, city") text contains q, or that q names as whole words
     * (a pasted address such as "12 Lê Lợi, Phường Bến Nghé, Quận 1, Hồ Chí Minh"), best first.
     * {"error":false,"total":N,"data":[{"_index","_id","_score","_source":{_id, city_id, city_name,
     * district_id, district_name, ward_id, ward_name, full_address, country_id}}]}. An empty q is an
     * error (with "data":[] as well, which ViewDiaChiActivity reads first).
     */
    public JsonObject searchAddress(Map<String, String> query, String language) {
        String q = normalize(query.get("q"));
        if (q.isEmpty()) {
            JsonObject body = BackendServer.error(OrderStatus.Lang.pick(language,
                    "Please enter an address to search for", "Vui lòng nhập địa chỉ cần tìm"));
            body.add("data", new JsonArray());
            return body;
        }
        boolean full = "true".equalsIgnoreCase(trimmed(query.get("full"))) || "1".equals(trimmed(query.get("full")));
        int size = size(query.get("size"), 10);
        List<Hit<Object>> hits = new ArrayList<>();
        synchronized (this) {
            int order = 0;
            for (District d : districts.values()) {
                if (d.city.countryId != VIET_NAM) {
                    continue;
                }
                if (!full || d.wards.isEmpty()) {
                    order++;
                    Hit<Object> hit = addressHit(d, null, q, order);
                    if (hit != null) {
                        hits.add(hit);
                    }
                }
                if (full) {
                    for (Ward w : d.wards) {
                        order++;
                        Hit<Object> hit = addressHit(d, w, q, order);
                        if (hit != null) {
                            hits.add(hit);
                        }
                    }
                }
            }
        }
        int total = hits.size();
        JsonArray data = new JsonArray();
        for (Object item : ranked(hits, size)) {
            data.add((JsonObject) item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.addProperty("total", total);
        body.add("data", data);
        return body;
    }

    private Hit<Object> addressHit(District d, Ward w, String q, int order) {
        String full = fullAddress(d, w);
        String text = normalize(full);
        int score = containsScore(text, q);
        if (score == 0) {
            String alt = normalize(String.join(" ", String.join(" ", d.aliases),
                    w == null ? "" : String.join(" ", w.aliases), String.join(" ", d.city.aliases)));
            score = containsScore(alt, q) > 0 ? 2 : 0;
        }
        boolean districtNamed = holdsAnyName(q, d.name, d.nameLocal, d.aliases);
        boolean wardNamed = w != null && holdsAnyName(q, w.name, null, w.aliases);
        boolean cityNamed = holdsAnyName(q, d.city.name, d.city.nameLocal, d.city.aliases);
        if (score == 0 && districtNamed && (w == null || wardNamed)) {
            score = 1;
        }
        if (score == 0) {
            return null;
        }
        int bonus = (districtNamed ? 10 : 0) + (wardNamed ? 10 : 0) + (cityNamed ? 10 : 0);
        JsonObject source = new JsonObject();
        source.addProperty("_id", String.valueOf(w != null ? w.id : d.id));
        source.addProperty("city_id", d.city.id);
        source.addProperty("city_name", d.city.name);
        source.addProperty("district_id", d.id);
        source.addProperty("district_name", d.name);
        source.addProperty("ward_id", w != null ? w.id : 0);
        source.addProperty("ward_name", w != null ? w.name : "");
        source.addProperty("full_address", full);
        source.addProperty("country_id", d.city.countryId);
        JsonObject hit = new JsonObject();
        hit.addProperty("_index", w != null ? "ward" : "district");
        hit.addProperty("_id", String.valueOf(w != null ? w.id : d.id));
        hit.addProperty("_score", score * 100 + bonus);
        hit.add("_source", source);
        return new Hit<>(hit, score, bonus, 0, order);
    }

    static String fullAddress(District d, Ward w) {
        return w == null ? d.name + ", " + d.city.name : w.name + ", " + d.name + ", " + d.city.name;
    }

    /**
     * GET api/v1/mobile/city-global/{countryId}?q[&size | &p&limit]: the country's cities (rows with
     * district_id 0 and district_name "") and districts, whose names (local names, zip code, or
     * "district city") contain q; an empty q lists all. Cities first. Each row: id (the row's city id),
     * city_id, city_name, city_name_local, district_id, district_name, district_name_local, zip_code,
     * country_id. {"error":false,"data":[..],"total":N,"total_page":P,"page":p}; an unknown country
     * is an error.
     */
    public JsonObject cityGlobal(String countryIdText, Map<String, String> query, String language) {
        int countryId;
        try {
            countryId = Integer.parseInt(countryIdText.trim());
        } catch (NumberFormatException e) {
            countryId = -1;
        }
        Country country = country(countryId);
        if (country == null) {
            JsonObject body = BackendServer.error(OrderStatus.Lang.pick(language,
                    "Unknown country: " + countryIdText, "Không tìm thấy quốc gia: " + countryIdText));
            body.add("data", new JsonArray());
            return body;
        }
        String q = normalize(query.get("q"));
        int limit = size(query.containsKey("limit") ? query.get("limit") : query.get("size"), 20);
        int page = Math.max(1, size(query.get("p") != null ? query.get("p") : query.get("page"), 1));
        List<Hit<JsonObject>> hits = new ArrayList<>();
        int order = 0;
        for (City c : cities(country.id)) {
            String cityText = normalize(String.join(" ", c.name, nz(c.nameLocal), String.join(" ", c.aliases)));
            int score = q.isEmpty() ? 1 : containsScore(cityText, q);
            if (score > 0) {
                hits.add(new Hit<>(globalRow(c, null), score, 1, 0, order++));
            }
            synchronized (this) {
                for (District d : c.districts) {
                    // A district matches on its own names or zip code, or on "district city" text
                    // that the query reaches past the city's own name ("bang rak bangkok"); a query
                    // that only names the city lists the city row, not each of its districts again.
                    String own = normalize(String.join(" ", d.name, nz(d.nameLocal), String.join(" ", d.aliases),
                            nz(d.zipCode)));
                    String withCity = normalize(String.join(" ", d.name, c.name)) + " "
                            + normalize(String.join(" ", nz(d.nameLocal), nz(c.nameLocal)));
                    int s = q.isEmpty() ? 1 : containsScore(own, q);
                    if (s == 0 && score == 0 && containsScore(withCity, q) > 0) {
                        s = 1;
                    }
                    if (s > 0) {
                        hits.add(new Hit<>(globalRow(c, d), s, 0, 0, order++));
                    }
                }
            }
        }
        // Cities before districts, then by how well they match, then data order.
        hits.sort(Comparator.<Hit<JsonObject>>comparingInt(h -> -h.bonus)
                .thenComparingInt(h -> -h.score).thenComparingInt(h -> h.order));
        int total = hits.size();
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(total, page * limit); i++) {
            data.add(hits.get(i).item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.add("data", data);
        body.addProperty("total", total);
        body.addProperty("total_page", (total + limit - 1) / limit);
        body.addProperty("page", page);
        return body;
    }

    private static JsonObject globalRow(City c, District d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("city_id", c.id);
        o.addProperty("city_name", c.name);
        o.addProperty("city_name_local", nz(c.nameLocal));
        o.addProperty("district_id", d == null ? 0 : d.id);
        o.addProperty("district_name", d == null ? "" : d.name);
        o.addProperty("district_name_local", d == null ? "" : nz(d.nameLocal));
        o.addProperty("zip_code", d == null ? nz(c.postalCode) : nz(d.zipCode));
        o.addProperty("country_id", c.countryId);
        return o;
    }

    /** GET api/v1/mobile/district-ward: {"error":false,"data":[the ids of the districts that have wards]}. */
    public synchronized JsonObject districtsWithWards() {
        JsonArray data = new JsonArray();
        for (District d : districts.values()) {
            if (!d.wards.isEmpty()) {
                data.add(d.id);
            }
        }
        return BackendServer.ok(data);
    }

    /**
     * GET api/v1/mobile/ward?district_id[&q]: {"error":false,"data":[{"ward_id","ward_name",
     * "district_id","city_id"}]} (an unknown district has no wards: data []); a missing or
     * non-numeric district_id is an error.
     */
    public JsonObject wards(Map<String, String> query, String language) {
        int districtId;
        try {
            districtId = Integer.parseInt(trimmed(query.get("district_id")));
        } catch (NumberFormatException | NullPointerException e) {
            return BackendServer.error(OrderStatus.Lang.pick(language,
                    "Please choose a district", "Vui lòng chọn quận/huyện"));
        }
        String q = normalize(query.get("q"));
        JsonArray data = new JsonArray();
        synchronized (this) {
            District d = districts.get(districtId);
            if (d != null) {
                for (Ward w : d.wards) {
                    if (!q.isEmpty() && containsScore(normalize(w.name + " " + String.join(" ", w.aliases)), q) == 0) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("ward_id", w.id);
                    o.addProperty("ward_name", w.name);
                    o.addProperty("district_id", d.id);
                    o.addProperty("city_id", d.city.id);
                    data.add(o);
                }
            }
        }
        return BackendServer.ok(data);
    }

    /**
     * GET api/v1/mobile/country[?q]: {"error":false,"data":[{"id","country_code","country_name",
     * "country_name_local","phone_code","required_zipcode"}]}, q filtering on name, local name or code.
     */
    public JsonObject countries(Map<String, String> query) {
        String q = normalize(query.get("q"));
        JsonArray data = new JsonArray();
        for (Country c : countries()) {
            if (!q.isEmpty() && containsScore(normalize(c.name + " " + nz(c.nameLocal) + " " + c.code), q) == 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("country_code", c.code);
            o.addProperty("country_name", c.name);
            o.addProperty("country_name_local", nz(c.nameLocal));
            o.addProperty("phone_code", c.phoneCode);
            o.addProperty("required_zipcode", c.requiredZipcode);
            data.add(o);
        }
        return BackendServer.ok(data);
    }

    // ---------------------------------------------------------------- helpers

    private static int size(String value, int fallback) {
        try {
            int n = value == null ? fallback : Integer.parseInt(value.trim());
            return n < 1 ? fallback : Math.min(n, MAX_SIZE);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String trimmed(String value) {
        return value == null ? null : value.trim();
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    static String join(String separator, String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (out.length() > 0) {
                    out.append(separator);
                }
                out.append(part);
            }
        }
        return out.toString();
    }

    private static String nfc(String value) {
        return value == null ? null : Normalizer.normalize(value, Normalizer.Form.NFC);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            list.add(nfc(e.getAsString()));
        }
        return list;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    private static double decimal(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    @Override
    public synchronized String toString() {
        return "Addresses{" + countries.size() + " countries, " + cities.size() + " cities, " + districts.size()
                + " districts, " + wards.size() + " wards, " + streetPlaces().size() + " places}";
    }
}
