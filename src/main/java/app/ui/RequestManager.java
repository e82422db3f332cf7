/*
 * Holds shared state for loading work: a synchronized map from integer view keys to cache key
 * strings, three atomic flags, the configuration with its two task executors plus a cached thread
 * pool of its own, and a table of per-key locks. refreshExecutors rebuilds a shut-down executor
 * from the configuration's pool size, priority and processing order, and lockFor gives callers a
 * lock for each key string.
 */
package app.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class RequestManager {

    public Map<Integer, String>  cacheKeysForViews;
    /** Holds one ReentrantLock per key string, created on demand */
    private WeakHashMap          locks;
    public AtomicBoolean         initialized;
    public AtomicBoolean         paused;
    public AtomicBoolean         stopped;

    public ImageLoaderConfig     config;
    public Executor              primaryExecutor;
    public Executor              secondaryExecutor;
    public ExecutorService       cachedExecutor;

    public RequestManager(ImageLoaderConfig imageLoaderConfig) {
        cacheKeysForViews = Collections.synchronizedMap(new HashMap());
        locks = new WeakHashMap();
        initialized = new AtomicBoolean(false);
        paused = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);
        config = imageLoaderConfig;
        primaryExecutor = imageLoaderConfig.taskExecutor;
        secondaryExecutor = imageLoaderConfig.taskExecutorForCachedImages;
        cachedExecutor = Executors.newCachedThreadPool();
        return;
    }

    /**
     * Sets no fields, so config, the executors and locks stay null until something assigns them.
     */
    public RequestManager() {
        return;
    }

    public final void refreshExecutors() {
        // An executor is rebuilt only when the configuration did not supply it as custom and it
        // has been shut down; a custom executor is left alone even if shut down. The cast requires
        // the non-custom executor to be an ExecutorService.
        if (!config.customExecutor && ((ExecutorService) primaryExecutor).isShutdown()) {
            primaryExecutor = ExecutorFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.tasksProcessingOrder);
        }
        if (!config.customExecutorForCachedImages && ((ExecutorService) secondaryExecutor).isShutdown()) {
            secondaryExecutor = ExecutorFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.tasksProcessingOrder);
        }
        return;
    }

    /**
     * Returns the stored lock for an equal key string, or creates and stores one. Because the
     * table is a WeakHashMap, an entry can vanish once its key string is no longer strongly
     * referenced, and a later call then creates a new lock.
     */
    public final ReentrantLock lockFor(String key) {
        ReentrantLock lock = (ReentrantLock) locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }
}
