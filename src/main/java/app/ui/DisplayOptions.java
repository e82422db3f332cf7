/*
 * Holds one image's display settings in final fields that are copied once from a builder. Each
 * builder setter changes one value and returns the builder, so calls chain, and build() hands the
 * builder to an ImageOptions. Two static helpers store and read the time of the last image-cache
 * cleanup in the private "image_cache" preferences, so that time survives a restart.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * How ImageLoader2 shows one image: the drawables for loading, empty uri and failure, the caches
 * to use and the decode options. Built with {@link ImageLoaderOptionsBuilder}.
 */
public class DisplayOptions
{
    final int imageResOnLoading;
    final int imageResForEmptyUri;
    final int imageResOnFail;
    final boolean resetViewBeforeLoading;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    final BitmapFactory.Options decodeOptions;
    /**
     * The builder has no setter for networkPolicy or tag, so built options keep 0 and null here;
     * DownloadRequest passes tag on to the image downloader.
     */
    final int networkPolicy;
    final Object tag;

    /**
     * decodeOptions is the builder's own Options object, not a copy, so a later bitmapConfig call
     * on the same builder also changes options built before it, unless defaults() has replaced
     * that object in between.
     */
    DisplayOptions(ImageLoaderOptionsBuilder builder)
    {
        this.imageResOnLoading = builder.imageResOnLoading;
        this.imageResForEmptyUri = builder.imageResForEmptyUri;
        this.imageResOnFail = builder.imageResOnFail;
        this.resetViewBeforeLoading = builder.resetViewBeforeLoading;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.considerExifParams = builder.considerExifParams;
        this.decodeOptions = builder.decodeOptions;
        this.networkPolicy = builder.networkPolicy;
        this.tag = builder.tag;
    }

    /** Time of the last cache cleanup (CacheCleanupTask), 0 if none yet. */
    public static long getLastCleanupTime(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("image_cache", 0).getLong("lastCleanupTime", 0L);
    }

    public static void setLastCleanupTime(Context context, long time)
    {
        // commit() writes synchronously and returns whether it succeeded; the result is ignored,
        // so a failed write leaves the previous time in place.
        context.getSharedPreferences("image_cache", 0).edit().putLong("lastCleanupTime", time).commit();
    }

    public static class ImageLoaderOptionsBuilder
    {
        private int imageResOnLoading;
        private int imageResForEmptyUri;
        private int imageResOnFail;
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        /**
         * Each builder gets its own Options, so bitmapConfig on one builder never touches another
         * builder's options.
         */
        private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        private int networkPolicy;
        private Object tag;

        /** Puts every setting back to its default: no drawables, no caches, ARGB_8888. */
        public ImageLoaderOptionsBuilder defaults()
        {
            // networkPolicy and tag are not reset here, but no setter ever changes them.
            imageResOnLoading = imageResForEmptyUri = imageResOnFail = 0;
            resetViewBeforeLoading = cacheInMemory = cacheOnDisk = considerExifParams = false;
            // A new Options object rather than cleared fields, so options already built from this
            // builder keep their config.
            decodeOptions = new BitmapFactory.Options();
            return this;
        }

        public ImageLoaderOptionsBuilder resetViewBeforeLoading()
        {
            resetViewBeforeLoading = true;
            return this;
        }

        public ImageLoaderOptionsBuilder showImageOnLoading(int resId)
        {
            imageResOnLoading = resId;
            return this;
        }

        public ImageLoaderOptionsBuilder showImageForEmptyUri(int resId)
        {
            imageResForEmptyUri = resId;
            return this;
        }

        public ImageLoaderOptionsBuilder showImageOnFail(int resId)
        {
            imageResOnFail = resId;
            return this;
        }

        public ImageLoaderOptionsBuilder cacheInMemory()
        {
            cacheInMemory = true;
            return this;
        }

        public ImageLoaderOptionsBuilder cacheOnDisk()
        {
            cacheOnDisk = true;
            return this;
        }

        public ImageLoaderOptionsBuilder considerExifParams()
        {
            considerExifParams = true;
            return this;
        }

        public ImageLoaderOptionsBuilder bitmapConfig(Bitmap.Config config)
        {
            // A null config lets BitmapFactory choose the config itself.
            decodeOptions.inPreferredConfig = config;
            return this;
        }

        public ImageLoaderOptionsBuilder imageConfig(Bitmap.Config config)
        {
            return bitmapConfig(config);
        }

        /** An ImageOptions is a DisplayOptions, so the result fits either kind of field. */
        public ImageOptions build()
        {
            return new ImageOptions(this);
        }
    }
}
