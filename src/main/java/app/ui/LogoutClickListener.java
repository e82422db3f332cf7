/*
 * Logs the user out from a dialog button. It shows a toast, wipes the stored session in the
 * "session" preferences, resets HomeActivity2's name field and logged-out view, and closes the
 * dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import vn.ca.cstore.client.R;

final class LogoutClickListener implements View.OnClickListener {
	private Dialog dialog;
	private HomeActivity2 activity;
	
	LogoutClickListener(HomeActivity2 activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		Toast.makeText(this.activity,
				this.activity.getResources().getString(R.string.logout_success),
				Toast.LENGTH_SHORT).show();
		SharedPreferences.Editor localEditor = this.activity
				.getSharedPreferences("session", 0).edit();
		// isLogin is set false and the email, username and id strings are emptied, each write
		// committed synchronously before the next edit.
		localEditor.putBoolean("isLogin", false);
		localEditor.commit();
		SharedPreferences.Editor localEditor1 = this.activity
				.getSharedPreferences("session", 0).edit();
		localEditor1.putString("isEMAIL", "");
		localEditor1.commit();
		SharedPreferences.Editor localEditor2 = this.activity
				.getSharedPreferences("session", 0).edit();
		localEditor2.putString("isUsername", "");
		localEditor2.commit();
		SharedPreferences.Editor localEditor3 = this.activity
				.getSharedPreferences("session", 0).edit();
		localEditor3.putString("isID", "");
		localEditor3.commit();
		// The UI is reset only after every preference write is committed, so anything reading them
		// afterwards sees the logged-out state.
		this.activity.userName.setText("");
		this.activity.showLoggedOut();
		this.dialog.dismiss();
	}
}
