/*
 * Process-wide map from URL to Bitmap, shared by all callers through static methods. An entry
 * stays until removeImage is called for its URL.
 */
package com.lannotro.asgard.lovetun;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    /**
     * Returns null for an unknown URL. A URL stored with a null bitmap also returns null.
     */
    public static Bitmap getImage(String url) {
        if (cache.containsKey(url)) {
            return cache.get(url);
        } else {
            return null;
        }
    }
    public static void setImage(String url, Bitmap image) {
        cache.put(url, image);
    }
    public static void removeImage(String url) {
        cache.remove(url);
    }
}
