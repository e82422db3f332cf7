/*
 * Handles the search action from HomeActivity's search box. A keyword that is blank after trimming
 * shows a prompt toast and leaves the box as it is. Any other keyword clears the box, hides the
 * keyboard and is passed to SearchActivity2 under the extra "KEY_WORD".
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import vn.ca.cstore.client.R;

/**
 * Starts SearchActivity2 when the keyboard's search action is pressed in HomeActivity's search
 * box.
 */
final class HomeSearchEditorListener
  implements TextView.OnEditorActionListener
{
  private HomeActivity activity;
  
  HomeSearchEditorListener(HomeActivity activity)
  {
    this.activity = activity;
  }
  
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    // Any other action returns false, so the default handling still runs.
    if (actionId == EditorInfo.IME_ACTION_SEARCH)
    {
      // Trimming means input made only of spaces counts as empty and triggers the toast.
      String keyword = this.activity.searchInput.getText().toString().trim();
      if (keyword == null)
      {
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.input_keyword_search), Toast.LENGTH_SHORT).show();
        // Returning true marks the action as handled even when nothing is searched, so the default
        // editor handling does not run.
        return true;
      }
      if (keyword.equals(""))
      {
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.input_keyword_search), Toast.LENGTH_SHORT).show();
        return true;
      }
      // The keyword is already held in a local, so clearing the box before starting the activity
      // does not lose it.
      this.activity.clearSearchInput();
      InputUtil.hideKeyboard(this.activity, view);
      Intent intent = new Intent(this.activity, SearchActivity2.class);
      intent.putExtra("KEY_WORD", keyword);
      Log.i("LINH", "Key word search send : " + keyword);
      this.activity.startActivity(intent);
      return true;
    }
    return false;
  }
}
