/*
 * A byte-bounded bitmap cache: size tracks the summed bytes of the held bitmaps, put grows it and
 * trims entries from the eldest end, and remove shrinks it. Every public method locks the
 * instance.
 */
package app.ui;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds bitmaps strongly up to maxSize bytes, evicting the least recently used first.
 */
public final class LruBitmapCache implements MapCache<String, Bitmap>
{
    /**
     * Access order (the true flag) moves an entry to the end on each get or put, so the iterator
     * starts at the least recently used.
     */
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruBitmapCache(int maxSize)
    {
        this.maxSize = maxSize;
    }

    @Override
    public final synchronized Bitmap get(String key)
    {
        return map.get(key);
    }

    @Override
    public final synchronized boolean put(String key, Bitmap value)
    {
        // Example: maxSize 1000 holding A and B at 400 each; putting C at 400 makes size 1200, and
        // the loop drops A to reach 800. One bitmap over maxSize empties the map, itself included.
        size += sizeOf(value);
        Bitmap previous = map.put(key, value);
        if(previous != null)
        {
            size -= sizeOf(previous);
        }
        Iterator<Map.Entry<String, Bitmap>> eldest = map.entrySet().iterator();
        while(size > maxSize && eldest.hasNext())
        {
            size -= sizeOf(eldest.next().getValue());
            eldest.remove();
        }
        return true;
    }

    @Override
    public final synchronized void remove(String key)
    {
        Bitmap previous = map.remove(key);
        if(previous != null)
        {
            size -= sizeOf(previous);
        }
    }

    @Override
    public final synchronized Collection<String> keys()
    {
        return new HashSet<String>(map.keySet());
    }

    private static int sizeOf(Bitmap bitmap)
    {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
