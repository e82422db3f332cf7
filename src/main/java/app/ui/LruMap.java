package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map for the LRU cache.
 */
final class LruMap extends LinkedHashMap {

    /** The wrapping cache. */
    private LruCache cache;

    /**
     * Instantiates a new lru map.
     * 
     * @param c
     *            The wrapping cache
     * @param initialCapacity
     *            The initial capacity
     * @param loadFactor
     *            The load factor
     * @param accessOrder
     *            Whether to order by access
     */
    LruMap(LruCache c, int initialCapacity, float loadFactor, boolean accessOrder) {
        // Access order (true) moves an entry to the end on get, so the eldest entry is the least
        // recently used.
        super(75, 0.75f, true);
        cache = c;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        // Checked after each insertion. It drops one eldest entry at a time, so the size stays at
        // maxSize once reached.
        return size() > cache.maxSize;
    }
}
