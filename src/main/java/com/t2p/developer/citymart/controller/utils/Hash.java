/*
 * Turns strings into lowercase hex digests with MessageDigest. md5 and sha differ in text encoding
 * and failure value, and both share convertToHex.
 */
package com.t2p.developer.citymart.controller.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

    /**
     * Encodes as US-ASCII, so characters outside ASCII become '?' before hashing. Returns "" if
     * MD5 is unavailable.
     */
    public static String md5(String input)
    {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            byte[] inputBytes = input.getBytes(Charset.forName("US-ASCII"));
            messageDigest.update(inputBytes, 0, inputBytes.length);
            byte[] digest = messageDigest.digest();

            return convertToHex(digest);
        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        return "";

    }

    /**
     * The algorithm name goes straight to MessageDigest.getInstance, for example "SHA-256"; an
     * unknown name or encoding failure returns null.
     */
    public static String sha(String toBeHashed, String algorithm){
        MessageDigest shaHash;
        try {
            // Create SHA Hash
            shaHash = MessageDigest.getInstance(algorithm);
            byte[] bytes = toBeHashed.getBytes("UTF-8");
            shaHash.update(bytes, 0, bytes.length);
            byte messageDigest[] = shaHash.digest();

            // Create Hex String
            return convertToHex(messageDigest);
        }catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The signum of 1 reads the bytes as unsigned, and the width of two characters per byte keeps
     * leading zeros. A 16-byte MD5 digest uses "%032x", so a digest starting with 0x00 still
     * yields 32 characters.
     */
    private  static String convertToHex(byte[] text) {
        BigInteger messageDigestBigInt = new BigInteger(1, text);
        return String.format("%0" + (text.length << 1) + "x", messageDigestBigInt);
    }
}
