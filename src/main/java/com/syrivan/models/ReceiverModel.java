/*
 * Holds the receiver's contact and address data and the parcel figures as a mutable bean. Each
 * field has a plain getter and setter; nothing is computed or checked, so values such as a
 * negative weight or quantity are stored as given.
 */
package com.syrivan.models;

/**
 * The receiver of an order being created, with the parcel figures entered for it. Strings start
 * as "" and numbers as 0. The province fields carry the district, as in PostModel. "lenght" keeps
 * the spelling its callers use.
 */
public class ReceiverModel {

    private String name = "";
    private String phoneNumber = "";
    private String address = "";
    private String addressFull = "";
    private String city = "";
    /**
     * Boxed, so setCityId(null) is accepted and getCityId can return null; unboxing that into an
     * int throws NullPointerException.
     */
    private Integer cityId = 0;
    private String province = "";
    /**
     * Boxed like cityId, with the same null risk when read into an int.
     */
    private Integer provinceId = 0;
    /**
     * Primitive, unlike cityId and provinceId, so it is never null and stays 0 until set.
     */
    private int wardId = 0;
    private String zipcode = "";
    /**
     * A number here, unlike the km text in PostModel's distance.
     */
    private long distance = 0;
    private String box = "";
    private int weight = 0;
    private String productName = "";
    private int lenght = 0;
    private int width = 0;
    private int height = 0;
    /**
     * quantity and amount start at 0 like every other number, so an unset value cannot be told
     * apart from an entered 0.
     */
    private int quantity = 0;
    private long amount = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressFull() {
        return addressFull;
    }

    public void setAddressFull(String addressFull) {
        this.addressFull = addressFull;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getCityId() {
        return cityId;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    /**
     * Stores the value as given, null included, like setCityId.
     */
    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public int getWardId() {
        return wardId;
    }

    public void setWardId(int wardId) {
        this.wardId = wardId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * Route distance as the directions reply gives it (its "value", in metres).
     */
    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getBox() {
        return box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getLenght() {
        return lenght;
    }

    public void setLenght(int lenght) {
        this.lenght = lenght;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
