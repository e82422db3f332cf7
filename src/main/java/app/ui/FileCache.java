package app.ui;

import java.io.File;

/**
 * A directory of cached files named by a key generator.
 */
public abstract class FileCache
{
    final File directory;
    private final CacheKeyGenerator keyGenerator;

    public FileCache(File directory, CacheKeyGenerator keyGenerator)
    {
        this.directory = directory;
        this.keyGenerator = keyGenerator;
    }

    public File getFile(String url)
    {
        return new File(directory, keyGenerator.hashKey(url));
    }

    /** Called after a file has been written into the directory. */
    public abstract void onFileAdded(File file);
}
