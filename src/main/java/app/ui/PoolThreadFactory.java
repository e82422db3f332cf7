/*
 * Creates non-daemon threads with one fixed priority. Each thread is named from a pool number,
 * drawn once per factory from a counter shared by all factories, and a thread number counted per
 * factory.
 */
package app.ui;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that names its threads like
 * <code>java.util.concurrent.Executors.defaultThreadFactory()</code> and gives them a fixed priority.
 */
public final class PoolThreadFactory implements ThreadFactory {
  private static final AtomicInteger poolNumber = new AtomicInteger(1);
  private final AtomicInteger threadNumber = new AtomicInteger(1);
  private final ThreadGroup group;
  private final String namePrefix;
  private final int priority;

  public PoolThreadFactory(int threadPriority) {
    priority = threadPriority;
    SecurityManager s = System.getSecurityManager();
    group = ((s != null) ? s.getThreadGroup() :
                           Thread.currentThread().getThreadGroup());
    // The second factory created in the process names its threads pool-2-thread-1, pool-2-thread-2
    // and so on.
    namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
  }

  @Override
  public final Thread newThread(Runnable r) {
      Thread t = new Thread(group, r,
                            namePrefix + threadNumber.getAndIncrement(),
                            0);
      if (t.isDaemon()) t.setDaemon(false);
      t.setPriority(priority);
      return t;
  }

}
