package app.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens AppDetailActivity for the righttopitems entry at the position captured on creation. If the
 * list has shrunk since then, get throws.
 */
final class OpenDetailListener implements View.OnClickListener {
	private TopAppsActivity activity;
	private int position;

	OpenDetailListener(TopAppsActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		Intent detail = new Intent(activity, AppDetailActivity.class);
		detail.putExtra("Id", activity.righttopitems.get(position).id);
		activity.startActivity(detail);
	}
}
