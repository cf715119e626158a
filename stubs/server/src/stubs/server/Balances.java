// Part of the backend stand-in (stubs/server): not app code, the money credited to each user's balance.
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The amounts credited to (or, negative, debited from) each user's balance outside the orders:
 * top-ups, cash-in records, withdrawals. {@link Accounts} adds the settled statements on top.
 */
public final class Balances {

    private final Map<Integer, Long> credited = new ConcurrentHashMap<>();

    /** Adds an amount (negative = takes it off) to the user's balance and returns the new credit. */
    public long credit(int userId, long amount) {
        return credited.merge(userId, amount, Long::sum);
    }

    /** What was credited to the user so far. */
    public long of(int userId) {
        return credited.getOrDefault(userId, 0L);
    }
}
