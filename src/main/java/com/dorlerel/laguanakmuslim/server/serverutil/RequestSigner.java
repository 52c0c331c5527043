/*
 * A request signature that Gson serializes as "salt" and "sign": a random salt from 0 to 899 and
 * the MD5 hex of a fixed key string followed by that salt. The field initializers run on
 * construction, so each instance gets its own salt. The static helpers give MD5 as hex and Base64
 * text.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestSigner {

    /**
     * Declared before sign because initializers run in text order and sign reads salt. Swapping
     * the two would hash the key with null.
     */
    @Expose
    @SerializedName("salt")
    private String salt = "" + generateSalt();

    // MD5 of the shared key followed by the salt
    @Expose
    @SerializedName("sign")
    private String sign = md5Hex("API_SIGN_KEY" + salt);

    private int generateSalt() {
        // nextInt(900) gives a value from 0 to 899, so the salt is one to three digits.
        return new Random().nextInt(900);
    }

    public static String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            md.update(message.getBytes());

            byte[] hash = md.digest();
            StringBuilder hex = new StringBuilder();

            for (byte aHash : hash) {
                // Each byte becomes two lower-case hex digits; a byte of -1 becomes "ff". A
                // 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", aHash));
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Returns null only if the MD5 algorithm is unavailable.
        return null;
    }

    public static String base64Encode(String message){
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the result
        // includes line breaks.
        byte[] data = Base64.encode(message.getBytes(), Base64.DEFAULT);
        return new String(data);
    }

}
