/*
 * Holds the settings for one image load: uri, cache key, target size, scale type, stream source,
 * network policy and tag, plus its own decode options. The constructor copies the decode fields
 * from DisplayOptions into a new BitmapFactory.Options, so later changes to the source options
 * object do not alter a request that is already built.
 */
package app.ui;

import android.graphics.BitmapFactory;
import android.os.Build;

public final class ImageRequest
{
  final BitmapFactory.Options decodeOptions;
  final int scaleType;
  final String key;
  final StreamFactory downloader;
  final int networkPolicy;
  final Object tag;
  final Size target;
  final String uri;
  
  public ImageRequest(String uri, String key, Size target, int scaleType, StreamFactory downloader, DisplayOptions displayOptions)
  {
    this.uri = uri;
    this.key = key;
    this.target = target;
    this.networkPolicy = displayOptions.networkPolicy;
    this.scaleType = scaleType;
    this.downloader = downloader;
    this.tag = displayOptions.tag;
    this.decodeOptions = new BitmapFactory.Options();
    BitmapFactory.Options source = displayOptions.decodeOptions;
    BitmapFactory.Options options = this.decodeOptions;
    options.inDensity = source.inDensity;
    options.inDither = source.inDither;
    options.inInputShareable = source.inInputShareable;
    options.inJustDecodeBounds = source.inJustDecodeBounds;
    options.inPreferredConfig = source.inPreferredConfig;
    options.inPurgeable = source.inPurgeable;
    options.inSampleSize = source.inSampleSize;
    options.inScaled = source.inScaled;
    options.inScreenDensity = source.inScreenDensity;
    options.inTargetDensity = source.inTargetDensity;
    options.inTempStorage = source.inTempStorage;
    // inPreferQualityOverSpeed exists only from API level 10, and inBitmap and inMutable only from
    // 11, so they are copied only on those versions; older devices keep the defaults of a new
    // Options.
    if (Build.VERSION.SDK_INT >= 10) {
      options.inPreferQualityOverSpeed = source.inPreferQualityOverSpeed;
    }
    if (Build.VERSION.SDK_INT >= 11)
    {
      options.inBitmap = source.inBitmap;
      options.inMutable = source.inMutable;
    }
  }
}
