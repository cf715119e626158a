// Part of the backend stand-in (stubs/server): not app code, a small in-memory replacement of the app's server.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A user account the stand-in holds. The password is kept only as a salted SHA-256 hash. Fields
 * are public so a test can build or inspect one; add it with {@link Store#addUser(User, String)}.
 */
public final class User {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 0 means "not assigned yet": the store assigns the next free id. */
    public int id;
    public String email;
    public String fullname;
    public String phone;
    public String address;
    public String ward;
    public Integer cityId;
    public Integer districtId;
    public String hotline;
    public String referCode;
    public String avatar;
    /** Read by the app into an int (UserSession.setLayersSecurity), so always sent. */
    public int layersSecurity = 0;
    public int active = 1;
    /** Sign-up details (register-new / register): country and ward ids, the "Anh/Chi" form of address. */
    public Integer countryId;
    public Integer wardId;
    public String identifier;
    /** The user whose refer_code was given at sign-up, or null. */
    public Integer referredBy;
    /** The push token sent at sign-up. */
    public String androidToken;
    /** Social sign-in ids: Facebook profile_id, Google profile_gg_id, LINE profile_line_id (null = none). */
    public String facebookId;
    public String googleId;
    public String lineId;
    // Account area: the discount a friend gets with this user's refer_code (share_discount at sign-in).
    public String shareDiscount = "0";
    /** Money moved outside the orders (top-ups); merchant/show adds the settled statements. */
    public long balance;

    private byte[] salt;
    private byte[] passwordHash;

    public User() {
    }

    public User(String email, String fullname, String phone) {
        this.email = email;
        this.fullname = fullname;
        this.phone = phone;
    }

    /** Sets the password; null leaves the account without one (a social sign-up), so no password matches. */
    public void setPassword(String password) {
        if (password == null) {
            salt = null;
            passwordHash = null;
            return;
        }
        salt = new byte[16];
        RANDOM.nextBytes(salt);
        passwordHash = hash(salt, password);
    }

    public boolean hasPassword() {
        return passwordHash != null;
    }

    public boolean checkPassword(String password) {
        if (passwordHash == null || password == null) {
            return false;
        }
        return MessageDigest.isEqual(passwordHash, hash(salt, password));
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "User{" + id + ", " + email + "}";
    }
}
