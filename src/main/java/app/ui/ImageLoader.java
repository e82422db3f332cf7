package app.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * The two-argument loader of the list screens: ImageLoader2 with memory and disk caching. The
 * Context is not used here (AppDetailActivity builds its loader in its constructor); ImageLoader2
 * takes the view's context.
 */
public class ImageLoader
{
    private final DisplayOptions options = new DisplayOptions.ImageLoaderOptionsBuilder()
            .resetViewBeforeLoading().cacheInMemory().cacheOnDisk().build();

    public ImageLoader(Context context)
    {
    }

    public void displayImage(String url, ImageView imageView)
    {
        ImageLoader2.getInstance().displayImage(url, imageView, options);
    }
}
