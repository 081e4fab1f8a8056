/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package com.sun.recharge;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sun.recharge.permission.C2D_MESSAGE";
    }
}
