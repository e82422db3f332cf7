/*
 * On a click, sends a broadcast with action "InputCoin" through the host's context, then dismisses
 * the host's dialog.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class InputCoinClickListener implements View.OnClickListener {
	private DialogHost host;
	
    InputCoinClickListener(DialogHost host){
    	this.host=host;
    }
    
	@Override
	public final void onClick(View v) {
		Intent tmpIntent=new Intent("InputCoin");
		host.context.sendBroadcast(tmpIntent);
		host.dialog.dismiss();
	}
}
