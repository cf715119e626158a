// Part of the backend stand-in (stubs/server): not app code, a small in-memory replacement of the app's server.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The shipping label of an order as a minimal PDF (GET api/public/v1/order/print/{code}): one page
 * (A5 or A4), Helvetica text lines, a plain cross-reference table with exact byte offsets. Text is
 * folded to ASCII (Vietnamese marks dropped, đ to d), as the standard Helvetica font has no glyphs
 * for them.
 */
public final class LabelPdf {

    /** Page sizes in points: {width, height}. */
    public static final int[] A5 = {420, 595};
    public static final int[] A4 = {595, 842};

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm dd/MM/yyyy").withZone(ZoneId.of("Asia/Ho_Chi_Minh"));

    private LabelPdf() {
    }

    /** The page size for a "size" query value (A5 when absent), or null when unknown. */
    public static int[] pageSize(String size) {
        if (size == null || size.trim().isEmpty() || size.trim().equalsIgnoreCase("A5")) {
            return A5;
        }
        return size.trim().equalsIgnoreCase("A4") ? A4 : null;
    }

    /** The text lines of an order's label (before folding to ASCII). */
    public static List<String> lines(Order order, User sender, String sizeName) {
        List<String> lines = new ArrayList<>();
        lines.add("SYRIVAN - SHIPPING LABEL (" + sizeName + ")");
        lines.add("");
        lines.add("Tracking code: " + order.trackingCode);
        lines.add("Service: " + order.serviceId + "   Courier: " + nz(order.courier));
        lines.add("Created: " + TIME.format(Instant.ofEpochSecond(order.timeCreate)));
        lines.add("");
        if (sender != null) {
            lines.add("FROM: " + nz(sender.fullname) + " - " + nz(sender.phone));
            String from = join(sender.address, order.fromCityName);
            if (!from.isEmpty()) {
                lines.add("      " + from);
            }
            lines.add("");
        }
        lines.add("TO: " + nz(order.toName));
        lines.add("Phone: " + nz(order.toPhone));
        lines.add("Address: " + join(order.toAddress, order.provinceName, order.cityName, order.zipCode));
        lines.add("");
        lines.add("COD amount: " + money(order.moneyCollect));
        StringBuilder products = new StringBuilder();
        for (Order.Item item : order.itemList()) {
            if (products.length() > 0) {
                products.append(", ");
            }
            products.append(nz(item.productName)).append(" x").append(item.quantity);
        }
        lines.add("Product: " + (products.length() == 0 ? "-" : products));
        if (order.checking == 1) {
            lines.add("The receiver may check the goods");
        }
        if (order.fragile == 1) {
            lines.add("FRAGILE");
        }
        return lines;
    }

    /** The label of an order as PDF bytes. */
    public static byte[] render(Order order, User sender, int[] page) {
        String sizeName = page == A4 ? "A4" : "A5";
        int fontSize = page == A4 ? 13 : 11;
        int leading = fontSize + 5;
        int margin = 36;
        int maxChars = (int) ((page[0] - 2 * margin) / (fontSize * 0.5));

        List<String> wrapped = new ArrayList<>();
        for (String line : lines(order, sender, sizeName)) {
            wrapped.addAll(wrap(ascii(line), maxChars));
        }
        StringBuilder content = new StringBuilder();
        content.append("BT\n");
        content.append("/F1 ").append(fontSize + 4).append(" Tf\n");
        content.append(margin).append(' ').append(page[1] - margin - fontSize).append(" Td\n");
        content.append(leading).append(" TL\n");
        boolean first = true;
        for (String line : wrapped) {
            if (!first) {
                content.append("T*\n");
            }
            content.append('(').append(escape(line)).append(") Tj\n");
            if (first) {
                content.append("/F1 ").append(fontSize).append(" Tf\n");
                first = false;
            }
        }
        content.append("ET\n");
        // A frame around the label.
        content.append("1 w ").append(margin / 2).append(' ').append(margin / 2).append(' ')
                .append(page[0] - margin).append(' ').append(page[1] - margin).append(" re S\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.US_ASCII);

        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page[0] + " " + page[1] + "]"
                + " /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.US_ASCII)
                + "\nendstream");
        String title = escape(ascii("Label " + order.trackingCode));
        objects.add("<< /Title (" + title + ") /Producer (Syrivan backend stand-in) >>");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        long xref = out.size();
        StringBuilder table = new StringBuilder();
        table.append("xref\n0 ").append(objects.size() + 1).append('\n');
        table.append("0000000000 65535 f \n");
        for (long offset : offsets) {
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info ")
                .append(objects.size()).append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    /** Folds text to printable ASCII: marks dropped, đ/Đ to d/D, anything else to '?'. */
    public static String ascii(String text) {
        String folded = Normalizer.normalize(nz(text).replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        StringBuilder b = new StringBuilder();
        for (char c : folded.toCharArray()) {
            b.append(c >= 32 && c < 127 ? c : '?');
        }
        return b.toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static List<String> wrap(String line, int max) {
        List<String> out = new ArrayList<>();
        String rest = line;
        while (rest.length() > max) {
            int cut = rest.lastIndexOf(' ', max);
            if (cut <= 0) {
                cut = max;
            }
            out.add(rest.substring(0, cut));
            rest = "    " + rest.substring(cut).trim();
        }
        out.add(rest);
        return out;
    }

    private static String money(long amount) {
        return String.format(Locale.ROOT, "%,d", amount).replace(',', '.') + " VND";
    }

    private static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                if (b.length() > 0) {
                    b.append(", ");
                }
                b.append(part.trim());
            }
        }
        return b.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
