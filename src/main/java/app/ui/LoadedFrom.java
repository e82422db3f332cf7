package app.ui;

/**
 * Represents where a loaded item came from.
 */
public enum LoadedFrom {
	/** Loaded from network */
	NETWORK,
	/** Loaded from disc cache */
	DISC_CACHE,
	/** Loaded from memory cache */
	MEMORY_CACHE;
}
