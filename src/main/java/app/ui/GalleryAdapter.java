/*
 * Binds a list of image URL strings to banner rows, handing each URL to the shared ImageLoader2
 * instance with one set of display options built in the constructor. Rows are recycled through a
 * ViewHolder kept in the view tag, so the banner view is looked up only when a row is first
 * inflated.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import vn.ca.cstore.client.R;

/**
 * Shows one banner per item, each item being the image URL.
 */
public final class GalleryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> items;
	private Activity context;
	private ImageLoader2 imageLoader;
	private ImageOptions displayOptions;

	/**
	 * Stored as given; every element must be a String, or the cast in getView fails.
	 */
	public GalleryAdapter(Activity context,
			List items) {
		this.context = context;
		this.items = items;
		this.imageLoader = ImageLoader2.getInstance();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A stub drawable shows while loading and for an empty URL. Images are cached on disk and
		// in memory and decoded as RGB_565, at two bytes per pixel.
		this.displayOptions = new ImageOptions.ImageLoaderOptionsBuilder()
				.defaults().showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub).cacheOnDisk().cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position, not the URL.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_item_gallery, null);
			holder = new ViewHolder();
			holder.banner = (ImageView) convertView.findViewById(R.id.ivBanner);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was set in its tag when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		String item = items.get(position);
		imageLoader.displayImage(item, holder.banner, displayOptions);

		return convertView;
	}

	public static final class ViewHolder {
		public ImageView banner;
	}
}
