/*
 * A background task that lists the cache directory once, adds up each file's size as the cache
 * measures it, and records each file's last-modified time. The cache later uses those times to
 * choose which file to evict.
 */
package app.ui;

import java.io.File;

final class DirectoryScanner implements Runnable {
    private SizeLimitedFileCache cache;

    DirectoryScanner(SizeLimitedFileCache parent) {
        cache = parent;
    }

    @Override
    public final void run() {
        int computedSize = 0;
        File directoryRef = cache.directory;
        File[] files = directoryRef.listFiles();
        if (files != null) {
            for (File file : files) {
                computedSize += cache.sizeOf(file);
                cache.lastModifiedTimes.put(file, file.lastModified());
            }
            // The total replaces currentSize only when the listing succeeded; a null listing
            // leaves it unchanged.
            cache.currentSize.set(computedSize);
        }
    }
}
