/*
 * Hides the soft keyboard for the window holding a view, and builds a 36-character table of '0' to
 * '9' then 'a' to 'z'.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputUtil {
  public static void hideKeyboard(BaseActivity baseActivity, View v) {
    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(
      Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
  }

  private static final char[] hexDigits = new char['$'];

  static {
    // Codes 48 to 57 give the digits; index 10 maps to 97, 'a', up to index 35, 'z'.
    for (int i = 0; i < 10; i++)
      hexDigits[i] = (char) (i + 48);
    for (int i = 10; i < 36; i++)
      hexDigits[i] = (char) (i + 97 - 10);
  }
}
