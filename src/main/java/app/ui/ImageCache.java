/*
 * Picks a directory for cached images, and sizes a ListView to the full height of all its rows.
 */
package app.ui;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

public final class ImageCache {
	public File cacheDir;

	public ImageCache() {
	}

	/**
	 * Uses a LazyList folder on external storage when that storage is mounted, otherwise the
	 * activity's internal cache directory, and creates the folder if it is missing.
	 */
	public ImageCache(Activity activity) {
		if (Environment.getExternalStorageState().equals("mounted"))
			this.cacheDir = new File(Environment.getExternalStorageDirectory(),
					"LazyList");
		else
			this.cacheDir = activity.getCacheDir();

		if (!this.cacheDir.exists())
			this.cacheDir.mkdirs();
	}

	/**
	 * Expects the list's adapter to be a LazyAdapter and returns unchanged when none is set. The
	 * height becomes the sum of all row heights plus one divider between each pair: three rows of
	 * 50 with a divider of 2 give 150 + 2*2 = 154.
	 */
	public static void setListViewHeight(ListView listView) {
		int totalHeight = 0;
		LazyAdapter adapter = (LazyAdapter) listView.getAdapter();
		if (adapter == null)
			return;

		for (int position = 0;; position++) {
			if (position >= adapter.getCount()) {
				ViewGroup.LayoutParams params = listView
						.getLayoutParams();
				params.height = (totalHeight + listView.getDividerHeight()
						* Math.max(0, -1 + adapter.getCount()));
				listView.setLayoutParams(params);
				Log.i("height of listItem:", String.valueOf(totalHeight));
				return;
			}
			View item = adapter.getView(position, null, listView);
			// Both specs 0 mean UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
	}
}
