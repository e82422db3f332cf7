/*
 * Handles a tap on HomeActivity2's retry control: while the network is still unavailable it shows
 * a short notice, otherwise it hides the no-network layout and asks the activity to load the
 * session again.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import vn.ca.cstore.client.R;

final class NetworkRetryListener implements View.OnClickListener {
	
		private HomeActivity2 owner;
		
		NetworkRetryListener(HomeActivity2 activity) {
			owner = activity;
		}

		@Override
		public final void onClick(View v) {
			// Check kết nối mạng
			if (!HomeActivity2.isNetworkAvailable(owner)) {
				// Hiện thông báo
				Toast.makeText(owner, owner.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			} else {
				// hide button retry
				owner.layoutNoNetwork.setVisibility(View.GONE);
				owner.loadSession();
			}
		}
		
	}
