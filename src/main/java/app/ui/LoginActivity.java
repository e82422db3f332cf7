/*
 * Login screen that hashes the password with MD5 and sends it with the username from a background
 * task. On result 1 it stores the username, a login flag, the email and the user id in the
 * "session" preferences, sets static fields in AppConfig and in this class, and closes. Result 0
 * shows a failure toast and any other value shows an error toast. The click handler sets username,
 * passwordHash and the progress dialog, which the task reads, before starting it. Device identity
 * comes from the telephony device id and falls back to a padded MD5 of the Android ID.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	ApiClient apiClient;
	private AppDatabaseHelper dbHelper;
	private EditText usernameField;
	private EditText passwordField;
	private ImageView cancelButton;
	private LinearLayout loginButton;
	private LinearLayout registerLayout;
	private ProgressDialog loginProgress;

	private String username;
	private String passwordHash;
	private JSONObject loginResult;

	private static String resultKey = "result";

	private ArrayList<AppDetail> pendingItems = new ArrayList<AppDetail>();

	/**
	 * Static. It is set only after a successful login whose user object carries an id, and it
	 * otherwise keeps its earlier value.
	 */
	public static String userId = null;

	/**
	 * Returns the telephony device id only when READ_PHONE_STATE is granted. Otherwise, or when
	 * that id is null or blank, it returns the MD5 of ANDROID_ID, or an empty string when that is
	 * unavailable as well.
	 */
	static String deviceIdOrHash(LoginActivity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		if (activity.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			deviceId = tm.getDeviceId();

		// fall back to the hashed android id when no device id is available
		if (deviceId == null || deviceId.trim().length() == 0) {
			deviceId = hashedAndroidId(activity);
		}

		return deviceId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_login);
		this.dbHelper = new AppDatabaseHelper(getApplicationContext());
		this.usernameField = ((EditText) findViewById(R.id.edittextUser));
		this.passwordField = ((EditText) findViewById(R.id.edittextPass));
		this.loginButton = ((LinearLayout) findViewById(R.id.buttonLogin));
		this.cancelButton = ((ImageView) findViewById(R.id.cancelLogin));
		this.registerLayout = ((LinearLayout) findViewById(R.id.layoutRegister));

		this.cancelButton.setOnClickListener(this);
		this.registerLayout.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonLogin:
			username = usernameField.getText().toString().trim();
			// The password is trimmed and then hashed with md5Hex, so only the hex digest is kept
			// in the field and sent.
			passwordHash = md5Hex(passwordField.getText().toString().trim());

			// Created before the task starts; the null-result branch and each result branch of
			// onPostExecute dismiss it.
			loginProgress = new ProgressDialog(this);
			loginProgress.show();

			new LoginTask().execute();
			break;

		case R.id.cancelLogin:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
			break;

		case R.id.layoutRegister:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		}
	}

	final class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected final Void doInBackground(Void... arg0) {
			apiClient = new ApiClient();
			// The response is kept in loginResult for onPostExecute, where null is reported as a
			// login failure.
			loginResult = apiClient.buildLoginRequest(username, passwordHash);

			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loginResult == null) {
				loginProgress.dismiss();
				Toast.makeText(LoginActivity.this,
						LoginActivity.this.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
			} else
				try {
					if (loginResult.getInt(resultKey) == 1) {
						Toast.makeText(LoginActivity.this,
								LoginActivity.this.getResources().getString(R.string.login_success),
								Toast.LENGTH_LONG).show();
						// The "user" value is read as a string and parsed again into its own JSON
						// object.
						JSONObject user = new JSONObject(loginResult.getString("user"));
						// The fallback is null, so userId is set only when the user object has an
						// id key.
						if (user.optString("id", null) != null)
							LoginActivity.userId = user.getString("id");

						// Luu session
						String isUsername = username;
						SharedPreferences.Editor editor = LoginActivity.this.getSharedPreferences("session", 0).edit();
						editor.putString("isUsername", isUsername);
						editor.commit();

						SharedPreferences pref = LoginActivity.this.getSharedPreferences("session", 0);
						SharedPreferences.Editor editor2 = pref.edit();
						editor2.putBoolean("isLogin", true);
						editor2.commit();

						// Reads back the username that was just committed and copies it into
						// AppConfig.username.
						String storedUsername = getSharedPreferences("session", MODE_PRIVATE).getString("isUsername", "");
						AppConfig.username = storedUsername;

						if (user.optString("email", null) != null) {
							String isEMAIL = user.getString("email");
							SharedPreferences.Editor editor3 = getSharedPreferences("session", 0).edit();
							editor3.putString("isEMAIL", isEMAIL);
							editor3.commit();
						} else {
							SharedPreferences.Editor editor3 = getSharedPreferences("session", 0).edit();
							editor3.putString("isEMAIL", "");
							editor3.commit();
						}

						// Runs after the if/else above and writes isEMAIL again from optString,
						// which gives an empty string when email is absent, so this is the value
						// that stays.
						String isEMAIL = user.optString("email");
						SharedPreferences.Editor editor3 = getSharedPreferences("session", 0).edit();
						editor3.putString("isEMAIL", isEMAIL);
						editor3.commit();

						if (user.optString("id", null) != null) {
							String isID = user.getString("id");
							SharedPreferences.Editor editor6 = getSharedPreferences("session", 0).edit();
							editor6.putString("isID", isID);
							editor6.commit();
						} else {
							SharedPreferences.Editor editor6 = getSharedPreferences("session", 0).edit();
							editor6.putString("isID", "");
							editor6.commit();
						}

						// Likewise, this write sets isID from optString and replaces whatever the
						// if/else above stored.
						String isID = user.optString("id");
						SharedPreferences.Editor editor6 = getSharedPreferences("session", 0).edit();
						editor6.putString("isID", isID);
						editor6.commit();

						// The device identity is resolved only on a successful login.
						AppConfig.deviceId = deviceIdOrHash(LoginActivity.this);
						loginProgress.dismiss();
						finish();
					} else if (loginResult.getInt(resultKey) == 0) {
						Toast.makeText(LoginActivity.this,
								LoginActivity.this.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG)
								.show();
						loginProgress.dismiss();
					} else {
						Toast.makeText(LoginActivity.this,
								LoginActivity.this.getResources().getString(R.string.login_error), Toast.LENGTH_LONG)
								.show();
						loginProgress.dismiss();
					}
				} catch (JSONException e) {
				}
		}
	}

	/**
	 * BigInteger.toString drops leading zeros, so a digest whose first byte is 0x0a gives 31 hex
	 * characters starting with "a" instead of "0a". Returns an empty string when MD5 is
	 * unavailable.
	 */
	private static String md5Hex(String src) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(src.getBytes(), 0, src.length());
			BigInteger md5Hash = new BigInteger(1, md.digest());
			return md5Hash.toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Pads every byte to two hex digits, so the result is always 32 characters; for example byte
	 * 0x0a becomes "0a". Returns an empty string on any failure.
	 */
	private static synchronized String md5HexPadded(String src) {
		try {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(src.getBytes());
				byte[] digest = md5.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					String hex = Integer.toHexString(0xFF & digest[i]);
					if (hex.length() < 2)
						hex = "0" + hex;
					hexString.append(hex);
				}
				return hexString.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Returns an empty string when ANDROID_ID is null or the lookup throws.
	 */
	private static String hashedAndroidId(LoginActivity activity) {
		try {
			final String aid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (aid != null)
				return md5HexPadded(aid);
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public void onBackPressed() {
		// Applies the same slide animation as the cancel button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A screen view is reported only when the inherited tracker exists and the model string is
		// available.
		if ((this.tracker != null) && (Build.MODEL != null)) {
			this.tracker.sendView("CleverStore/Version 2.0/Dang nhap/" + Build.MODEL);
		}
	}

}
