package app.ui;

/**
 * Implementations must turn equal URLs into equal strings usable as file names.
 */
public interface CacheKeyGenerator {
    /**
     * Returns a string that will be used as a file name for caching purposes.
     */
    public String hashKey(String url);
}
