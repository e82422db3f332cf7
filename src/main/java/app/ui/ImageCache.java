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

	public ImageCache(Activity activity) {
		if (Environment.getExternalStorageState().equals("mounted"))
			this.cacheDir = new File(Environment.getExternalStorageDirectory(),
					"LazyList");
		else
			this.cacheDir = activity.getCacheDir();

		if (!this.cacheDir.exists())
			this.cacheDir.mkdirs();
	}

	public static void setListViewHeight(ListView paramListView) {
		int i = 0;
		LazyAdapter localLazyAdapter = (LazyAdapter) paramListView.getAdapter();
		if (localLazyAdapter == null)
			return;

		for (int j = 0;; j++) {
			if (j >= localLazyAdapter.getCount()) {
				ViewGroup.LayoutParams localLayoutParams = paramListView
						.getLayoutParams();
				localLayoutParams.height = (i + paramListView.getDividerHeight()
						* Math.max(0, -1 + localLazyAdapter.getCount()));
				paramListView.setLayoutParams(localLayoutParams);
				Log.i("height of listItem:", String.valueOf(i));
				return;
			}
			View localView = localLazyAdapter.getView(j, null, paramListView);
			localView.measure(0, 0);
			i += localView.getMeasuredHeight();
		}
	}
}
