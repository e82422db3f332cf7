package app.ui;

import android.view.View;

final class HideAndRefreshClickListener implements View.OnClickListener {
	private HomeActivity2 activity;
	
	HideAndRefreshClickListener(HomeActivity2 paramHomeActivity) {
		this.activity = paramHomeActivity;
	}
	
	public final void onClick(View paramView) {
		this.activity.errorLayout.setVisibility(View.GONE);
		this.activity.new LoadDataTask().execute();
	}
}
