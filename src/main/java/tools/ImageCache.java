/*
 * Process-wide bitmap cache keyed by drawable resource id, filled by CanvasSprite.SetImage and
 * emptied by ClearCache.
 */
package tools;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    private static HashMap<Integer, Bitmap> cache_image = new HashMap<Integer, Bitmap>();

    public static Bitmap GetCache(int no) {
        return cache_image.containsKey(no) ? cache_image.get(no) : null;
    }

    public static void SetCache(int no, Bitmap bitmap) {
        cache_image.put(no, bitmap);
    }

    /**
     * Recycles every bitmap not already recycled before emptying the map, so sprites still holding
     * one must not draw it.
     */
    public static void ClearCache() {
        for (Map.Entry<Integer, Bitmap> key : cache_image.entrySet()) {
            Bitmap bitmap = cache_image.get(key.getKey());
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cache_image.clear();
    }
}
