/*
 * A tap on an item of the favourite banner gallery opens AppDetailActivity with that banner's code
 * as "Id".
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class FavoriteBannerClickListener implements AdapterView.OnItemClickListener {
	
	private HomeActivity activity;
	
	FavoriteBannerClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent myintent = new Intent(activity, AppDetailActivity.class);
		// position indexes bannerListFavorite directly, so the gallery must show those banners in
		// the same order.
		myintent.putExtra("Id", activity.bannerListFavorite.get(position).code);
		activity.startActivity(myintent);
	}
	
}
