package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import vn.ca.cstore.client.R;

final class PasswordConfirmListener implements View.OnClickListener {
	private DialogHost owner;
	private EditText passwordInput;
	private EditText confirmInput;
	private EditText usernameInput;

	PasswordConfirmListener (DialogHost context, EditText passwordInput, EditText confirmInput, EditText usernameInput){
		this.owner = context;
		this.passwordInput = passwordInput;
		this.confirmInput = confirmInput;
		this.usernameInput = usernameInput;
	}
	
	@Override
	public final void onClick(View v) {
		// The broadcast goes out only when both password fields match exactly; otherwise a message
		// is shown and the dialog stays open.
		if(passwordInput.getText().toString().equals(confirmInput.getText().toString())){
			Intent tmpIntent=new Intent("EnterCoin");
			Bundle b=new Bundle();
			String 	un = usernameInput.getText().toString();
			String 	pass = confirmInput.getText().toString();
			b.putString("username", un);
			b.putString("pass", pass);
			tmpIntent.putExtras(b);
			// Limiting delivery to this app's package keeps other apps from receiving the username
			// and password extras.
			tmpIntent.setPackage(owner.context.getPackageName());
			owner.context.sendBroadcast(tmpIntent);
			owner.alertDialog.dismiss();
		}else{
			owner.showMessage(owner.context.getResources().getString(R.string.passwordanduser));
		}
	}
}
