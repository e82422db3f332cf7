/*
 * Caches bitmaps under the byte budget of the size-limited base class and keeps strong references
 * in an access-ordered map, so evictOldest hands back the least recently used bitmap. Reads
 * refresh that order, accepted puts add to it and removes take entries out. The base receives only
 * the weak references built by createReference.
 */
package app.ui;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapLruCache extends SizeLimitedCache<String, Bitmap> {
    private final Map<String, Bitmap> bitmaps =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.1f, true));

    @Override
    public final int sizeOf(Bitmap bitmap) {
        // Bytes of pixel data: a 100×100 ARGB_8888 bitmap has 400 row bytes times 100 rows, giving
        // 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public final Bitmap evictOldest() {
        return removeEldest();
    }

    private Bitmap removeEldest() {
        synchronized (bitmaps) {
            // Stays null when bitmaps is empty; otherwise the first entry in iteration is the one
            // accessed longest ago.
            Bitmap result = null;
            Iterator<Map.Entry<String, Bitmap>> entryIter = bitmaps.entrySet().iterator();
            if (entryIter.hasNext()) {
                Map.Entry<String, Bitmap> entry = entryIter.next();
                result = entry.getValue();
                entryIter.remove();
            }
            
            return result;
        }
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final Bitmap get(String key) {
        // The looked-up value is thrown away, because the lookup itself moves the key to the end
        // of the access order.
        bitmaps.get(key);
        return super.get(key);
    }

    @Override
    public final boolean put(String key, Bitmap bitmap) {
        boolean result = false;
        // Only bitmaps the base accepted under its size limit get a strong reference here.
        if (super.put(key, bitmap)) {
            bitmaps.put(key, bitmap);
            result = true;
        }
        
        return result;
    }

    @Override
    public final void remove(String key) {
        bitmaps.remove(key);
        super.remove(key);
    }

    @Override
    public final WeakReference<Bitmap> createReference(Bitmap bitmap) {
        return new WeakReference<Bitmap>(bitmap);
    }
}
