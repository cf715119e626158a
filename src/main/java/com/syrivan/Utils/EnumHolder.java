/*
 * Holds int constants grouped in nested classes; AspectRaito defines FIRST as 1 and SECOND as 2.
 */
package com.syrivan.Utils;

public final class EnumHolder {

    public static final class AspectRaito {
        public static final int FIRST = 1;
        public static final int SECOND = 2;

        private static final int[] VALUES = {
                FIRST, SECOND
        };

        protected AspectRaito() {
        }
    }

}
