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
 * Binds a list of GameType to type_game_item rows that show the type's icon and name. It stripes
 * the rows alternately and gives each row a listener that opens CategoryActivity for its position.
 * Icons load through one ImageLoader kept for the adapter's life.
 */
public final class GameTypeAdapter extends BaseAdapter {
	GameCategoryActivity context;
	List<GameType> items;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public GameTypeAdapter(GameCategoryActivity context,
			List gameTypes) {
		this.context = context;
		this.items = gameTypes;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(context);
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int paramInt) {
		// Returns the position itself, not the GameType.
		return paramInt;
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	public final View getView(int position, View convertView,
			ViewGroup localViewGroup) {
		View localView = convertView;
		// A row is inflated only when no recycled view is offered; a recycled row is fully rebound
		// below.
		if (localView == null)
			localView = this.inflater.inflate(R.layout.type_game_item, null);

		ImageView localImageView = (ImageView) localView
				.findViewById(R.id.icon);
		this.imageLoader.displayImage(this.items.get(position).icon,
				localImageView);
		((TextView) localView.findViewById(R.id.tvTypeName))
				.setText(this.items.get(position).name);

		// Even positions get the gray background and odd ones white, so position 0 is gray, 1
		// white and 2 gray.
		if (position == 0 || position % 2 == 0)
			localView.setBackgroundColor(Color.parseColor("#e6e4e4"));
		else
			localView.setBackgroundColor(Color.parseColor("#ffffff"));

		// A new listener is set on every bind, so a recycled row opens the category for its
		// current position.
		localView.setOnClickListener(new OpenCategoryClickListener(this, position));
		return localView;
	}
}
