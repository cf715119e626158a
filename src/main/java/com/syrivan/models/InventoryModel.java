/*
 * Holds one stock location parsed from server JSON and passed between Android components as a
 * Parcelable. The JSON constructor flattens the nested "city" and "district" objects into plain
 * name fields next to the top-level ids. writeToParcel and the Parcel constructor form a pair that
 * must write and read the same fields in the same order. CREATOR uses that constructor to rebuild
 * instances.
 */
package com.syrivan.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InventoryModel implements Parcelable {

    private int id = 0;
    private String name = "";
    private String user_name = "";
    private String warehouse_code = "";
    private String address = "";
    private String phone = "";
    private String zipcode = "";
    private int active = 0;
    private double lat = 0;
    private double lng = 0;
    private int cityId = 0;
    private String city_name = "";
    private int provinceId = 0;
    private String province_name = "";
    private int wardId = 0;

    /**
     * Each missing key leaves its default of 0 or ""; a null json throws NullPointerException.
     */
    public InventoryModel(JSONObject json) {
        setId(json.optInt("id", 0));
        setName(json.optString("name", ""));
        setUserName(json.optString("user_name", ""));
        setWarehouseCode(json.optString("warehouse_code", ""));
        setAddress(json.optString("address", ""));
        setPhone(json.optString("phone", ""));
        setZipcode(json.optString("zipcode", ""));
        setActive(json.optInt("active", 0));
        setLat(json.optDouble("lat", 0));
        setLng(json.optDouble("lng", 0));
        setCityId(json.optInt("city_id", 0));
        // The city id comes from the top-level "city_id" but the name comes from the nested "city"
        // object, so one can be set while the other stays empty. Without that object the name is
        // "".
        JSONObject cityObject = json.optJSONObject("city");
        setCityName(cityObject != null ? cityObject.optString("city_name", "") : "");
        setProvinceId(json.optInt("province_id", 0));
        // The province name is taken from the "district" object's "district_name" key and paired
        // with the top-level "province_id".
        JSONObject provinceObj = json.optJSONObject("district");
        setProvinceName(provinceObj != null ? provinceObj.optString("district_name", "") : "");
        setWardId(json.optInt("ward_id", 0));

    }

    /**
     * Reads must follow writeToParcel exactly, and that order differs from the field declarations:
     * phone comes before warehouse_code, and active before zipcode. Because both fields in the
     * first pair are strings, swapping them here would silently exchange their values instead of
     * failing.
     */
    public InventoryModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        user_name = in.readString();
        phone = in.readString();
        warehouse_code = in.readString();
        address = in.readString();
        active = in.readInt();
        zipcode = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        cityId = in.readInt();
        city_name = in.readString();
        provinceId = in.readInt();
        province_name = in.readString();
        wardId = in.readInt();
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray returns an array
     * of nulls.
     */
    public final static Creator<InventoryModel> CREATOR = new Creator<InventoryModel>() {
        @Override
        public InventoryModel createFromParcel(Parcel src) {
            return new InventoryModel(src);
        }

        @Override
        public InventoryModel[] newArray(int size) {
            return new InventoryModel[size];
        }
    };

    /**
     * Takes an Integer but stores an int, so passing null throws NullPointerException on unboxing.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String userName) {
        this.user_name = userName;
    }

    public void setWarehouseCode(String warehouse_code) {
        this.warehouse_code = warehouse_code;
    }

    public String getWarehouseCode() {
        return warehouse_code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getActive() {
        return active;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setCityId(int city_id) {
        this.cityId = city_id;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return city_name;
    }

    public void setCityName(String cityName) {
        this.city_name = cityName;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return province_name;
    }

    public void setProvinceName(String provinceName) {
        this.province_name = provinceName;
    }

    public int getWardId() {
        return wardId;
    }

    public void setWardId(int wardId) {
        this.wardId = wardId;
    }
    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later read shifts onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {
        dst.writeInt(id);
        dst.writeString(name);
        dst.writeString(user_name);
        dst.writeString(phone);
        dst.writeString(warehouse_code);
        dst.writeString(address);
        dst.writeInt(active);
        dst.writeString(zipcode);
        dst.writeDouble(lat);
        dst.writeDouble(lng);
        dst.writeInt(cityId);
        dst.writeString(city_name);
        dst.writeInt(provinceId);
        dst.writeString(province_name);
        dst.writeInt(wardId);
    }
}
