/*
 * Password change screen that reads three fields, checks that all are filled and that the new and
 * retyped passwords match, then posts the current and new password with the stored user id from a
 * background task. The server's answer is shown as a toast. The click handler fills currentPass
 * and newPass, which the task reads later, so they are set before the task is created. The task's
 * constructor shows the progress dialog on the calling thread, and onPostExecute dismisses it.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	private EditText currentPassField;
	private EditText newPassField;
	private EditText retypeField;
	private LinearLayout updateButton;

	ApiClient apiClient;
	private String currentPass;
	private String newPass;
	private String retypePass;

	/**
	 * Written by doInBackground and read by onPostExecute; it stays null when the request returned
	 * no JSON.
	 */
	private JSONObject resultJson;

	private ProgressDialog passwordProgress;
	/**
	 * JSON key whose integer value 1 means the password was changed; any other value is treated as
	 * failure.
	 */
	private static String resultKey = "result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_password_new);

		this.backLayout = ((LinearLayout) findViewById(R.id.layoutBack));
		this.currentPassField = ((EditText) findViewById(R.id.etCurrPassword));
		this.newPassField = ((EditText) findViewById(R.id.etNewPassword));
		this.retypeField = ((EditText) findViewById(R.id.etRetypePassword));
		this.updateButton = ((LinearLayout) findViewById(R.id.updatePassword));

		this.backLayout.setOnClickListener(this);
		this.updateButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutBack:
			finish();
			break;
		case R.id.updatePassword:
			currentPass = currentPassField.getText().toString().trim();
			newPass = newPassField.getText().toString().trim();
			retypePass = retypeField.getText().toString().trim();

			// The values are trimmed first, so a field holding only spaces counts as empty and
			// shows the no-input message.
			if (!currentPass.equals("") && !newPass.equals("") && !retypePass.equals("")) {
				if (!newPass.equals(retypePass)) {
					Toast.makeText(ChangePasswordActivity.this,
							ChangePasswordActivity.this.getResources().getString(R.string.pass_1), Toast.LENGTH_SHORT)
							.show();
				} else
					new PasswordUpdateTask().execute();
			} else
				Toast.makeText(ChangePasswordActivity.this,
						ChangePasswordActivity.this.getResources().getString(R.string.no_input), Toast.LENGTH_LONG)
						.show();
			break;

		}
	}

	/**
	 * Built on the UI thread from onClick, so the progress dialog is already showing before any
	 * background work begins.
	 */
	final class PasswordUpdateTask extends AsyncTask<Void, Void, Void> {

		public PasswordUpdateTask() {
			passwordProgress = new ProgressDialog(ChangePasswordActivity.this);
			passwordProgress.show();

		}

		@Override
		protected final Void doInBackground(Void... arg0) {
			apiClient = new ApiClient();
			// The user id comes from the "session" preferences written at login, and an empty
			// string is sent when none is stored.
			String userId = getSharedPreferences("session", 0).getString("isID", "");
			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("id", userId));
			params.add(new BasicNameValuePair("CsUser[current_pass]", currentPass));
			params.add(new BasicNameValuePair("CsUser[pass]", newPass));
			// the target address is decoded at run time
			resultJson = ApiRequest.postJson(ApiClient.decodeString(ApiClient.encodedTable[22],
					ApiClient.encodedTable[209], 1225), params);

			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);
			passwordProgress.dismiss();
			// A null response and a result other than 1 both show the same pass_2 failure message.
			if (resultJson == null) {
				Toast.makeText(ChangePasswordActivity.this,
						ChangePasswordActivity.this.getResources().getString(R.string.pass_2), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				try {

					// getInt throws JSONException when the key is missing or not numeric, and the
					// catch below shows the same failure toast.
					if (resultJson.getInt(resultKey) == 1)

						Toast.makeText(ChangePasswordActivity.this,
								ChangePasswordActivity.this.getResources().getString(R.string.pass_3),
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ChangePasswordActivity.this,
								ChangePasswordActivity.this.getResources().getString(R.string.pass_2),
								Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(ChangePasswordActivity.this,
							ChangePasswordActivity.this.getResources().getString(R.string.pass_2), Toast.LENGTH_SHORT)
							.show();
					Log.e("DEVLOG", "ERROR : " + e.getMessage());
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A screen view is reported only when the inherited tracker exists and the device model
		// string is available.
		if ((this.tracker != null) && (Build.MODEL != null)) {
			this.tracker.sendView("CleverStore/Version 2.0/Doi Password/" + Build.MODEL);
		}
	}
}
