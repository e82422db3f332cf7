/*
 * Pairs a bitmap with a text label for the banner gallery's adapter, and gives a helper that sets
 * a ListView tall enough to show every row at once.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class GalleryItem
{
	Bitmap bitmap;
	String label;

	public GalleryItem()
	{

	}

	public GalleryItem(Bitmap image, String label)
	{
		this.bitmap = image;
		this.label = label;
	}

	public static void setListViewHeight(ListView listView)
	{
		// The adapter must be a CommentAdapter; any other adapter type makes this cast throw.
		CommentAdapter listAdapter = (CommentAdapter) listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		// measure every item to get the total height
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs measures each row unconstrained, at its natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

		}
		// set the list view's final height
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 40 px rows with 2 px dividers give 120 + 2 * 2 =
		// 124.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		// print height of listItem for checking
		Log.i("height of listItem:", String.valueOf(totalHeight));
	}
}
