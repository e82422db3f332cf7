package app.ui;

/**
 * Whether the disc cache falls back strictly (enableDiskCacheFallback). Nothing reads it yet.
 */
public final class DiskCacheStrategy
{
    final boolean strict;

    public DiskCacheStrategy(boolean strict)
    {
        this.strict = strict;
    }
}
