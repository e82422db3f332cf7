package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class ErrorSecondAppListener implements View.OnClickListener {
	private DialogHost host;
	
	ErrorSecondAppListener(DialogHost paramDialogHost) {
		this.host = paramDialogHost;
	}

	public final void onClick(View paramView) {
		Bundle localBundle = new Bundle();
		localBundle.putString("Id", HomeActivity.newestApps.get(1).id);
		Intent localIntent = new Intent(this.host.host, AppDetailActivity.class);
		localIntent.putExtras(localBundle);
		this.host.host.startActivity(localIntent);
		this.host.dialog.dismiss();
	}
}
