/*
 * Feeds a list of AppInfo records into list rows for CoinReceiveActivity. Each row shows an icon
 * loaded through one shared ImageLoader, three text fields, a star image picked from a numeric
 * string, and a download button. That button's click listener receives this adapter and the row
 * position. Rows are recycled through convertView, so each call rewrites the views it sets.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.ca.cstore.client.R;

public final class AppListAdapter extends BaseAdapter {
	
	private ImageLoader imageLoader;
	CoinReceiveActivity context;
	ArrayList<AppInfo> items;
	private LayoutInflater inflater;

	/**
	 * The activity supplies both the layout inflater and the image loader's context; the app list
	 * is kept by reference.
	 */
	public AppListAdapter(CoinReceiveActivity coinListActivity,
			ArrayList<AppInfo> apps) {
		context = coinListActivity;
		this.items = apps;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);

	}

	public final int getCount() {
		return this.items.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the AppInfo; row data is read straight from
	 * items.
	 */
	public final Object getItem(int index) {
		return index;
	}

	public final long getItemId(int id) {
		return id;
	}

	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_reciver_coin, null);
		}
		ImageView thumbNail = (ImageView) view.findViewById(R.id.iconapp);
		imageLoader.displayImage(items.get(pos).category, thumbNail);
		TextView name = ((TextView) view
				.findViewById(R.id.tvTitle));
		name.setText(items.get(pos).title);
		TextView provider = ((TextView) view
				.findViewById(R.id.provider));
		provider.setText(items.get(pos).iconUrl);
		TextView coin = ((TextView) view
				.findViewById(R.id.numbercoin));
		coin.setText("+" + items.get(pos).description + " coin miễn phí");
		ImageView images = (ImageView) view.findViewById(R.id.imgstartleft);
		// The rating text comes from the price field and must parse as a float, or getView throws.
		// The first matching range wins: 1.5 passes the second test before the third, giving
		// rate1, while 2.5 fails the first two and gives rate2. A value of 6 or more, or below 0,
		// sets nothing, so a recycled row keeps its earlier star image.
		String rating = items.get(pos).price;
		if (Float.parseFloat(rating) == 0) {
			images.setBackgroundResource(R.drawable.rate);
		} else if (Float.parseFloat(rating) > 0 && Float.parseFloat(rating) < 2) {
			images.setBackgroundResource(R.drawable.rate1);
		} else if (Float.parseFloat(rating) > 1 && Float.parseFloat(rating) < 3) {
			images.setBackgroundResource(R.drawable.rate2);
		} else if ((Float.parseFloat(rating) > 2 && Float.parseFloat(rating) < 4)) {
			images.setBackgroundResource(R.drawable.rate3);
		} else if ((Float.parseFloat(rating) > 3 && Float.parseFloat(rating) < 5)) {
			images.setBackgroundResource(R.drawable.rate4);
		} else if ((Float.parseFloat(rating) > 4 && Float.parseFloat(rating) < 6)) {
			images.setBackgroundResource(R.drawable.rate5);
		}
		ImageView btdownload = (ImageView) view.findViewById(R.id.btdownload);
		btdownload.setOnClickListener(new DownloadBroadcastClickListener(
				AppListAdapter.this, pos));

		view.setClickable(false);
		return view;
	}

}
