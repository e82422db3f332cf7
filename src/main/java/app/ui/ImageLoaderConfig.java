/*
 * Holds the image loader's settings, built through ImageLoaderConfigBuilder: setter methods record
 * choices, build fills every part left unset with a default, and the private constructor copies
 * the builder's fields. Executors are created from the pool size, priority and processing order
 * unless supplied, the disc cache uses external or internal cache storage, and the memory cache is
 * sized from the heap. The constructor also wraps the downloader for network-denied and
 * slow-network use, and opens a separate file cache under the app's cache directory.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.ca.cstore.client.activity.AppUtils;

import java.io.File;
import java.util.concurrent.Executor;

public final class ImageLoaderConfig
{
    /**
     * customExecutor and customExecutorForCachedImages are true only when the matching executor
     * was supplied to the builder rather than created in build.
     */
    public Executor taskExecutor;
    public Executor taskExecutorForCachedImages;
    public boolean customExecutor;
    public boolean customExecutorForCachedImages;
    public int threadPoolSize;
    public int threadPriority;
    public int tasksProcessingOrder;
    NoEvictionFileCache discCache;
    DisplayOptions displayImageOptions;
    ImageDownloader2 imageDownloader;
    ImageDecodeSupport.ImageDecoder imageDecoder;
    DiskCacheStrategy diskCacheStrategy;
    int maxImageWidth;
    int maxImageHeight;
    int maxImageWidthForDisk;
    int maxImageHeightForDisk;
    Bitmap.CompressFormat compressFormat;
    int compressQuality;
    MapCache<String, Bitmap> memoryCache;
    FileLengthCache diskLruCache;
    boolean denyCacheMultipleSizes;
    FileOnlyStreamOpener networkDeniedDownloader;
    SchemeStreamWrapper slowNetworkDownloader;
    private Context context;

    /**
     * Leaves every field at null, zero or false; only the builder path fills them.
     */
    public ImageLoaderConfig()
    {
    }

    private ImageLoaderConfig(ImageLoaderConfigBuilder builder)
    {
        this.context = builder.builderContext;
        this.maxImageWidth = builder.builderMaxImageWidth;
        this.maxImageHeight = builder.builderMaxImageHeight;
        this.maxImageWidthForDisk = builder.builderMaxImageWidthForDisk;
        this.maxImageHeightForDisk = builder.builderMaxImageHeightForDisk;
        this.compressFormat = builder.builderCompressFormat;
        this.compressQuality = builder.builderCompressQuality;
        this.imageDecoder = builder.builderImageDecoder;
        this.taskExecutor = builder.builderTaskExecutor;
        this.taskExecutorForCachedImages = builder.builderTaskExecutorForCachedImages;
        this.threadPoolSize = builder.threadPoolSizeDefault;
        this.threadPriority = builder.threadPriorityDefault;
        this.tasksProcessingOrder = builder.tasksOrderValue;
        this.discCache = builder.builderDiscCache;
        this.memoryCache = builder.builderMemoryCache;
        this.displayImageOptions = builder.builderDisplayOptions;
        this.denyCacheMultipleSizes = builder.denyCacheMultipleSizesFlag;
        this.imageDownloader = builder.builderImageDownloader;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.customExecutor = builder.customExecutorSet;
        this.customExecutorForCachedImages = builder.customExecutorForCachedImagesSet;
        // Both wrappers take the downloader copied just above, so build must supply one before
        // this constructor runs.
        this.networkDeniedDownloader = new FileOnlyStreamOpener(this.imageDownloader);
        this.slowNetworkDownloader = new SchemeStreamWrapper(this.imageDownloader);
        File cacheDir = this.context.getCacheDir();
        File imageDir = new File(cacheDir, "uil-images");
        File diskCacheDir;
        // The uil-images folder is created on first use; if that fails, the files go straight into
        // the cache directory.
        if(!imageDir.exists() && !imageDir.mkdir())
        {
            diskCacheDir = cacheDir;
        }
        else
        {
            diskCacheDir = imageDir;
        }

        // 2097152 is 2 × 1024 × 1024. This cache always lives under the internal cache directory,
        // unlike discCache, which build may place on external storage.
        this.diskLruCache = new FileLengthCache(diskCacheDir, 2097152);
    }

    public static final class ImageLoaderConfigBuilder
    {
        /**
         * Static default copied into tasksOrderValue by each new builder; setTasksProcessingOrder
         * replaces it with 2.
         */
        private static int defaultTasksOrder = 1;
        private int builderMaxImageWidth = 0;
        private int builderMaxImageHeight = 0;
        private int builderMaxImageWidthForDisk = 0;
        private int builderMaxImageHeightForDisk = 0;
        private Bitmap.CompressFormat builderCompressFormat = null;
        private int builderCompressQuality = 0;
        private ImageDecodeSupport.ImageDecoder builderImageDecoder = null;
        private Executor builderTaskExecutor = null;
        private Executor builderTaskExecutorForCachedImages = null;
        private boolean customExecutorSet = false;
        private boolean customExecutorForCachedImagesSet = false;
        /**
         * Pool size stays 3 because no setter changes it; priority starts at 4 and
         * setThreadPriority sets it to 3.
         */
        private int threadPoolSizeDefault = 3;
        private int threadPriorityDefault = 4;
        private boolean denyCacheMultipleSizesFlag = false;
        private int tasksOrderValue;
        private int builderDiskCacheFileCount;
        private int builderDiskCacheSize;
        private int builderMemoryCacheSize;
        private MapCache<String, Bitmap> builderMemoryCache;
        private NoEvictionFileCache builderDiscCache;
        private CacheKeyGenerator builderFileNameGenerator;
        private ImageDownloader2 builderImageDownloader;
        private DisplayOptions builderDisplayOptions;
        private boolean builderStrictDiskCache;
        private DiskCacheStrategy diskCacheStrategy;
        private Context builderContext;

        public ImageLoaderConfigBuilder(Context context)
        {
            this.tasksOrderValue = defaultTasksOrder;
            this.builderDiskCacheFileCount = 0;
            this.builderDiskCacheSize = 0;
            this.builderMemoryCacheSize = 0;
            this.builderMemoryCache = null;
            this.builderDiscCache = null;
            this.builderFileNameGenerator = null;
            this.builderImageDownloader = null;
            this.builderDisplayOptions = null;
            this.builderStrictDiskCache = false;
            // The application context is kept instead of the one passed in, and every cache
            // directory and the default downloader come from it.
            this.builderContext = context.getApplicationContext();
        }

        public final ImageLoaderConfigBuilder setThreadPriority()
        {
            // The warning fires when an executor is already set, because build only creates
            // executors, and so only uses these settings, for executors left null.
            if(this.builderTaskExecutor != null || this.builderTaskExecutorForCachedImages != null)
            {
                AppLogger.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }

            this.threadPriorityDefault = 3;
            return this;
        }

        public final ImageLoaderConfigBuilder denyCacheImageMultipleSizesInMemory()
        {
            this.denyCacheMultipleSizesFlag = true;
            return this;
        }

        public final ImageLoaderConfigBuilder setTasksProcessingOrder()
        {
            if(this.builderTaskExecutor != null || this.builderTaskExecutorForCachedImages != null)
            {
                AppLogger.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }

            this.tasksOrderValue = 2;
            return this;
        }

        public final ImageLoaderConfigBuilder setDiscCacheFileNameGenerator(Md5KeyGenerator generator)
        {
            // The generator is used only when build creates the disc cache itself; if a disc cache
            // is already set, the generator has no effect, hence the warning.
            if(this.builderDiscCache != null)
            {
                AppLogger.warn("discCache() and discCacheFileNameGenerator() calls overlap each other");
            }

            this.builderFileNameGenerator = generator;
            return this;
        }

        public final ImageLoaderConfigBuilder enableDiskCacheFallback()
        {
            // The flag is read only when build creates the DiskCacheStrategy.
            this.builderStrictDiskCache = true;
            return this;
        }

        public final ImageLoaderConfig build()
        {
            // A supplied executor is kept as is and marked custom; otherwise one is made from the
            // current pool size, priority and order, so setThreadPriority and
            // setTasksProcessingOrder must come before build.
            if(this.builderTaskExecutor == null)
            {
                this.builderTaskExecutor = ExecutorFactory.createExecutor(this.threadPoolSizeDefault, this.threadPriorityDefault, this.tasksOrderValue);
            }
            else
            {
                this.customExecutorSet = true;
            }

            if(this.builderTaskExecutorForCachedImages == null)
            {
                this.builderTaskExecutorForCachedImages = ExecutorFactory.createExecutor(this.threadPoolSizeDefault, this.threadPriorityDefault, this.tasksOrderValue);
            }
            else
            {
                this.customExecutorForCachedImagesSet = true;
            }

            if(this.builderDiscCache == null)
            {
                // Without a chosen generator, cache file names come from HashCodeKeyGenerator.
                if(this.builderFileNameGenerator == null)
                {
                    this.builderFileNameGenerator = new HashCodeKeyGenerator();
                }

                Context context = this.builderContext;
                CacheKeyGenerator fileNameGenerator = this.builderFileNameGenerator;
                File cacheDir = null;

                // External storage is chosen only when it is mounted and WRITE_EXTERNAL_STORAGE is
                // granted.
                if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
                {
                    cacheDir = AppUtils.getExternalCacheDir(context);
                }

                // Internal cache storage is the fallback when external storage is not mounted or
                // not writable.
                if(cacheDir == null)
                {
                    cacheDir = context.getCacheDir();
                }

                // A missing directory is only logged; the disc cache is still created, with a null
                // directory.
                if(cacheDir == null)
                {
                    AppLogger.warn("Can\'t define system cache directory! The app should be re-installed.");
                }

                this.builderDiscCache = new NoEvictionFileCache(cacheDir, fileNameGenerator);
            }

            if(this.builderMemoryCache == null)
            {
                // One eighth of the maximum heap; for example, a 64 MiB heap gives 67108864 / 8 =
                // 8388608 bytes.
                int memoryCacheSize = (int)(Runtime.getRuntime().maxMemory() / 8L);
                // SDK 9 and later get LruBitmapCache and older versions get BitmapLruCache, both
                // with the same size.
                this.builderMemoryCache = Build.VERSION.SDK_INT >= 9?new LruBitmapCache(memoryCacheSize):new BitmapLruCache(memoryCacheSize);
            }

            if(this.denyCacheMultipleSizesFlag)
            {
                // The wrap also covers a memory cache supplied to the builder, not just the
                // default one.
                this.builderMemoryCache = new DuplicateFreeCache<>(this.builderMemoryCache, new KeyComparator());
            }

            if(this.builderImageDownloader == null)
            {
                Context context = this.builderContext;
                this.builderImageDownloader = new ImageDownloader2(context);
            }

            if(this.diskCacheStrategy == null)
            {
                boolean strictDiskCache = this.builderStrictDiskCache;
                this.diskCacheStrategy = new DiskCacheStrategy(strictDiskCache);
            }

            // Default display options come from a fresh options builder with its own defaults.
            if(this.builderDisplayOptions == null)
            {
                DisplayOptions.ImageLoaderOptionsBuilder optionsBuilder = new DisplayOptions.ImageLoaderOptionsBuilder();
                this.builderDisplayOptions = new DisplayOptions(optionsBuilder);
            }

            // The constructor reads builder fields directly, so it runs only after every default
            // above is filled.
            return new ImageLoaderConfig(this);
        }
    }
}
