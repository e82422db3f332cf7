/*
 * Minimal key-value cache contract; put reports whether the value was stored.
 */
package app.ui;

import java.util.Collection;

public interface MapCache<K, V> {
    void remove(K key);

    V get(K key);

    Collection<K> keys();

    boolean put(K key, V value);
}
