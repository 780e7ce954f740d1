/*
 * Holds the custom Maps receive permission name as a string constant for code references.
 */
package com.calsavan.longthanh;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.calsavan.longthanh.permission.MAPS_RECEIVE";
    }
}
