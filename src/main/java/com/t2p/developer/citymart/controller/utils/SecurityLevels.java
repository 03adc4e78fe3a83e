/*
 * Holds the three security level codes, matching the constants in Configuration.
 */
package com.t2p.developer.citymart.controller.utils;

public class SecurityLevels {
    public static final int LOW_SECURITY = 1900;
    public static final int MID_SECURITY = 1901;
    public static final int HIGH_SECURITY = 1902;
}
