/*
 * On click, dismisses the host's dialog field; unlike BuyAppClickListener, it sends no broadcast.
 */
package app.ui;

import android.view.View;

final class DismissClickListener2
  implements View.OnClickListener
{
  private DialogHost holder;
  
  DismissClickListener2(DialogHost host)
  {
    this.holder = host;
  }
  
  public final void onClick(View paramView)
  {
    this.holder.dialog.dismiss();
  }
}
