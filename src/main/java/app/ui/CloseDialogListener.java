/*
 * Click listener that dismisses the dialog held by the given DialogHost.
 */
package app.ui;

import android.view.View;

final class CloseDialogListener implements View.OnClickListener {
  private DialogHost popup;

  CloseDialogListener(DialogHost popup) {
    this.popup = popup;
  }

  @Override
  public final void onClick(View view) {
    this.popup.dialog.dismiss();
  }
}
