/*
 * Builds the request credentials for the API client. One is a Base64 authorization token made from
 * the fixed user and password. The other is an HMAC-SHA256 signature over nonce, request id,
 * timestamp and version, keyed by a secret the caller passes in. Both getSignature overloads
 * delegate to genSignature, which records the signed string in the static DataString so that
 * getLastDataString can report it afterwards; that field is shared by every caller.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class Encryption {

    private final static String User = "YOUR_API_USER";
    private final static String Pass = "YOUR_API_PASSWORD";
    private final static String ALGORISM = "HmacSHA256";
    private final static String Merchant_code = "YOUR_MERCHANT_CODE";
    /**
     * Overwritten by each genSignature call, so it holds only the most recent signed string.
     */
    private static String DataString="";

    private static String genAuthorization() {
        String auth = User + ":" + Pass;
        // NO_WRAP keeps the token on one line; for example, "a:b" becomes "YTpi".
        return Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
    }

    @SuppressLint("LongLogTag")
    private static String genSignature(String Version, String Nonce,String RequestId, String TimeStamp, String SecretCode) throws UnsupportedEncodingException {
        // Concatenated with no separator in the order nonce, request id, timestamp, version, which
        // differs from the parameter order.
        String data = Nonce + RequestId + TimeStamp + Version;
        DataString = data;
        Timber.i(data);
        SecretKey key = new SecretKeySpec(SecretCode.getBytes(), ALGORISM);
        try {
            Mac mac = Mac.getInstance(ALGORISM);
            mac.init(key);
            byte[] bytes = mac.doFinal(data.getBytes());
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Timber.e("Error");
        }
        // Any failure in Mac setup or hashing yields an empty signature instead of an exception.
        return "";
    }

    public static String getLastDataString(){
        return DataString;
    }

    public static String getAuthorization() {
        return genAuthorization();
    }

    public static String getSignature(String Version, String Nonce, String RequestId ,String TimeStamp, String SecretCode) {
        String result = "";
        try {
            result = genSignature(Version, Nonce, RequestId ,TimeStamp, SecretCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Timber.i(result);

        return result;
    }

    public static String getSignature(String Version, String Nonce, String RequestId,String TimeStamp, String SecretCode, String Body) {
        String result = "";
        try {
            result = genSignature(Version, Nonce, RequestId, TimeStamp, SecretCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A non-empty body is joined after a pipe, and then every newline is stripped from the
        // whole result, body included: signature "abc=" with a body of x, newline, y gives
        // "abc=|xy".
        if (Body != null && !Body.equals("")) {
            result = result + "|" + Body;
        }
        result = result.replace("\n", "");
        Timber.i(result);
        return result;

    }

    public static String getUser()
    {
        return User;
    }

    public static String DecodeBase64(String encoded)
    {
        String decode="";
        try {
            // The bytes are read as UTF-8.
            decode = new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns an empty string when decoding to UTF-8 fails.
        return decode;
    }
}
