/*
 * Holds a user record that Gson reads from or writes to JSON. Each field has @Expose and a
 * @SerializedName that gives its snake_case key, so the Java names can differ from the names on
 * the wire. Gson fills the fields by reflection, so the getters and setters serve application code
 * and play no part in the mapping. Every field is a boxed type, a String, a List or Object, so any
 * key missing from the JSON leaves its field null rather than zero or false. Bank entries arrive
 * as a nested list of the inner BankCashIn type, which is mapped the same way.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The class has only the implicit no-arg constructor, which Gson uses. Field initializers such as
 * the one on bankCashIn therefore run before any JSON values are assigned.
 */
public class UserResponse {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("fullname")
    private String fullname;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;

    /**
     * This is an Integer, so Gson expects a JSON number here. A fractional or out-of-range value
     * makes Gson throw instead of truncating it.
     */
    @Expose
    @SerializedName("new_user")
    private Integer newUser;
    @Expose
    @SerializedName("avatar")
    private String avatar;

    @Expose
    @SerializedName("layers_security")
    private Integer layersSecurity;

    @Expose
    @SerializedName("privilege")
    private Integer privilege;

    @Expose
    @SerializedName("profile_line_id")
    private String profileLineId;

    @Expose
    @SerializedName("check_friend_line")
    private Boolean checkFriendLine;

    @Expose
    @SerializedName("group")
    private Integer group;

    @Expose
    @SerializedName("active")
    private Integer active;

    @Expose
    @SerializedName("parent_id")
    private Integer parentId;

    /**
     * Declared as Object, so Gson chooses the Java type from the JSON token: an object becomes a
     * Map, an array a List, text a String and a number a Double. For example, 5 arrives as 5.0.
     * Callers must check the type before casting.
     */
    @Expose
    @SerializedName("child_id")
    private Object childId;

    /**
     * Held as a 32-bit Integer, so a JSON number beyond that range fails the whole parse instead
     * of being narrowed.
     */
    @Expose
    @SerializedName("first_order_time")
    private Integer firstOrderTime;

    @Expose
    @SerializedName("last_order_time")
    private Integer lastOrderTime;

    @Expose
    @SerializedName("first_accept_order_time")
    private Integer firstAcceptOrderTime;

    @Expose
    @SerializedName("loy_total_point")
    private Integer loyTotalPoint;

    @Expose
    @SerializedName("loy_current_point")
    private Integer loyCurrentPoint;

    @Expose
    @SerializedName("loy_target_point")
    private Integer loyTargetPoint;

    /**
     * Handled as Object in the same way as childId.
     */
    @Expose
    @SerializedName("loy_level")
    private Object loyLevel;

    @Expose
    @SerializedName("role")
    private Object role;

    /**
     * This is a String, not a Boolean. A JSON number or boolean here is kept as its text, so 1
     * becomes "1" and comparisons must be made on strings.
     */
    @Expose
    @SerializedName("is_vip")
    private String isVip;

    /**
     * A boxed Boolean, so an absent key leaves it null, and unboxing it in a condition would then
     * throw NullPointerException.
     */
    @Expose
    @SerializedName("has_nl")
    private Boolean hasNl;

    @Expose
    @SerializedName("hotline")
    private String hotline;

    @Expose
    @SerializedName("share_discount")
    private String shareDiscount;

    /**
     * The explicit null is the same as the default. If the key is absent the list stays null
     * rather than empty, so callers must check it before iterating. When the key is present, Gson
     * builds each element as a BankCashIn.
     */
    @Expose
    @SerializedName("bank_cash_in")
    private List<BankCashIn> bankCashIn = null;

    @Expose
    @SerializedName("api_access_token")
    private String apiAccessToken;

    @Expose
    @SerializedName("api_access_token_expire")
    private Integer apiAccessTokenExpire;

    @Expose
    @SerializedName("refer_code")
    private String referCode;

    public Integer getNewUser() {
        return newUser;
    }

    public void setNewUser(Integer newUser) {
        this.newUser = newUser;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getLayersSecurity() {
        return layersSecurity;
    }

    public void setLayersSecurity(Integer layersSecurity) {
        this.layersSecurity = layersSecurity;
    }

    public Integer getPrivilege() {
        return privilege;
    }

    public void setPrivilege(Integer privilege) {
        this.privilege = privilege;
    }

    public String getProfileLineId() {
        return profileLineId;
    }

    public void setProfileLineId(String profileLineId) {
        this.profileLineId = profileLineId;
    }

    public Boolean getCheckFriendLine() {
        return checkFriendLine;
    }

    public void setCheckFriendLine(Boolean checkFriendLine) {
        this.checkFriendLine = checkFriendLine;
    }

    public Integer getGroup() {
        return group;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Object getChildId() {
        return childId;
    }

    public void setChildId(Object childId) {
        this.childId = childId;
    }

    public Integer getFirstOrderTime() {
        return firstOrderTime;
    }

    public void setFirstOrderTime(Integer firstOrderTime) {
        this.firstOrderTime = firstOrderTime;
    }

    public Integer getLastOrderTime() {
        return lastOrderTime;
    }

    public void setLastOrderTime(Integer lastOrderTime) {
        this.lastOrderTime = lastOrderTime;
    }

    public Integer getFirstAcceptOrderTime() {
        return firstAcceptOrderTime;
    }

    public void setFirstAcceptOrderTime(Integer firstAcceptOrderTime) {
        this.firstAcceptOrderTime = firstAcceptOrderTime;
    }

    public Integer getLoyTotalPoint() {
        return loyTotalPoint;
    }

    public void setLoyTotalPoint(Integer loyTotalPoint) {
        this.loyTotalPoint = loyTotalPoint;
    }

    public Integer getLoyCurrentPoint() {
        return loyCurrentPoint;
    }

    public void setLoyCurrentPoint(Integer loyCurrentPoint) {
        this.loyCurrentPoint = loyCurrentPoint;
    }

    public Object getLoyLevel() {
        return loyLevel;
    }

    public void setLoyLevel(Object loyLevel) {
        this.loyLevel = loyLevel;
    }

    public Integer getLoyTargetPoint() {
        return loyTargetPoint;
    }

    public void setLoyTargetPoint(Integer loyTargetPoint) {
        this.loyTargetPoint = loyTargetPoint;
    }

    public Object getRole() {
        return role;
    }

    public void setRole(Object role) {
        this.role = role;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public Boolean getHasNl() {
        return hasNl;
    }

    public void setHasNl(Boolean hasNl) {
        this.hasNl = hasNl;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public String getShareDiscount() {
        return shareDiscount;
    }

    public void setShareDiscount(String shareDiscount) {
        this.shareDiscount = shareDiscount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this response. The setter
     * likewise keeps the caller's list rather than a copy.
     */
    public List<BankCashIn> getBankCashIn() {
        return bankCashIn;
    }

    public void setBankCashIn(List<BankCashIn> bankCashIn) {
        this.bankCashIn = bankCashIn;
    }

    public String getApiAccessToken() {
        return apiAccessToken;
    }

    public void setApiAccessToken(String apiAccessToken) {
        this.apiAccessToken = apiAccessToken;
    }

    public Integer getApiAccessTokenExpire() {
        return apiAccessTokenExpire;
    }

    public void setApiAccessTokenExpire(Integer apiAccessTokenExpire) {
        this.apiAccessTokenExpire = apiAccessTokenExpire;
    }

    public String getReferCode() {
        return referCode;
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }

    /**
     * A non-static inner class, so code outside UserResponse must create one through an instance,
     * as userResponse.new BankCashIn(). All six fields are Strings, so absent keys give null and
     * numeric account data is kept as text.
     */
    public class BankCashIn {

        @Expose
        @SerializedName("bank_name")
        private String bankName;

        @Expose
        @SerializedName("bank_short_name")
        private String bankShortName;

        @Expose
        @SerializedName("bank_address")
        private String bankAddress;

        @Expose
        @SerializedName("account_name")
        private String accountName;

        @Expose
        @SerializedName("account_number")
        private String accountNumber;

        @Expose
        @SerializedName("bank_logo")
        private String bankLogo;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankShortName() {
            return bankShortName;
        }

        public void setBankShortName(String bankShortName) {
            this.bankShortName = bankShortName;
        }

        public String getBankAddress() {
            return bankAddress;
        }

        public void setBankAddress(String bankAddress) {
            this.bankAddress = bankAddress;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public String getBankLogo() {
            return bankLogo;
        }

        public void setBankLogo(String bankLogo) {
            this.bankLogo = bankLogo;
        }
    }
}
