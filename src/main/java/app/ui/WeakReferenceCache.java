/*
 * An in-memory cache that stores each value through a reference built by the subclass in
 * createReference, so the garbage collector may reclaim a value still listed under its key. get
 * returns null both for an absent key and for a cleared reference.
 */
package app.ui;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class WeakReferenceCache<K, V> implements MapCache<K, V> {
    private final Map<K, Reference<V>> referenceMap = Collections.synchronizedMap(new HashMap<K, Reference<V>>());

    @Override
	public V get(K key) {
        Reference<V> reference = referenceMap.get(key);
        return (reference != null) ? reference.get() : null;
    }

    @Override
	public boolean put(K key, V value) {
        referenceMap.put(key, createReference(value));
        return true;
    }

    public abstract WeakReference createReference(V value);

    @Override
	public void remove(K key) {
        referenceMap.remove(key);
    }

    @Override
	public final Collection<K> keys() {
        // Copies the key set under the map's lock, so callers can iterate over the result without
        // holding the lock.
        synchronized (referenceMap) {
            return new HashSet<K>(referenceMap.keySet());
        }
    }
}
