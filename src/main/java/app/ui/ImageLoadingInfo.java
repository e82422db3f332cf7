/*
 * Bundles what one image load needs: the URI, target size, memory-cache key, display options,
 * listener and the lock for the load, with the view held weakly. It also offers a static MD5 hex
 * helper.
 */
package app.ui;

import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

public final class ImageLoadingInfo
{
    WeakReference imageViewRef;
    String uri;
    Size targetSize;
    String memoryCacheKey;
    DisplayOptions options;
    EmptyHolder listener;
    ReentrantLock loadLock;

    public ImageLoadingInfo()
    {
    }

    public ImageLoadingInfo(String uri, ImageView imageView, Size imageSize, String memoryCacheKey, DisplayOptions options, EmptyHolder listener, ReentrantLock loadLock)
    {
        this.uri = uri;
        // A weak reference lets the view be collected while the load is still pending.
        this.imageViewRef = new WeakReference(imageView);
        this.targetSize = imageSize;
        this.options = options;
        this.listener = listener;
        this.loadLock = loadLock;
        this.memoryCacheKey = memoryCacheKey;
    }

    public static String computeMd5(String text) {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte hashed [] = digest.digest();
            StringBuffer md5 =  new StringBuffer();
            for(int i=0;i<hashed.length;i++)
            md5.append(Integer.toHexString(hashed [i] & 0xFF | 0x100).substring(1,3));
            return md5.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }
}
