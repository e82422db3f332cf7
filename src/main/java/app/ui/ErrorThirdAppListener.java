/*
 * Clicking opens AppDetailActivity for the third app of HomeActivity.newestApps, passing its id as
 * "Id", then dismisses the host's dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class ErrorThirdAppListener implements View.OnClickListener {
	private DialogHost host;
	
	ErrorThirdAppListener(DialogHost host) {
		this.host = host;
	}
	
	public final void onClick(View view) {
		Bundle extras = new Bundle();
		// newestApps needs at least three entries, or get(2) throws.
		extras.putString("Id", HomeActivity.newestApps.get(2).id);
		Intent intent = new Intent(this.host.host, AppDetailActivity.class);
		intent.putExtras(extras);
		this.host.host.startActivity(intent);
		this.host.dialog.dismiss();
	}
}
