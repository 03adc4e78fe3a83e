/*
 * Keeps app settings, caches and timestamps in one private SharedPreferences file, using the
 * string constants below as keys. Every put method commits at once through the editor made in the
 * constructor. Three setter and checker pairs work together: setStopDateTime, setQRAccessDateTime
 * or setAppStopDateTime store the current epoch milliseconds with a dd-MMM-yyyy date string, and
 * the matching checker later compares the current day and elapsed time against them. A checker
 * called before its setter finds no stored date and returns true.
 */
package com.t2p.developer.citymart.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.t2p.developer.citymart.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Configuration {

    SharedPreferences configuration;
    /**
     * One editor is held per instance and reused by every put call; each call commits its own
     * change.
     */
    SharedPreferences.Editor configurationEditor;
    AppCompatActivity activity;
    public static final String LANGUAGE = "LANGUAGE";
    /**
     * Same values as the constants in SecurityLevels.
     */
    public static final int LOW_SECURITY = 1900;
    public static final int MID_SECURITY = 1901;
    public static final int HIGH_SECURITY = 1902;
    public static final String PIN_SECURITY_TIMING_UNIT = "hour";
    /**
     * Taken from the build config through intValue; the checkers compare it directly with
     * differences of epoch milliseconds.
     */
    public static final long PIN_SECURITY_TIMING = BuildConfig.PIN_SECURITY_TIMING.intValue();
    public static final String APP_VERSION = "APPVERSION";
    public static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    public static final String OFFERS_HIGHLIGHT_CACHE = "OFFERS_HIGHLIGHT_CACHE";
    public static final String OFFERS_PROMOTION_CACHE = "OFFERS_PROMOTION_CACHE";
    public static final String OFFERS_PROMOTION_DETAILS_CACHE = "OFFERS_PROMOTION_DETAILS_CACHE";
    public static final String OFFERS_IMAGE_URL = "OFFERS_IMAGE_URL";
    public static final String STORE_LOCATIONS_CACHE = "STORE_LOCATIONS_CACHE";
    public static final String STORE_LOCATIONS_CACHE_VERSION = "STORE_LOCATIONS_CACHE_VERSION";
    public static final String STORE_LOCATIONS_IMAGE_URL = "STORE_LOCATIONS_IMAGE_URL";
    public static final String STORE_LOCATIONS_ALLOWS_CHECK_UPDATE = "STORE_LOCATIONS_ALLOWS_CHECK_UPDATE";
    public static final String STORE_LOCATIONS_ALLOWS_AUTO_UPDATE = "STORE_LOCATIONS_ALLOWS_AUTO_UPDATE";
    public static final String STORE_LOCATIONS_CURRENT_LATITUDE = "STORE_LOCATIONS_CURRENT_LATITUDE";
    public static final String STORE_LOCATIONS_CURRENT_LONGITUDE = "STORE_LOCATIONS_CURRENT_LONGITUDE";
    public static final String STORE_LOCATIONS_CURRENT_MAP_LATITUDE = "STORE_LOCATIONS_CURRENT_MAP_LATITUDE";
    public static final String STORE_LOCATIONS_CURRENT_MAP_LONGITUDE = "STORE_LOCATIONS_CURRENT_MAP_LONGITUDE";
    public static final String APP_DATA = "APP_DATA";
    public static final String SOCIAL_NOTIFICATION_CACHE = "SOCIAL_NOTIFICATION_CACHE";
    public static final String SOCIAL_NOTIFICATION_CACHE_REF = "SOCIAL_NOTIFICATION_CACHE_REF";
    public static final String AMOUNT_LIST_CACHE = "AMOUNT_LIST_CACHE";
    public static final String SERVER_DATE_TIME = "SERVER_DATE_TIME";
    public static final String SECURITY_SETTING = "SECURITY_SETTING";
    public static final String STOP_TIMER = "STOP_TIMER";
    public static final String STOP_DATE = "STOP_DATE";
    public static final String QR_ACCESS_TIMER = "QR_ACCESS_TIMER";
    public static final String QR_ACCESS_DATE = "QR_ACCESS_DATE";
    public static final String APP_STOP_TIMER = "APP_STOP_TIMER";
    public static final String APP_STOP_DATE = "APP_STOP_DATE";
    public static final String NRCPREFIX_TYPE = "NRCPREFIX_TYPE";
    public static final String NRCPREFIX_STATE = "NRCPREFIX_STATE";


    public Configuration(AppCompatActivity activity) {
        this.activity = activity;
        // All instances share this file name and so share the same keys.
        configuration = activity.getSharedPreferences("CONFIGURATION_LOCALSTORAGE", Context.MODE_PRIVATE);
        configurationEditor = configuration.edit();
    }

    public void putString(String key, String value)
    {
        // commit writes synchronously before returning; its boolean result is ignored here and in
        // the other put methods.
        configurationEditor.putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value)
    {
        configurationEditor.putBoolean(key, value).commit();
    }

    public void putInt(String key, int value)
    {
        configurationEditor.putInt(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return configuration.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return configuration.getBoolean(key, defaultValue);
    }

    /**
     * Stored as a float, so only about seven significant digits survive; a latitude with many
     * decimals comes back rounded by getDouble.
     */
    public void putDouble(String key, double value) {
        configurationEditor.putFloat(key, (float)value).commit();
    }

    /**
     * Reads the float written by putDouble and widens it to a boxed Double; the default is
     * narrowed to float first, so it loses precision the same way.
     */
    public Double getDouble(String key, double defaultValue) {
        double value;
        value = configuration.getFloat(key, (float)defaultValue);
        return value;
    }

    public int getInt(String key, int defaultValue) {
        return configuration.getInt(key, defaultValue);
    }

    public void setStopDateTime()
    {
        Calendar calendar = Calendar.getInstance();
        // The millis and the date string are written as a pair; the checkers need both, since they
        // use the date to tell days apart and the millis only within one day.
        configurationEditor.putLong(STOP_TIMER, calendar.getTimeInMillis()).commit();
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
        configurationEditor.putString(STOP_DATE, formattedDate).commit();
    }

    public void setQRAccessDateTime()
    {
        Calendar calendar = Calendar.getInstance();
        configurationEditor.putLong(QR_ACCESS_TIMER, calendar.getTimeInMillis()).commit();
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
        configurationEditor.putString(QR_ACCESS_DATE, formattedDate).commit();
    }

    /**
     * True when no date is stored or the stored date differs from today, even if only a minute has
     * passed across midnight. On the same day it compares elapsed millis: stored 10:00:00.000, now
     * 10:00:05.000 gives 5000, which returns true only if PIN_SECURITY_TIMING is below 5000.
     */
    public boolean isQRAccessTimeOut() {
        Calendar calendar = Calendar.getInstance();
        String currentFormattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
        String storedDate = getString(QR_ACCESS_DATE,"");
        if (!storedDate.equals("")) {
            if (currentFormattedDate.equals(storedDate)) {
                return calendar.getTimeInMillis() - configuration.getLong(QR_ACCESS_TIMER, 0) > PIN_SECURITY_TIMING;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same rule as isQRAccessTimeOut over STOP_DATE and STOP_TIMER, but the threshold comes from
     * the caller and is compared in milliseconds.
     */
    public boolean isStopTimeMore(int pin_secuirty_timing) {
        Calendar calendar = Calendar.getInstance();
        String currentFormattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
        String storedDate = getString(STOP_DATE,"");
        if (!storedDate.equals("")) {
            if (currentFormattedDate.equals(storedDate)) {
                return calendar.getTimeInMillis() - configuration.getLong(STOP_TIMER, 0) > pin_secuirty_timing;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void setAppStopDateTime()
    {
        Calendar calendar = Calendar.getInstance();
        configurationEditor.putLong(APP_STOP_TIMER, calendar.getTimeInMillis()).commit();
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
        configurationEditor.putString(APP_STOP_DATE, formattedDate).commit();
    }

    /**
     * Same day-then-elapsed-millis rule as isQRAccessTimeOut, applied to the values stored by
     * setAppStopDateTime.
     */
    public boolean isAppStopTimeMore() {
        Calendar calendar = Calendar.getInstance();
        String currentFormattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
        String storedDate = getString(APP_STOP_DATE,"");
        if (!storedDate.equals("")) {
            if (currentFormattedDate.equals(storedDate)) {
                return calendar.getTimeInMillis() - configuration.getLong(APP_STOP_TIMER, 0) > PIN_SECURITY_TIMING;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

}
