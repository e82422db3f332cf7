/*
 * Holds bitmaps by string key in a synchronized map and sets a size limit of one quarter of the
 * heap; lookups give null for absent keys.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapMemoryCache
{
	/**
	 * The third constructor argument orders entries by access, so each get moves its entry to the
	 * end.
	 */
	Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	long currentSize = 0;
	long maxSize = 1000000;

	public BitmapMemoryCache()
	{
		// A 256 MB heap limit gives 64 MB here.
		maxSize = Runtime.getRuntime().maxMemory() / 4;

		// use 25% of available heap size
		Log.i("MemoryCache", "MemoryCache will use up to " + (double) maxSize / 1024 / 1024 + "MB");
	}

	public final Bitmap getBitmap(String key)
	{
		try
		{
			if (!cache.containsKey(key))
				return null;

			// NullPointerException sometimes happen here
			return cache.get(key);
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
}
