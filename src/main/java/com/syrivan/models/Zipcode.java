/*
 * Plain data holder for one zip code entry: city and district ids and names, with each name also
 * kept in a local form, plus the full address text and the code itself.
 */
package com.syrivan.models;

public class Zipcode {
    public int city_id;
    public String city_name;
    public String city_name_local;
    public int district_id;
    public String district_name;
    public String district_name_local;
    public String full_address;
    public String full_address_local;
    public String zip_code;

    /**
     * Leaves the ids at 0 and every string null until the public fields are assigned.
     */
    public Zipcode() {
    }

    /**
     * Arguments map one-to-one, in declaration order, onto the fields.
     */
    public Zipcode(int city_id, String city_name, String city_name_local, int district_id, String district_name, String district_name_local, String full_address, String full_address_local, String zip_code) {
        this.city_id = city_id;
        this.city_name = city_name;
        this.city_name_local = city_name_local;
        this.district_id = district_id;
        this.district_name = district_name;
        this.district_name_local = district_name_local;
        this.full_address = full_address;
        this.full_address_local = full_address_local;
        this.zip_code = zip_code;
    }
}
