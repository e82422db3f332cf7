package app.ui;

/**
 * An LRU cache backed by an access-ordered map.
 */
public final class LruCache<K, V> {

	/** The underlying map. */
	public LruMap map = new LruMap(this, 75, 0.75f, true);

	/**
	 * The maximum number of entries (<tt>100</tt> by default).
	 */
	int maxSize = 100;

	private int count = 0;

	private LruCache(int maxSize) {
	}

	/**
	 * Instantiates a new LRU cache.
	 */
	public LruCache() {
		// The map reads maxSize on every insertion, so it keeps at most 100 entries.
		this(100);
	}

}
