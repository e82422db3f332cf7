/*
 * Dialog button listener that dismisses the dialog it was clicked in, for any button index.
 */
package app.ui;

import android.content.DialogInterface;

public final class LoginPromptClickListener implements DialogInterface.OnClickListener {
  private DialogHost popup;

  public LoginPromptClickListener(DialogHost dialog) {
    this.popup = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    dialog.dismiss();
  }
}
