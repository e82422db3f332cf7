/*
 * Adds a size budget over the weak-reference base cache. Values that fit are also held in
 * valueList and counted in currentSize. Subclasses define how large a value is and which value to
 * evict.
 */
package app.ui;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SizeLimitedCache<K, V> extends WeakReferenceCache<K, V> {
    private final List<V> valueList = Collections.synchronizedList(new LinkedList<V>());
    private final AtomicInteger currentSize;
    private final int maxSize;

    public SizeLimitedCache(int maxSizeParam) {
        maxSize = maxSizeParam;
        currentSize = new AtomicInteger();
        // 2 << 23 is 16777216 bytes, the 16 Mb named in the warning.
        if (maxSizeParam > 2 << 23) {
            AppLogger.warn("You set too large memory cache size (more than %1$d Mb)", 16);
        }
    }

    @Override
    public boolean put(K key, V value) {
        boolean result = false;
        int valueSize = sizeOf(value);
        int sizeLimit = maxSize;
        int totalSize = currentSize.get();
        // A value as large as the limit or larger is neither counted nor held here; it still goes
        // to the base, and put returns false.
        if (valueSize < sizeLimit) {
            // Example: limit 100, total 80, new value 30: values are evicted until total + 30 ≤
            // 100. The total drops only when the evicted value was in valueList.
            while (totalSize + valueSize > sizeLimit) {
                V eldestItem = evictOldest();
                if (valueList.remove(eldestItem)) {
                    totalSize = currentSize.addAndGet(-sizeOf(eldestItem));
                }
            }
            valueList.add(value);
            currentSize.addAndGet(valueSize);
            result = true;
        }
        super.put(key, value);
        return result;
    }

    @Override
    public void remove(K key) {
        // Read from the base before removal so that its size can be subtracted.
        V value = super.get(key);
        if (value != null) {
            if (valueList.remove(value)) {
                currentSize.addAndGet(-sizeOf(value));
            }
        }
        super.remove(key);
    }

    public abstract int sizeOf(V value);

    public abstract V evictOldest();
}
