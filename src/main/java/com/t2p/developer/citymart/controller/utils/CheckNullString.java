package com.t2p.developer.citymart.controller.utils;

public class CheckNullString {

    /**
     * The value itself, or defaultValue when it is null or the JSON literal "null".
     */
    public static String get(String value, String defaultValue) {
        if (value == null || value.equals("null")) {
            return defaultValue;
        }
        return value;
    }
}
