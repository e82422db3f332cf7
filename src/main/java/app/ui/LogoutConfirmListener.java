/*
 * Handles the yes button of the logout dialog. It marks the session as logged out, clears the
 * stored email, username and id, and switches the open menu's views to their logged-out state
 * before closing the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import vn.ca.cstore.client.R;

final class LogoutConfirmListener implements View.OnClickListener
{
  private Dialog dialog;
  private MenuCategoryActivity2 activity;

  LogoutConfirmListener(MenuCategoryActivity2 activity, Dialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v)
  {
    Toast.makeText(activity, activity.getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
    // Each value is written through its own editor and committed synchronously, so all four keys
    // are stored before the views change.
    SharedPreferences.Editor localEditor1 = activity.getSharedPreferences("session", 0).edit();
    localEditor1.putBoolean("isLogin", false);
    localEditor1.commit();
    SharedPreferences.Editor localEditor2 = activity.getSharedPreferences("session", 0).edit();
    localEditor2.putString("isEMAIL", "");
    localEditor2.commit();
    SharedPreferences.Editor localEditor3 = activity.getSharedPreferences("session", 0).edit();
    localEditor3.putString("isUsername", "");
    localEditor3.commit();
    SharedPreferences.Editor localEditor4 = activity.getSharedPreferences("session", 0).edit();
    localEditor4.putString("isID", "");
    localEditor4.commit();
    // The menu's views are updated here directly because a dialog does not pause the menu, so its
    // onResume refresh does not run.
    activity.loginIcon.setImageResource(R.drawable.regiter);
    activity.usernameText.setText(activity.getResources().getString(R.string.log_in));
    activity.registerText.setText(activity.getResources().getString(R.string.register));
    // GONE matches the logged-out state in onCreate and onResume.
    activity.enterCoinLayout.setVisibility(View.GONE);
    dialog.dismiss();
  }
}
