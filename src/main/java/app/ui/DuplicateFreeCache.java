/*
 * Wraps another MapCache so that keys the comparator calls equal share one slot. put removes a
 * matching stored key before storing the new pair, while get, remove and keys pass straight
 * through. Static helpers log messages tagged with a caller location taken from a fixed frame of
 * the current stack.
 */
package app.ui;

import android.util.Log;

import java.util.Collection;

public final class DuplicateFreeCache<K, V> implements MapCache<K, V> {
    private MapCache<K, V> delegate;
    private KeyComparator comparator;
    
    public static void logInfo(String message) {
    	Thread currentThread = Thread.currentThread();
    	StackTraceElement[] stTrace = currentThread.getStackTrace();
    	// A fixed frame index picks the location to report, so calling this through an extra
    	// wrapper method shifts which frame is shown.
    	String locating = describeLocation(stTrace[3]);
    	Log.i("[phs.vne]", message + " == Location: " + locating);
    }
    
    public static void logError(Exception e) {
    	String message = e.getClass().toString();
    	message += " - with message: " + e.getMessage();
    	Thread currentThread = Thread.currentThread();
    	StackTraceElement[] stTrace = currentThread.getStackTrace();
    	String locating = describeLocation(stTrace[4]);
    	Log.e("[phs.vne]", message + " -- location: " + locating);
    }
    
    private static String describeLocation(StackTraceElement element) {
    	// Builds "class.method at line: N", e.g. "a.B.run at line: 42".
    	String result = element.getClassName();
    	result = result + "." + element.getMethodName();
    	result = result + " at line: " + element.getLineNumber();
    	return result;
    }
    
    public DuplicateFreeCache() {
    }

    public DuplicateFreeCache(MapCache<K, V> cache, KeyComparator comparator) {
        delegate = cache;
        this.comparator = comparator;
    }

    @Override
    public final boolean put(K key, V value) {
        K duplicated = null;
        // Locks on delegate so the scan and the removal of a match happen together; the final put
        // runs after the lock is released.
        synchronized (delegate) {
            for (K storedKey : delegate.keys()) {
                // Example: with a comparator that ignores case, putting "A" after "a" removes "a"
                // first, leaving one entry.
                if (comparator.compare(key, storedKey) == 0) {
                    duplicated = storedKey;
                    break;
                }
            }

            if (duplicated != null) {
                delegate.remove(duplicated);
            }
        }
        
        // Returns the delegate's answer, so a put the delegate rejects still leaves the old
        // duplicate removed.
        return delegate.put(key, value);
    }

    @Override
    public final V get(K key) {
        return delegate.get(key);
    }

    @Override
    public final void remove(K key) {
        delegate.remove(key);
    }

    @Override
    public final Collection<K> keys() {
        return delegate.keys();
    }
}
