/*
 * A file cache that keeps the total size of its files under a limit by deleting the least recently
 * used file. The constructor starts a DirectoryScanner thread, which fills lastModifiedTimes and
 * currentSize from files already on disk. onFileAdded evicts files before counting a new one, and
 * getFile refreshes a file's time on every read. Subclasses decide what a file's size is.
 */
package app.ui;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SizeLimitedFileCache extends FileCache {
    /**
     * Both the scanner thread and cache callers touch this map, hence the synchronized wrapper.
     */
    final Map<File, Long> lastModifiedTimes = Collections.synchronizedMap(new HashMap<File, Long>());
    private final int maxSize;
    final AtomicInteger currentSize = new AtomicInteger();

    public SizeLimitedFileCache(File cacheDir, HashCodeKeyGenerator keyGenerator, int maxSize) {
        super(cacheDir, keyGenerator);
        this.maxSize = maxSize;
        new Thread(new DirectoryScanner(this)).start();
    }

    @Override public final void onFileAdded(File addedFile) {
        int sizeDelta = sizeOf(addedFile);
        int currentSizeValue = currentSize.get();
        // Example: with a limit of 100 and a current size of 90, adding a 30-byte file evicts the
        // oldest file. If that frees 25, the size drops to 65, and 65 + 30 = 95 fits.
        while (currentSizeValue + sizeDelta > maxSize) {
            int freedSize = evictOldest();
            // -1 means no file is tracked, so the loop stops and the new file is counted even if
            // it goes over the limit.
            if (freedSize == -1) {
                break;
            }
            currentSizeValue = this.currentSize.addAndGet(-freedSize);
        }
        currentSize.addAndGet(sizeDelta);

        // The file and the map get the same timestamp, so the disk and the map agree on the
        // eviction order.
        Long now = System.currentTimeMillis();
        addedFile.setLastModified(now);            
        lastModifiedTimes.put(addedFile, now);
    }

    @Override
	public final File getFile(String url) {
        File file = super.getFile(url);
        Long now = System.currentTimeMillis();
        file.setLastModified(now);
        lastModifiedTimes.put(file, now);
        return file;
    }

    private int evictOldest() {
        if (lastModifiedTimes.isEmpty()) {
            return -1;
        }
        File oldestFile = null;
        Long oldestTime = null;
        Set<Map.Entry<File, Long>> iterationSet = lastModifiedTimes.entrySet();
        // A synchronized map's entry set must be walked under the map's own lock, so no other
        // thread changes it during the scan.
        synchronized (lastModifiedTimes) {
            for (Map.Entry<File, Long> entry : iterationSet) {
                if (oldestFile == null) {
                    oldestFile = entry.getKey();
                    oldestTime = entry.getValue();
                } else {
                    Long lastModified = entry.getValue();
                    if (lastModified < oldestTime) {
                        oldestTime = lastModified;
                        oldestFile = entry.getKey();
                    }
                }
            }
        }
        int freedSize = 0;
        // A tracked file that is already gone from disk is dropped from the map and frees 0 bytes.
        if (oldestFile != null) {
            if (oldestFile.exists()) {
                freedSize = sizeOf(oldestFile);
                if (oldestFile.delete()) {
                    lastModifiedTimes.remove(oldestFile);
                }
            } else {
                lastModifiedTimes.remove(oldestFile);
            }
        }
        return freedSize;
    }

    /**
     * Returns the size of a file.
     */
    public abstract int sizeOf(File file);

}
