/*
 * When the confirmation field matches the password field, broadcasts an "EnterCoin" intent
 * carrying the username and password, limited to the host's own package, then dismisses the host's
 * alertDialog. When they differ, it shows a message from resources and leaves the dialog open.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import vn.ca.cstore.client.R;

final class PasswordConfirmListener implements View.OnClickListener {
	private DialogHost owner;
	private EditText confirmInput;
	private EditText passwordInput;
	private EditText usernameInput;

	PasswordConfirmListener (DialogHost host, EditText confirmInput, EditText passwordInput, EditText usernameInput){
		this.owner = host;
		this.confirmInput = confirmInput;
		this.passwordInput = passwordInput;
		this.usernameInput = usernameInput;
	}
	
	@Override
	public final void onClick(View v) {
		// The comparison is exact and case-sensitive; two empty fields count as a match.
		if(confirmInput.getText().toString().equals(passwordInput.getText().toString())){
			Intent tmpIntent=new Intent("EnterCoin");
			Bundle b=new Bundle();
			String 	un = usernameInput.getText().toString();
			String 	pass = passwordInput.getText().toString();
			b.putString("username", un);
			b.putString("pass", pass);
			tmpIntent.putExtras(b);
			// setPackage limits delivery to receivers in this app's package, so the credentials go
			// to no other app.
			tmpIntent.setPackage(owner.context.getPackageName());
			owner.context.sendBroadcast(tmpIntent);
			owner.alertDialog.dismiss();
		}else{
			owner.showMessage(owner.context.getResources().getString(R.string.passwordanduser));
		}
	}
}
