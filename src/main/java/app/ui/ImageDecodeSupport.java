package app.ui;

/**
 * Holds the decoder type of ImageLoaderConfig; no decoder is set, DownloadRequest decodes.
 */
public final class ImageDecodeSupport
{
    public interface ImageDecoder
    {
    }
}
