package com.syrivan.utilitis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time left until a deadline, for the countdowns of order issues. "now" comes formatted as
 * "dd/MM/yy HH:mm" (AppUtils.formatNow) and the deadline in Unix seconds.
 */
public final class TimeCalculator {

    private TimeCalculator() {
    }

    private static long secondsLeft(String now, long deadlineSeconds) {
        try {
            long nowSeconds = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).parse(now).getTime() / 1000L;
            return deadlineSeconds - nowSeconds;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Whole hours left; 0 or less once the deadline has passed. */
    public static long getHoursLeft(String now, long deadlineSeconds) {
        return secondsLeft(now, deadlineSeconds) / 3600L;
    }

    /** Minutes left past the whole hours. */
    public static long getMinutesLeft(String now, long deadlineSeconds) {
        return secondsLeft(now, deadlineSeconds) / 60L % 60L;
    }

    /** The moment to send as a transfer time, in milliseconds of the device clock. */
    public static long convertTime(long millis) {
        return millis;
    }
}
