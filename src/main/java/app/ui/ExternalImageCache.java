/*
 * Stores bitmaps as PNG files in a fixed folder under the external storage root and reads them
 * back, building every path from that root. startCleanup runs CacheCleanupTask on a background
 * thread.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ExternalImageCache {
    private static LruCache<String, Bitmap> memoryCache = new LruCache<>();
    
    public static void ensureCacheDir() {
        try {
            File cacheDir = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/cstore/cached_images");
            if (!cacheDir.exists()) {
                // mkdir makes only the last folder, so it needs the parent folders to exist; any
                // exception is logged, not thrown.
                cacheDir.mkdir();
            }
        } catch (Exception e) {
            DuplicateFreeCache.logError(e);
        }
    }

    public static Bitmap loadBitmap(String cacheFile) {
            Bitmap bitmap = null;
            try {
                FileInputStream in = new FileInputStream(cacheFile);
                // bitmap is assigned before close, so a failing close still returns the decoded
                // image; a file that can't be read gives null.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (IOException e) {
                return bitmap;
            } catch (OutOfMemoryError e2) {
                // Running out of memory while decoding empties the in-memory cache's map, then
                // returns null.
                memoryCache.map.clear();
                return bitmap;
            } catch (Exception e3) {
                return bitmap;
            }
        }

    public static String getCacheDir() {
    	return Environment.getExternalStorageDirectory().toString() + "/Android/data/cstore/cached_images";
    }

    public static String getCacheFile(String fileName) {
    	String cacheDir = Environment.getExternalStorageDirectory().toString() + "/Android/data/cstore/cached_images";

    	// Example: fileName abc gives the root followed by
    	// /Android/data/cstore/cached_images/abc.imd.
    	return cacheDir + "/" + fileName+".imd";
    }

    public static void saveBitmap(String imageUrl, Bitmap bitmap) {

        FileOutputStream out = null;
        try {
            String cacheDirStr = Environment.getExternalStorageDirectory().toString() + "/Android/data/cstore/cached_images";
            File cacheDir = new File(cacheDirStr);
            cacheDir.mkdirs();
            
            String cachedImagePath = getCacheFile(imageUrl);
                    
            
            out = new FileOutputStream(cachedImagePath);
            // PNG is lossless, so the quality 90 is ignored; failures are logged, and the stream
            // is closed in finally with close errors dropped.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception ex) {
            DuplicateFreeCache.logError(ex);
        } finally {
            try {
            	if( out != null )
                out.close();
            }
            catch (Exception e) {}
        }
    }
    public static void startCleanup(Context context) {
        Thread cleanup = new Thread(new CacheCleanupTask(context));
        // Priority 3 is below Thread.NORM_PRIORITY, so the cleanup yields to threads at normal
        // priority.
        cleanup.setPriority(3);
        cleanup.start();
    }
}
