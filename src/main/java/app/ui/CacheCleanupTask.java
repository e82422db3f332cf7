/*
 * Deletes older files in the directory given by ExternalImageCache.getCacheDir, at most once per
 * three days, and keeps the 100 most recently modified. The last cleanup time is read and stored
 * through DisplayOptions. Files are ordered oldest first by FileAgeComparator. Every exception is
 * logged instead of thrown.
 */
package app.ui;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

final class CacheCleanupTask implements Runnable {
  private Context context;

  CacheCleanupTask(Context context) {
    this.context = context;
  }

  @Override
  public final void run() {
    try {
      long lastCleanup = DisplayOptions.getLastCleanupTime(context);
      long now = System.currentTimeMillis();
      // cleanup cache once every 3 days
      if ((now - lastCleanup) > 3*24*60*60*1000) {
        DuplicateFreeCache.logInfo("Start cleaning up ....");
        long t0 = System.currentTimeMillis();
        String dir = ExternalImageCache.getCacheDir();
        int numFiles = 0;
        File file = new File(dir);
        if (file.exists()) {
          File[] files = file.listFiles();
          // oldest first, the newest 100 files are kept
          Arrays.sort(files, new FileAgeComparator(this));
          // With 250 files the first 150 are deleted; with 100 or fewer the loop never runs.
          for (int i=0; i<files.length-100; i++) {
            File entry = files[i];
            if (entry.delete()) {
              numFiles += 1;
            }
          }
        }
        // only update if some files were deleted
        if (numFiles != 0) {
          DisplayOptions.setLastCleanupTime(context, now);
        }
        long t2 = System.currentTimeMillis();
        DuplicateFreeCache.logInfo("Cleanup time: " + (t2-t0));
      }
    } catch (Exception e) {
      DuplicateFreeCache.logError(e);
    }
  }
}
