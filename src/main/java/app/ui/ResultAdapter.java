/*
 * Supplies rows for a list of AppItem entries. A row view is inflated from item_category only when
 * none is recycled. It is then filled with the icon from url and the item's category, name and
 * price, shaded by even or odd position, and given a click listener holding this adapter and the
 * position.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.ca.cstore.client.R;

/**
 * Binds each AppItem to an item_category row; clicks go to ResultClickListener.
 */
public final class ResultAdapter extends BaseAdapter {
	BaseActivity context;

	public List<AppItem> items;

	/**
	 * The raw list is stored unchecked as List<AppItem>, so its elements must be AppItem or
	 * getView fails when it reads them.
	 */
	public ResultAdapter(BaseActivity a, List items) {
		this.context = a;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);
	}

	private LayoutInflater inflater = null;

	private ImageLoader imageLoader;

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the AppItem.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.item_category, null);

		ImageView thumb_image = (ImageView) vi.findViewById(R.id.icon); // thumb image
 
		imageLoader.displayImage(items.get(position).url, thumb_image);

		TextView name = (TextView) vi.findViewById(R.id.tvName);
		TextView producer = (TextView) vi.findViewById(R.id.tvProvider);
		TextView version = (TextView) vi.findViewById(R.id.tvPrice);

		// Setting all values in listview
		name.setText(items.get(position).category);
		// tvProvider shows the item's name and tvPrice its price; all text is reset on every bind
		// because rows are reused.
		producer.setText(items.get(position).name);
		version.setText(items.get(position).price);
		// Position 4 gives gray E8E7E7 and position 5 gives white.
		if (position == 0 || position % 2 == 0) {

			vi.setBackgroundColor(Color.parseColor("#E8E7E7"));
		} else {
			vi.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		vi.setOnClickListener(new ResultClickListener(ResultAdapter.this, position));

		return vi;
	}

}
