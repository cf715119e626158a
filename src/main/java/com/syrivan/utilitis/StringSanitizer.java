package com.syrivan.utilitis;

/**
 * This helper class to remove user input to fit certain rules
 * - Remove separator
 *
 */
public final class StringSanitizer {

    /**
     * Remove dot (".") and comma (",") from the input String.
     *
     * @param input - Input String parameter need to sanitize.
     * @return The String value after sanitize.
     */
    public static String removeSeparators(String input) {
        // Strips both separators, e.g. "1.234,5" becomes "12345". A null input throws
        // NullPointerException.
        return input.replace(".", "").replace(",", "");
    }
}
