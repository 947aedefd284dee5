/*
 * Hashes text to an MD5 hex string; DeviceHelper's getUdid uses it to build its identifier.
 */
package com.pridelin.barcode.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityHelper {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public String getMd5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff with %02x keeps leading zeros and avoids sign extension, so byte 0x0a
                // gives "0a" and -1 gives "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
