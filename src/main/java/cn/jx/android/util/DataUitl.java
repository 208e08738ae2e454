/*
 * String hashing helper.
 */
package cn.jx.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataUitl {

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String MD5Encode(String origin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff"; %02x pads, so
                // 10 becomes "0a" and the result stays 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
