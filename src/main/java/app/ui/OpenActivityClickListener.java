package app.ui;

import android.content.Intent;
import android.view.View;

final class OpenActivityClickListener implements View.OnClickListener {
	private AppListActivity activity;
	
	OpenActivityClickListener(AppListActivity paramAppListActivity) {
	    this.activity = paramAppListActivity;
	}

	public final void onClick(View paramView) {
		Intent localIntent = new Intent(this.activity.getApplicationContext(), SearchActivity.class);
		this.activity.startActivity(localIntent);
	}
}
