/*
 * A size-limited cache that measures each entry by its length in bytes on disk.
 */
package app.ui;

import java.io.File;

public final class FileLengthCache extends SizeLimitedFileCache {

    public FileLengthCache(File directory, int maxSize) {
        // The limit passed up to the parent is 2 * 1024 * 1024 = 2,097,152 bytes.
        this(directory, new HashCodeKeyGenerator(), 2* 1024 * 1024);
    }

    private FileLengthCache(File cacheDir, HashCodeKeyGenerator keyGenerator, int maxSizeInBytes) {
        super(cacheDir, keyGenerator, 2* 1024 * 1024);
    }

    @Override
	public final int sizeOf(File file) {
        // The length is cast to int to match the int sizes the parent keeps.
        return (int) file.length();
    }
}
