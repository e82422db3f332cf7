package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ca.cstore.client.activity.AppUtils;

import java.util.concurrent.ExecutorService;

/**
 * Shows images from URLs in ImageViews through the engine (ImageLoaderConfig, RequestManager,
 * CacheCheckTask, DownloadRequest). Nothing initialises the engine beforehand, so the first
 * displayImage builds it from the view's application context.
 */
public class ImageLoader2
{
    private static ImageLoader2 instance;
    private RequestManager engine;
    private Context engineContext;
    private Handler handler;

    /** Needs no Context: activities take the loader in field initialisers and constructors. */
    public static synchronized ImageLoader2 getInstance()
    {
        if(instance == null)
        {
            instance = new ImageLoader2();
        }
        return instance;
    }

    private ImageLoader2()
    {
    }

    /**
     * Builds the engine on first use. A new application context (a new test application) gets a
     * new engine, since the old one's cache directory belongs to the old application.
     */
    private synchronized RequestManager engine(Context context)
    {
        Context appContext = context.getApplicationContext();
        if(engine != null && engineContext != appContext)
        {
            ((ExecutorService)engine.primaryExecutor).shutdown();
            ((ExecutorService)engine.secondaryExecutor).shutdown();
            engine.cachedExecutor.shutdown();
            engine = null;
        }
        if(engine == null)
        {
            ImageLoaderConfig config = new ImageLoaderConfig.ImageLoaderConfigBuilder(appContext).setThreadPriority()
                    .denyCacheImageMultipleSizesInMemory().setDiscCacheFileNameGenerator(new Md5KeyGenerator())
                    .setTasksProcessingOrder().build();
            engine = new RequestManager(config);
            engine.initialized.set(true);
            engineContext = appContext;
            handler = new Handler(Looper.getMainLooper());
        }
        return engine;
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options)
    {
        RequestManager engine = engine(imageView.getContext());
        if(options == null)
        {
            options = engine.config.displayImageOptions;
        }
        if(uri == null || uri.length() == 0)
        {
            // A load still running for this view must not overwrite the empty image.
            engine.cacheKeysForViews.remove(imageView.hashCode());
            if(options.imageResForEmptyUri != 0)
            {
                imageView.setImageResource(options.imageResForEmptyUri);
            }
            else
            {
                imageView.setImageDrawable(null);
            }
            return;
        }

        Size size = targetSize(imageView);
        String memoryCacheKey = uri + "_" + size.width + "x" + size.height;
        engine.cacheKeysForViews.put(imageView.hashCode(), memoryCacheKey);
        Bitmap bitmap = options.cacheInMemory ? engine.config.memoryCache.get(memoryCacheKey) : null;
        if(bitmap != null && !bitmap.isRecycled())
        {
            imageView.setImageBitmap(bitmap);
            return;
        }

        if(options.imageResOnLoading != 0)
        {
            imageView.setImageResource(options.imageResOnLoading);
        }
        else if(options.resetViewBeforeLoading)
        {
            imageView.setImageDrawable(null);
        }
        ImageLoadingInfo info = new ImageLoadingInfo(uri, imageView, size, memoryCacheKey, options, new EmptyHolder(), engine.lockFor(uri));
        engine.cachedExecutor.execute(new CacheCheckTask(engine, new DownloadRequest(engine, info, handler)));
    }

    /** The view's fixed or measured size, else its max size, else the screen's. */
    private static Size targetSize(ImageView imageView)
    {
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = params != null && params.width > 0 ? params.width : imageView.getWidth();
        if(width <= 0)
        {
            width = AppUtils.getImageViewIntField(imageView, "mMaxWidth");
        }
        int height = params != null && params.height > 0 ? params.height : imageView.getHeight();
        if(height <= 0)
        {
            height = AppUtils.getImageViewIntField(imageView, "mMaxHeight");
        }
        return new Size(width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels);
    }
}
