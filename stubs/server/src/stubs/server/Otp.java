// Part of the backend stand-in (stubs/server): not app code, the one-time codes sent to users' phones.
package stubs.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One-time codes per user and purpose (user-info/send-otp type: 1 = two-step security, 2 = password, 3 = NganLuong e-mail, 4 = bank account):
 * {@link #issue} makes a fresh 6-digit code (what the phone would receive, read by {@link #sent}),
 * {@link #check} accepts it once, within {@link #ttlSeconds}.
 */
public final class Otp {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** How long a code stays valid, in seconds. */
    public volatile long ttlSeconds = 300;

    private static final class Code {
        final String value;
        final long expiresAt;

        Code(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Code> codes = new ConcurrentHashMap<>();

    /** Issues a new code for the user and purpose, replacing an earlier one. */
    public String issue(int userId, String type) {
        String value = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(userId + "/" + type, new Code(value, Store.now() + ttlSeconds));
        return value;
    }

    /** The code last sent to the user for this purpose (as the phone received it), or null. */
    public String sent(int userId, String type) {
        Code code = codes.get(userId + "/" + type);
        return code == null ? null : code.value;
    }

    /** True when the code is the one issued and still valid; it is then used up. */
    public boolean check(int userId, String type, String value) {
        String key = userId + "/" + type;
        Code code = codes.get(key);
        if (code == null || value == null || code.expiresAt < Store.now() || !code.value.equals(value.trim())) {
            return false;
        }
        codes.remove(key);
        return true;
    }
}
