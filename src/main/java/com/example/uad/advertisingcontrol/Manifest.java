/*
 * Defines the HARDWARE_TEST permission name as a constant.
 */
package com.example.uad.advertisingcontrol;

public final class Manifest {
    public static final class permission {
        public static final String HARDWARE_TEST="android.permission.HARDWARE_TEST";
    }
}
