package app.ui;

/**
 * Whether the disc cache falls back strictly (enableDiskCacheFallback).
 */
public final class DiskCacheStrategy
{
    public DiskCacheStrategy(boolean strict)
    {
    }
}
