/*
 * A single helper that turns a mod version into the form the resource urls take: dots become
 * dashes, then the result is URL-encoded as UTF-8.
 */
package fr.bradarix.mps.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Mps helpers. The mod carries the mps public key as the resource /security/mps_public.key, found through this class.
 */
public class MpsUtils {
    /**
     * @return The mod version with its dots as dashes, URL-encoded, as the mps resource urls take it
     */
    public static String encodeModVersionDash(String modVersion) throws UnsupportedEncodingException {
        // For example, "1.2" gives "1-2"; every JVM supports UTF-8, so the checked exception does
        // not arise.
        return URLEncoder.encode(modVersion.replace('.', '-'), "UTF-8");
    }
}
