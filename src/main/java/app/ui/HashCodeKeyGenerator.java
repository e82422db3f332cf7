/*
 * Names cache files by the decimal String.hashCode of the URL, which can be negative.
 */
package app.ui;

public final class HashCodeKeyGenerator implements CacheKeyGenerator {
    @Override
	public final String hashKey(String url) {
        return String.valueOf(url.hashCode());
    }
}
