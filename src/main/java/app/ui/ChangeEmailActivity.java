/*
 * Lets a signed-in user change the account email: onClick checks the three fields, then starts
 * ChangeEmailTask, which posts the current and new address with the stored user id and reports the
 * JSON reply in a toast. The trimmed inputs and the server reply are kept in fields, so
 * doInBackground reads what onClick wrote and onPostExecute reads what doInBackground stored. The
 * back layout just finishes the activity.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class ChangeEmailActivity extends BaseActivity implements
		OnClickListener {

	private EditText currentEmailField;
	private EditText newEmailField;
	private EditText retypeEmailField;
	private LinearLayout updateEmailButton;
	private LinearLayout backLayout;
	private ProgressDialog progressDialog;

	ApiClient apiClient;

	private JSONObject response;
	private String currentEmail;
	private String newEmailValue;
	private String retypeEmailValue;

	/**
	 * Key of the numeric status in the server reply; only the value 1 counts as success.
	 */
	private static String resultKey = "result";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_email_new);

		backLayout = (LinearLayout) findViewById(R.id.layoutBack);

		currentEmailField = (EditText) findViewById(R.id.currEmail);
		newEmailField = (EditText) findViewById(R.id.newEmail);
		retypeEmailField = (EditText) findViewById(R.id.retypeEmail);
		updateEmailButton = (LinearLayout) findViewById(R.id.updateEmail);
		updateEmailButton.setOnClickListener(this);

		backLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateEmail:
			// Values are trimmed, so a field holding only spaces counts as empty and triggers the
			// no-input toast.
			currentEmail = currentEmailField.getText().toString().trim();
			newEmailValue = newEmailField.getText().toString().trim();
			retypeEmailValue = retypeEmailField.getText().toString().trim();

			if (currentEmail.equals("") || newEmailValue.equals("")
					|| retypeEmailValue.equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.no_input),
						Toast.LENGTH_LONG).show();
				return;
			}

			if (!newEmailValue.equals(retypeEmailValue)) {
				Toast.makeText(this,
						getResources().getString(R.string.re_confirm_email),
						Toast.LENGTH_SHORT).show();
				return;
			}

			String EMAIL_PATTERN = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";
			boolean emailFormatIsValid = Pattern.compile(EMAIL_PATTERN)
					.matcher(newEmailValue).matches();

			if (!emailFormatIsValid) {
				Toast.makeText(this,
						getResources().getString(R.string.invalid_new_email),
						Toast.LENGTH_SHORT).show();
				return;

			}

			new ChangeEmailTask().execute();

			break;

		case R.id.layoutBack:
			finish();
			break;
		}
	}

	final class ChangeEmailTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The dialog is created and shown in the constructor, which runs on the UI thread inside
		 * onClick, before any background work starts.
		 */
		public ChangeEmailTask() {
			progressDialog = new ProgressDialog(ChangeEmailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			apiClient = new ApiClient();

			ArrayList list = new ArrayList();
			// Reads the user id kept in the "session" preferences, the same key that logout
			// clears.
			list.add(new BasicNameValuePair("id", getSharedPreferences("session", 0)
					.getString("isID", "")));
			list.add(new BasicNameValuePair("CsUser[current_email]", currentEmail));
			list.add(new BasicNameValuePair("CsUser[email]", newEmailValue));

			response = ApiRequest.postJson(ApiClient.decodeString(
					ApiClient.encodedBytes[22],
					ApiClient.encodedBytes[278], 797), list);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			// A null reply, a result other than 1 and a reply without a numeric result all end in
			// the same failure toast.
			if (response == null) {
				Toast.makeText(ChangeEmailActivity.this,
						getResources().getString(R.string.email_2),
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				if (response.getInt(resultKey) == 1) {
					
					Toast.makeText(ChangeEmailActivity.this,
							getResources().getString(R.string.email_3),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChangeEmailActivity.this,
							getResources().getString(R.string.email_2),
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				Toast.makeText(ChangeEmailActivity.this,
						getResources().getString(R.string.email_2),
						Toast.LENGTH_SHORT).show();

				Log.e("DEVLOG", "ERROR : " + e.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tracker != null && Build.MODEL != null) {
			tracker.sendView("AppMarket/Version 2.0" + "/Doi Email" + "/"
					+ android.os.Build.MODEL);
		}
	}

}
