package com.syrivan.object;

/**
 * A searched or saved address: its city, district and ward ids and names, its own id, the
 * one-line address text and the country it belongs to. Saved lists are stored as Gson JSON, so
 * the field names are the stored keys.
 */
public final class OjDiaChi {
    public String cityId;
    public String cityName;
    public String districtId;
    public String districtName;
    public String id;
    public String address;
    public String wardId;
    public int countryId;
    public int phoneCode;

    public OjDiaChi(String cityId, String cityName, String districtId, String districtName, String id,
                    String address, String wardId, int countryId, int phoneCode) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.districtId = districtId;
        this.districtName = districtName;
        this.id = id;
        this.address = address;
        this.wardId = wardId;
        this.countryId = countryId;
        this.phoneCode = phoneCode;
    }
}
