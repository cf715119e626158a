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

    private byte[] salt;
    private byte[] passwordHash;

    public User() {
    }

    public User(String email, String fullname, String phone) {
        this.email = email;
        this.fullname = fullname;
        this.phone = phone;
    }

    public void setPassword(String password) {
        salt = new byte[16];
        RANDOM.nextBytes(salt);
        passwordHash = hash(salt, password);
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
