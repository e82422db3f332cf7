package app.ui;

import android.view.View;
import android.widget.Toast;

import vn.ca.cstore.client.R;

final class NoNetworkRetryListener implements View.OnClickListener {
  private SearchActivity2 activity;

  NoNetworkRetryListener(SearchActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Hides the no-network view and, for a given keyword, starts a fresh SearchTask only when
    // connected; otherwise a short toast is shown and the view stays.
    if (SearchActivity2.isNetworkAvailable(this.activity)) {
      activity.noNetworkLayout.setVisibility(View.GONE);
      if (activity.keyword != null)
        activity.new SearchTask().execute();
    } else {
      Toast.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    }
  }
}
