/*
 * Opens AppDetailActivity for the first app in HomeActivity.newestApps, passing its id under the
 * key "Id", then dismisses the host's dialog. The list must not be empty.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class ErrorFirstAppListener implements View.OnClickListener {
  private DialogHost popup;

  ErrorFirstAppListener(DialogHost popup) {
    this.popup = popup;
  }

  @Override
  public final void onClick(View view) {
    Bundle bundle = new Bundle();
    String appId = HomeActivity.newestApps.get(0).id;
    bundle.putString("Id", appId);
    Intent intent = new Intent(popup.context, AppDetailActivity.class);
    intent.putExtras(bundle);
    popup.context.startActivity(intent);
    this.popup.dialog.dismiss();
  }
}
