package app.ui;

import java.io.File;

public final class NoEvictionFileCache extends FileCache {
/**
* Creates a new file cache object.
*
* @param cacheDirectory A user-space writable directory that serves as the backing storage for this cache.
* @param keyGenerator A key generator implementation that will assist this cache in transforming keys to file names.
*/
public NoEvictionFileCache(File cacheDirectory, CacheKeyGenerator keyGenerator) {
super(cacheDirectory, keyGenerator);
}

/**
 * This class never counts or deletes added files, so it enforces no size limit.
 */
@Override public final void onFileAdded(File addedFile) {
// No eviction.
}
}
