/*
 * On click, broadcasts an intent with the action "BuyApp" through the host's context, then
 * dismisses the host's buy dialog.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class BuyAppClickListener
  implements View.OnClickListener
{
  private DialogHost holder;
  
  BuyAppClickListener(DialogHost paramDialogHost)
  {
    this.holder = paramDialogHost;
  }
  
  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent("BuyApp");
    this.holder.context.sendBroadcast(localIntent);
    this.holder.buyDialog.dismiss();
  }
}
