/*
 * Produces request authentication values: a base64 encoding of user:password, and an HMAC-SHA256
 * signature over method, nonce, content type and payload, also base64-encoded. genSignature stores
 * the last signed string in a static field that getLastDataString returns. One signature overload
 * can append a pass value and strip newlines.
 */
package com.t2p.developer.citymart.controller.utils.api;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Encyption {
    private static final String Pass = "YOUR_PASSWORD";
    private static final String Merchant_code = "YOUR_MERCHANT_CODE";
    private static final String User = "YOUR_USER";
    private static String DataString = "";
    private static final String ALGORISM = "HmacSHA256";


    /**
     * Base64.DEFAULT appends a line break, and the authorization value is returned with it.
     */
    private static String genAuthorization() {
        String combined = User + ":" + Pass;
        return Base64.encodeToString(combined.getBytes(), Base64.DEFAULT);
    }

    @SuppressLint("LongLogTag")
    private static String genSignature(String payload, String method, String nonce, String contentType, String secretKey) throws UnsupportedEncodingException {
        // Signed data: method + nonce + content type + payload
        String dataString = method + nonce + contentType + payload;
        // Overwritten on every signature, so getLastDataString reflects only the most recent call.
        DataString = dataString;

        Log.i("dataString", dataString);
        // getBytes without a charset uses the platform default encoding for both key and data.
        byte[] secretByte = secretKey.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(secretByte, ALGORISM);
        Mac mac = null;
        try {
            mac = Mac.getInstance(ALGORISM);
            mac.init(signingKey);
            byte[] dataInputByte = dataString.getBytes();
            byte[] rawHmac = mac.doFinal(dataInputByte);
            return Base64.encodeToString(rawHmac, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("UnsupportedEncodingException", "Error");
        }
        return "";
    }

    public static String getLastDataString(){
        return DataString;
    }


    public static String getAuthorization(){
        return genAuthorization();
    }

    /**
     * This overload keeps the trailing line break that Base64.DEFAULT adds.
     */
    public static String getSignature(String payload, String method, String nonce, String contentType, String secretKey){
        String result = "";
        try{
            result = genSignature(payload, method, nonce, contentType, secretKey);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        Log.i("Signature", result);

        return result;
    }

    public static String getSignature(String payload, String method, String nonce, String contentType, String secretKey, String pass){
        String result = "";
        try{
            result = genSignature(payload, method, nonce, contentType, secretKey);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Newlines are removed after the append, so "abc=\n" with pass "p1" becomes "abc=\n|p1"
        // and then "abc=|p1".
        if (pass != null && !pass.equals("")){
            result += "|" + pass;
        }
        result = result.replace("\n", "");
        Log.i("Signature", result);
        return result;
    }

    /**
     * Decodes the base64 bytes as UTF-8 text; input that is not valid base64 makes Base64.decode
     * throw IllegalArgumentException, which is not caught here.
     */
    public static String DecodeBase64(String content){

        String result = "";
        try{
            result = new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return result;
    }

    public static String getUser() {
        return User;
    }
}
