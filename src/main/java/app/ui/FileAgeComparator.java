/*
 * Orders files by last-modified time, oldest first, with equal times comparing as 0. It is used to
 * sort the cache directory before cleanup.
 */
package app.ui;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator implements Comparator {
  private CacheCleanupTask owner;

  FileAgeComparator(CacheCleanupTask owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    File file1 = (File) o1;
    File file2 = (File) o2;
    if (file1.lastModified() < file2.lastModified()) {
      return -1;
    } else if (file1.lastModified() > file2.lastModified()) {
      return 1;
    }
    return 0;
  }
}
