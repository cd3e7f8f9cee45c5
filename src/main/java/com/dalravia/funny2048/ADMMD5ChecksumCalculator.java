/*
 * Builds the checksum string ADM sends: the data pairs are copied into a TreeMap so their keys
 * come out in natural String order, joined as "key:value" with commas, hashed as UTF-8 with MD5,
 * and the digest is returned in Base64 with no line breaks.
 */
package com.dalravia.funny2048;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum ADM sends as adm_message_md5: Base64 of the MD5 of the data pairs, sorted by key
 * and written "key:value,key:value".
 */
public class ADMMD5ChecksumCalculator {

    public String calculateChecksum(final Map<String, String> data) {
        final StringBuilder serialized = new StringBuilder();
        for (final Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet()) {
            // The comma goes only between pairs, so {b=2, a=1} serializes as "a:1,b:2".
            if (serialized.length() > 0) {
                serialized.append(',');
            }
            serialized.append(entry.getKey()).append(':').append(entry.getValue());
        }
        try {
            final byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(serialized.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
