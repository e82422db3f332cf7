/*
 * Fetches one image for an ImageView. Under the request's lock it checks that the view still wants
 * this key, then tries the memory cache, then the disc-cache file, and downloads that file through
 * a temporary copy when it is absent. The file is decoded at a reduced sample size and optionally
 * rotated by EXIF. It is kept or dropped by the display options, and a DisplayTask is posted
 * through the handler, which checks the view again before touching it.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.ca.cstore.client.activity.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one image for ImageLoader2: memory cache, else disc cache, else download into the disc
 * cache; then decodes it to the view's size and posts it to the UI thread.
 */
final class DownloadRequest implements Runnable
{
    final String uri;
    private final RequestManager engine;
    private final ImageLoadingInfo info;
    private final Handler handler;

    DownloadRequest(RequestManager engine, ImageLoadingInfo info, Handler handler)
    {
        this.uri = info.uri;
        this.engine = engine;
        this.info = info;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        ImageLoaderConfig config = engine.config;
        DisplayOptions options = info.options;
        Bitmap bitmap = null;
        // One load per uri at a time, so a second view showing the same uri finds the file.
        info.loadLock.lock();
        try
        {
            // When the view has gone or was reassigned while this waited, nothing is loaded or
            // posted; the finally block still releases the lock.
            if(isViewReused(engine, info))
            {
                return;
            }
            bitmap = config.memoryCache.get(info.memoryCacheKey);
            if(bitmap == null)
            {
                File file = config.discCache.getFile(uri);
                // Any file already at the cache path counts as cached, whichever earlier request
                // wrote it.
                boolean downloaded = !file.exists();
                if(downloaded)
                {
                    download(config, file);
                }
                bitmap = decode(file);
                // Only a file fetched for this request is removed when disc caching is off; a file
                // that was already cached stays.
                if(downloaded && !options.cacheOnDisk)
                {
                    file.delete();
                }
                // A failed decode (null) is never cached, so the next request for this uri reads
                // or fetches the file again.
                if(bitmap != null && options.cacheInMemory)
                {
                    config.memoryCache.put(info.memoryCacheKey, bitmap);
                }
            }
        }
        catch(IOException e)
        {
            // Network and file errors leave bitmap null, so the failure drawable is shown.
            Log.w("DownloadRequest", "Cannot load " + uri + ": " + e);
        }
        catch(OutOfMemoryError e)
        {
            // Catching OutOfMemoryError turns an oversized image into an ordinary failure instead
            // of a crash.
            Log.w("DownloadRequest", "Out of memory decoding " + uri);
        }
        finally
        {
            info.loadLock.unlock();
        }
        // Posted after the lock is released, and even when bitmap is null, so the view gets either
        // the image or the failure drawable.
        handler.post(new DisplayTask(engine, info, bitmap));
    }

    /** Writes to a .part file first, so a broken download never counts as cached. */
    private void download(ImageLoaderConfig config, File file) throws IOException
    {
        File partFile = new File(file.getPath() + ".part");
        // The downloader receives the display options' tag along with the uri.
        InputStream in = config.imageDownloader.open(uri, info.options.tag);
        try
        {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(partFile), 32 * 1024);
            try
            {
                AppUtils.copyStream(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
        // If the copy or this rename fails, the .part file stays behind, the target file stays
        // absent, and run() logs the IOException.
        if(!partFile.renameTo(file))
        {
            throw new IOException("Cannot write " + file);
        }
        // The disc cache learns of the file only once it is complete under its final name.
        config.discCache.onFileAdded(file);
    }

    /** Decodes the file subsampled to the view's size; null if it is no image. */
    private Bitmap decode(File file) throws IOException
    {
        ImageView imageView = (ImageView)info.imageViewRef.get();
        int scaleType = imageView != null ? ViewScaleType.scaleMode(imageView) : 2;
        ImageRequest request = new ImageRequest(uri, info.memoryCacheKey, info.targetSize, scaleType, engine.config.imageDownloader, info.options);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels; zero or negative sizes
        // mean the data is no decodable image.
        bounds.inJustDecodeBounds = true;
        decodeFile(file, bounds);
        if(bounds.outWidth <= 0 || bounds.outHeight <= 0)
        {
            return null;
        }
        // BitmapFactory keeps every nth pixel in each direction for inSampleSize n, so a 1024x768
        // image decoded with 4 becomes 256x192 and uses a sixteenth of the memory.
        request.decodeOptions.inSampleSize = AppUtils.calculateInSampleSize(new Size(bounds.outWidth, bounds.outHeight), request.target, request.scaleType, true);
        Bitmap bitmap = decodeFile(file, request.decodeOptions);
        if(bitmap != null && info.options.considerExifParams)
        {
            bitmap = rotateByExif(bitmap, file);
        }
        return bitmap;
    }

    /** Reads the file through a stream of its own (BitmapFactory.decodeFile fails under Robolectric). */
    private static Bitmap decodeFile(File file, BitmapFactory.Options options) throws IOException
    {
        InputStream in = new BufferedInputStream(new FileInputStream(file), 32 * 1024);
        try
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            in.close();
        }
    }

    private static Bitmap rotateByExif(Bitmap bitmap, File file)
    {
        int orientation;
        try
        {
            orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch(IOException e)
        {
            // When the EXIF data cannot be read, the image is kept as decoded.
            return bitmap;
        }
        // Only the three pure rotations are handled; NORMAL, mirrored or unknown orientations map
        // to 0 and leave the bitmap unchanged.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if(degrees == 0)
        {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated copy; at 90 or 270 degrees width and height swap, so a
        // 400x300 bitmap becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** True when the view is gone or was since given another image (a recycled list row). */
    static boolean isViewReused(RequestManager engine, ImageLoadingInfo info)
    {
        ImageView imageView = (ImageView)info.imageViewRef.get();
        // Looks the view up by its hashCode, the same key under which the engine records the cache
        // key each view is waiting for.
        return imageView == null || !info.memoryCacheKey.equals(engine.cacheKeysForViews.get(imageView.hashCode()));
    }

    /** Runs on the UI thread: shows the bitmap, or the failure drawable. */
    static final class DisplayTask implements Runnable
    {
        private final RequestManager engine;
        private final ImageLoadingInfo info;
        private final Bitmap bitmap;

        DisplayTask(RequestManager engine, ImageLoadingInfo info, Bitmap bitmap)
        {
            this.engine = engine;
            this.info = info;
            this.bitmap = bitmap;
        }

        @Override
        public final void run()
        {
            ImageView imageView = (ImageView)info.imageViewRef.get();
            // Checked again here because the view may have been reassigned while the load ran on
            // the other thread.
            if(isViewReused(engine, info))
            {
                return;
            }
            // The view's pending entry is cleared before showing, so the view no longer counts as
            // waiting for this key.
            engine.cacheKeysForViews.remove(imageView.hashCode());
            if(bitmap != null)
            {
                imageView.setImageBitmap(bitmap);
            }
            else if(info.options.imageResOnFail != 0)
            {
                imageView.setImageResource(info.options.imageResOnFail);
            }
        }
    }
}
