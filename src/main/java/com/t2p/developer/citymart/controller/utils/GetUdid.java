/*
 * Builds device id strings, each ending in the fixed suffix "CITY": one from the Android secure
 * id, one from the wlan0 hardware address.
 */
package com.t2p.developer.citymart.controller.utils;

import android.app.Activity;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class GetUdid {

    /**
     * A null id yields "nullCITY", because string concatenation turns null into "null".
     */
    public static String udid(Activity context){

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return androidId + "CITY";
    }
    /**
     * Returns at the first interface named wlan0, ignoring case. Bytes become lowercase hex with
     * no zero padding, so {0x0A, 0x1B} gives "a:1bCITY". A null hardware address gives "" without
     * the suffix. When no wlan0 interface is found or an exception is thrown, the fixed fallback
     * string below is returned.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    macAddress.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Drops the trailing colon; an empty byte array leaves an empty builder, giving
                // just "CITY".
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString() + "CITY";
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00CITY";
    }

}
