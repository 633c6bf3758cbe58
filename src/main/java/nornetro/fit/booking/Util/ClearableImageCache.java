/*
 * In-memory Volley image cache that keys bitmaps by string and evicts the least recently used ones
 * once their summed byte counts pass 5 MiB.
 */
package nornetro.fit.booking.Util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ClearableImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache =  new LruCache<String, Bitmap>(5 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

}
