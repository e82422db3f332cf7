/*
 * Runs the coin top-up screen. On creation it builds a transaction id, fills three promo tiles
 * from HomeActivity.newestApps and loads the user's coin balance in the background. onClick starts
 * one of two purchase paths. In the SMS path, SendSmsTask fetches the SMS text, target number and
 * amount, and a confirmation dialog follows; SaveTransactionTask then records the purchase, sends
 * the text and starts a CheckSmsTask poll that repeats every five seconds. In the card path, input
 * is validated, a confirmation dialog is shown, and SendCardTask submits the card. The tasks pass
 * data through activity fields, so each step reads values an earlier one stored.
 */
package app.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class CoinEnterActivity extends BaseActivity implements OnClickListener {

	private TextView tvCoinInfo;
	private EditText etNumber, etSerial;
	private Spinner spinnerCardType;
	private String cardType, cardNumber, cardSerial;
	private String price;
	private DecimalFormat moneyFormat;
	private ApiClient api;
	/**
	 * cardResult holds SendCardTask's reply. smsResponse is written by both GetCoinTask (balance)
	 * and SendSmsTask (SMS details), and each task's onPostExecute reads it right after its own
	 * doInBackground.
	 */
	private JSONObject cardResult, smsResponse;
	private int coin, telMoney;
	/**
	 * Set by SendSmsTask from the server reply. SaveTransactionTask later uses them as the message
	 * body and destination, and showSmsConfirmDialog displays phoneNumber and telMoney.
	 */
	private String smsSyntax, phoneNumber;
	/**
	 * fullTransactionId is transactionId plus "." and the MD5 hex of the device id. It is only
	 * assigned for logged-in sessions and stays null otherwise. It is the id sent to SendSmsTask
	 * and to every CheckSmsTask poll.
	 */
	String transactionId, fullTransactionId;
	private JSONObject saveResult;
	/**
	 * Holds the latest poll; each retry in CheckSmsTask replaces it with a new task.
	 */
	CheckSmsTask checkSmsTask;
	/**
	 * Provider names from resources. Indices 0 to 5 are matched in SendCardTask, and index 5 is
	 * the type that needs no serial.
	 */
	private String[] providerArray;
	private String errorMessage = "",pendingMessage="";
	private LinearLayout layoutAds1, layoutAds2, layoutAds3;
	private TextView titleAds1, titleAds2, titleAds3;
	private ImageView imageAds1, imageAds2, imageAds3;
	private JSONObject checkSmsResult;
	private RelativeLayout loadingSmall;
	RelativeLayout layoutErrorReport;
	/**
	 * Selectors for showSmsSuccessDialog: 1 builds the SMS success text, and 2 shows the server
	 * message stored in message.
	 */
	private int smsSuccessType = 1,messageType = 2;
	/**
	 * Server text from the card reply, shown either in the success dialog (messageType) or in the
	 * card_fail dialog.
	 */
	private String message;
	/**
	 * Shared by all tasks: each creates a new dialog in onPreExecute and dismisses it in
	 * onPostExecute. SaveTransactionTask opens one more for the polling period, and CheckSmsTask
	 * dismisses it on success.
	 */
	ProgressDialog progressDialog;

	private ImageLoader2 imageLoader;
	private DisplayOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_enter_coin);
		// Groups thousands and drops decimals, so 1500000 prints as "1,500,000" with the default
		// locale's separator.
		moneyFormat = new DecimalFormat("#,###,##0");

		imageLoader = ImageLoader2.getInstance();
		// Placeholder and failure images are the same stub. RGB_565 stores 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		displayOptions = new DisplayOptions.ImageLoaderOptionsBuilder().defaults().showImageOnLoading(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory().cacheOnDisk().bitmapConfig(Bitmap.Config.RGB_565).build();

		loadingSmall = (RelativeLayout) findViewById(R.id.loading_small);
		layoutErrorReport = (RelativeLayout) findViewById(R.id.layout_error_report);
		
		// Time in milliseconds concatenated with a random UUID, so two openings of the screen get
		// different ids.
		transactionId = System.currentTimeMillis() + UUID.randomUUID().toString();
		
		SharedPreferences sharedPreferences = getSharedPreferences("session",
				Context.MODE_PRIVATE);
		// Only a logged-in session gets fullTransactionId; otherwise the SMS path later passes
		// null as the id.
		if (sharedPreferences.getBoolean("isLogin", false)) {
			fullTransactionId = transactionId + "." + md5Hex(getDeviceImei());
			Log.i("COIN_LOG", "transactionID : " + fullTransactionId);
		}
		providerArray = getResources().getStringArray(R.array.provider_arrays);
		tvCoinInfo = (TextView) findViewById(R.id.tv_coin_info);
		etNumber = (EditText) findViewById(R.id.etNumber);
		etSerial = (EditText) findViewById(R.id.etSerial);
		spinnerCardType = (Spinner) findViewById(R.id.spinner1);

		findViewById(R.id.btnSMS).setOnClickListener(this);
		findViewById(R.id.btnCard).setOnClickListener(this);

		layoutAds1 = (LinearLayout) findViewById(R.id.layout_ads_1);
		layoutAds2 = (LinearLayout) findViewById(R.id.layout_ads_2);
		layoutAds3 = (LinearLayout) findViewById(R.id.layout_ads_3);

		layoutAds1.setOnClickListener(this);
		layoutAds2.setOnClickListener(this);
		layoutAds3.setOnClickListener(this);

		imageAds1 = (ImageView) findViewById(R.id.imageAds1);
		imageAds2 = (ImageView) findViewById(R.id.imageAds2);
		imageAds3 = (ImageView) findViewById(R.id.imageAds3);

		// newestApps must hold at least three entries, or get throws IndexOutOfBoundsException
		// before the screen finishes building.
		imageLoader.displayImage(HomeActivity.newestApps.get(0).imageUrl, imageAds1, displayOptions);
		imageLoader.displayImage(HomeActivity.newestApps.get(1).imageUrl, imageAds2, displayOptions);
		imageLoader.displayImage(HomeActivity.newestApps.get(2).imageUrl, imageAds3, displayOptions);

		titleAds1 = (TextView) findViewById(R.id.titleAds1);
		titleAds2 = (TextView) findViewById(R.id.titleAds2);
		titleAds3 = (TextView) findViewById(R.id.titleAds3);

		titleAds1.setText(HomeActivity.newestApps.get(0).title);
		titleAds2.setText(HomeActivity.newestApps.get(1).title);
		titleAds3.setText(HomeActivity.newestApps.get(2).title);

		// The user id defaults to an empty string. The balance fetch starts last, so every view it
		// touches in onPostExecute is already bound.
		String user_id = sharedPreferences.getString("isID", "");
		new GetCoinTask(user_id).execute();
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {

		case R.id.layout_ads_1:

			intent = new Intent(CoinEnterActivity.this, AppDetailActivity.class);
			intent.putExtra("Id", HomeActivity.newestApps.get(0).id);
			startActivity(intent);
			break;

		case R.id.layout_ads_2:

			intent = new Intent(CoinEnterActivity.this, AppDetailActivity.class);
			intent.putExtra("Id", HomeActivity.newestApps.get(1).id);
			startActivity(intent);
			break;

		case R.id.layout_ads_3:

			intent = new Intent(CoinEnterActivity.this, AppDetailActivity.class);
			intent.putExtra("Id", HomeActivity.newestApps.get(2).id);
			startActivity(intent);
			break;

		case R.id.btnSMS:

			// The static selection is null until a price option is picked; onDestroy resets it.
			price = RadioTableLayout.selectedText;
			if (price == null) {
				errorMessage = getResources().getString(R.string.no_choice_sms);
				showErrorDialog(errorMessage);
				return;
			}

			SharedPreferences sharedPreferences = getSharedPreferences("session", Context.MODE_PRIVATE);
			String username = sharedPreferences.getString("isUsername", "");
			// Strips grouping commas before sending, so "10,000" becomes "10000"; removeComma does
			// the same.
			String money = price;
			if (money.contains(",")) {
				money = money.replace(",", "");
			}
			// Uses the fixed type "2" and app id "0". The reply comes back in smsResponse and
			// leads to showSmsConfirmDialog.
			SendSmsTask sendSmsTask = new SendSmsTask("2", username, fullTransactionId, money, "0");
			sendSmsTask.execute();
			break;

		case R.id.btnCard:

			cardType = String.valueOf(spinnerCardType.getSelectedItem());
			cardNumber = etNumber.getText().toString().trim();
			cardSerial = etSerial.getText().toString().trim();

			// Checks run in order: number, then type, then serial. An empty number stops the flow
			// before the type is looked at.
			if (cardNumber.equals("")) {
				errorMessage = getResources().getString(R.string.no_choice_card);
				showErrorDialog(errorMessage);
				return;
			}
			// The sixth provider needs no serial, so the field is cleared and the serial check is
			// skipped. The dialog text for this type leaves the serial out.
			if (cardType.equals(providerArray[5])) {
				etSerial.setText("");
				showCardConfirmDialog(cardType, cardNumber, cardSerial);
				return;
			}
			if (cardSerial.equals("")) {
				errorMessage = getResources().getString(R.string.no_choice_card_serial);
				showErrorDialog(errorMessage);
				return;
			}
			showCardConfirmDialog(cardType, cardNumber, cardSerial);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static price choice so a later opening of the screen starts with nothing
		// selected.
		RadioTableLayout.selectedText = null;
	}

	/**
	 * Builds the confirmation text from the hint strings. The yes button hands type, number and
	 * serial to CardPurchaseClickListener, and the no button only dismisses.
	 */
	private void showCardConfirmDialog(String cardType, String cardNumber, String cardSerial) {

		Log.i("COIN_LOG", "price : " + price);
		Log.i("COIN_LOG", "cardType : " + cardType);
		Log.i("COIN_LOG", "cardSerial : " + cardSerial);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.xml.popup_card, null);

		Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before content is added, which is why it comes first in
		// every dialog built here.
		dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView text = (TextView) dialog.findViewById(R.id.text_card_hint);
		if (cardType.equals(providerArray[5])) {
			Log.i("COIN_LOG", "Mega carddddd");
			text.setText(getResources().getString(R.string.card_hint1) + " " + cardType + getResources().getString(R.string.card_hint2) + " " + cardNumber + getResources().getString(R.string.card_hint4));
		} else {
			text.setText(getResources().getString(R.string.card_hint1) + " " + cardType + getResources().getString(R.string.card_hint2) + " " + cardNumber + getResources().getString(R.string.card_hint3)
					+ " " + cardSerial + getResources().getString(R.string.card_hint4));
		}

		Button noButton = (Button) dialog.findViewById(R.id.btn_no);
		noButton.setOnClickListener(new DialogDismissListener3(this, dialog));
		Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
		yesButton.setOnClickListener(new CardPurchaseClickListener(this, dialog, cardType, cardNumber, cardSerial));

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * A one-button notice used for every validation and network error on this screen.
	 */
	private void showErrorDialog(String errorMessage) {

		LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout2 = inflater2.inflate(R.xml.dialog_noti, null);

		Dialog dialog2 = new Dialog(CoinEnterActivity.this, R.style.Theme_Dialog_Translucent);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.addContentView(layout2, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView text = (TextView) dialog2.findViewById(R.id.text_hint);
		text.setText(errorMessage);

		Button button = (Button) dialog2.findViewById(R.id.btn_ok);
		button.setOnClickListener(new DialogDismissListener(this, dialog2));

		dialog2.setCancelable(true);
		dialog2.show();
	}

	// Shows the success dialog; type selects between the SMS text and the server message
	private void showSmsSuccessDialog(int type) {

		// With type 1 the text repeats price twice and ends with the session username. Any type
		// other than 1 or 2 leaves the layout's own text.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.xml.sms_ok, null);

		Dialog dialog = new Dialog(CoinEnterActivity.this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView text = (TextView) dialog.findViewById(R.id.text_hint_success_1);

		if (type == smsSuccessType) {
			text.setText(getResources().getString(R.string.sms_success_1) + " " + price + getResources().getString(R.string.sms_success_2) + " " + price + " "
					+ getResources().getString(R.string.sms_success_3) + " " + getSharedPreferences("session", Context.MODE_PRIVATE).getString("isUsername", "") + ".");
		} else if (type == messageType) {
			text.setText(message);
		}

		Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new ConfirmDismissClickListener(CoinEnterActivity.this, dialog));

		dialog.setCancelable(true);
		dialog.show();
	}

	// The 30-second SMS check timed out (AsyncTaskCanceler has stopped the poll).
	void onCheckSmsCancelled() {
		// Reuses the generic error dialog with the sms_fail string.
		errorMessage = getResources().getString(R.string.sms_fail);
		showErrorDialog(errorMessage);
	}

	/**
	 * Restarting with the same intent runs onCreate again, which makes a new transactionId and
	 * fetches the balance again.
	 */
	void reloadActivity() {
		finish();
		startActivity(getIntent());
	}

	/**
	 * For example "20,000" returns "20000", and a value without commas comes back unchanged. A
	 * null value throws NullPointerException.
	 */
	static String removeComma(String value) {
		if (value.contains(",")) {
			return value.replace(",", "");
		}
		return value;
	}

	/**
	 * Fetches the balance for one user id and shows it, or shows the error panel with a retry
	 * button.
	 */
	final class GetCoinTask extends AsyncTask<Void, Void, Void> {

		String mUser_id;

		public GetCoinTask(String user_id) {
			mUser_id = user_id;
			Log.i("COIN_LOG", "mUser_id : " + mUser_id);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("COIN_LOG", "GetCoin ---> onPreExecute()");
			loadingSmall.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			Log.i("COIN_LOG", "GetCoin ---> doInBackground()");
			// A new ApiClient is made on each run and stored in the shared api field.
			api = new ApiClient();
			smsResponse = api.getCoinTask(mUser_id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("COIN_LOG", "GetCoin ---> onPostExecute()");
			loadingSmall.setVisibility(View.INVISIBLE);
			// A null reply, a status other than 1 and a JSON parse error all end the same way: the
			// error report panel with a retry button bound to CoinRetryClickListener.
			if (smsResponse == null) {
				layoutErrorReport.setVisibility(View.VISIBLE);
				Button btnRetry = (Button) layoutErrorReport.findViewById(R.id.btnRetry);
				btnRetry.setOnClickListener(new CoinRetryClickListener(CoinEnterActivity.this));
				return;
			} else {
				try {
					if (smsResponse.getInt("status") == 1) {
						Log.i("COIN_LOG", "GetCoin Successs");
						coin = smsResponse.getInt("coin");
						Log.i("COIN_LOG", "-> coin : " + coin);
						// A coin value of 25000 shows as " 25,000 Coin".
						tvCoinInfo.setText(" " + moneyFormat.format(coin) + " Coin");
					} else {
						layoutErrorReport.setVisibility(View.VISIBLE);
						Button btnRetry = (Button) layoutErrorReport.findViewById(R.id.btnRetry);
						btnRetry.setOnClickListener(new CoinRetryClickListener(CoinEnterActivity.this));
					}
				} catch (JSONException e) {
					layoutErrorReport.setVisibility(View.VISIBLE);
					Button btnRetry = (Button) layoutErrorReport.findViewById(R.id.btnRetry);
					btnRetry.setOnClickListener(new CoinRetryClickListener(CoinEnterActivity.this));
					Log.i("COIN_LOG", "error : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Asks the server how to pay the chosen price by SMS. Status 1 must come with "syntax",
	 * "telnumber" and "telmoney", and a missing key raises JSONException, which shows the retry
	 * message.
	 */
	final class SendSmsTask extends AsyncTask<Void, Void, Void> {

		String type, username, transactionId, money, appId;

		public SendSmsTask(String type, String username, String transactionId, String money, String appId) {
			this.type = type;
			this.username = username;
			this.transactionId = transactionId;
			this.money = money;
			this.appId = appId;
			Log.i("COIN_LOG", "type : " + type);
			Log.i("COIN_LOG", "username : " + username);
			Log.i("COIN_LOG", "transaction_id : " + transactionId);
			Log.e("COIN_LOG", "money : " + money);
			Log.i("COIN_LOG", "app_id : " + appId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("COIN_LOG", "----------- onPreExecute() -----------");

			progressDialog = new ProgressDialog(CoinEnterActivity.this);
			progressDialog.show();
			// Applied right after show. The dialog cannot be dismissed by back or by an outside
			// touch, so only onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("COIN_LOG", "---------------- doInBackground ----------------");
			api = new ApiClient();
			smsResponse = api.SendSMSTask(type, username, transactionId, money, appId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("COIN_LOG", "---------------- onPostExecute ----------------");
			progressDialog.dismiss();
			

			if (smsResponse == null) {
				errorMessage = getResources().getString(R.string.retry_message);
				showErrorDialog(errorMessage);
			} else {
				try {

					if (smsResponse.getInt("status") == 1) {
						smsSyntax = smsResponse.getString("syntax");
						Log.i("COIN_LOG", "get sms : " + smsSyntax);

						phoneNumber = smsResponse.getString("telnumber");
						Log.i("COIN_LOG", "get phoneNumber : " + phoneNumber);

						telMoney = smsResponse.getInt("telmoney");
						Log.i("COIN_LOG", "get telmoney : " + telMoney);

						// Passes the activity's price field; the task itself only has the
						// comma-free money string.
						showSmsConfirmDialog(price, smsSyntax, phoneNumber, telMoney);
					} else {
						errorMessage = getResources().getString(R.string.retry_message);
						showErrorDialog(errorMessage);
					}
				} catch (JSONException e) {
					errorMessage = getResources().getString(R.string.retry_message);
					showErrorDialog(errorMessage);
					Log.i("COIN_LOG", "error : " + e.getMessage());
				}
			}

		}
	}

	/**
	 * Records the purchase on the server and, on status 1, sends the SMS and starts polling. Any
	 * other status, a null reply or a JSON error shows the retry message.
	 */
	final class SaveTransactionTask extends AsyncTask<Void, Void, Void> {

		String type, user_id, username, imei, app_id, money_app, money;

		public SaveTransactionTask(String type, String user_id, String username, String imei, String app_id, String money_app, String money) {
			this.type = type;
			this.user_id = user_id;
			this.username = username;
			this.imei = imei;
			this.app_id = app_id;
			this.money_app = money_app;
			this.money = money;
			Log.i("COIN_LOG", "Saving => type : " + type);
			Log.i("COIN_LOG", "Saving => user_id : " + user_id);
			Log.i("COIN_LOG", "Saving => username : " + username);
			Log.i("COIN_LOG", "Saving => imei : " + imei);
			Log.i("COIN_LOG", "Saving => app_id : " + app_id);
			Log.i("COIN_LOG", "Saving => money_app : " + money_app);
			Log.e("COIN_LOG", "Saving => money : " + money);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("COIN_LOG", "Saving => onPreExecute()");
			
			progressDialog = new ProgressDialog(CoinEnterActivity.this);
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("COIN_LOG", "Saving => doInBackground()");
			api = new ApiClient();
			saveResult = api.getSaveTransaction(type, user_id, username, imei, app_id, money_app, money);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("COIN_LOG", "Saving => onPostExecute()");
			
			// Dismissed before the result is read, so the notice or the new polling dialog is not
			// stacked on it.
			progressDialog.dismiss();
			if (saveResult == null) {
				errorMessage = getResources().getString(R.string.retry_message);
				showErrorDialog(errorMessage);
			} else {
				try {
					if (saveResult.getInt("status") == 1) {
						Log.e("COIN_LOG", "Saving success => status : " + saveResult.getInt("status"));
						Log.e("COIN_LOG", "Send SMS : " + smsSyntax + " => " + phoneNumber);
						try {

							SmsManager sms = SmsManager.getDefault();
							// The two PendingIntents broadcast the actions "SMS_SENT" and
							// "SMS_DELIVERED" when the platform reports sending and delivery.
							sms.sendTextMessage(phoneNumber, null, smsSyntax, PendingIntent.getBroadcast(CoinEnterActivity.this, 0, new Intent("SMS_SENT"), 0), PendingIntent.getBroadcast(
									CoinEnterActivity.this, 0, new Intent("SMS_DELIVERED"), 0));
							
							// A fresh dialog covers the polling period; CheckSmsTask dismisses it
							// when the server reports success.
							progressDialog = new ProgressDialog(CoinEnterActivity.this);
							progressDialog.show();
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							// Polls with fullTransactionId, the same id given to SendSmsTask, so
							// the server can match the sent message.
							checkSmsTask = new CheckSmsTask(fullTransactionId);
							checkSmsTask.execute();
							Handler mHandler = new Handler();
							 
							// onPostExecute runs on the main thread, so this Handler posts the
							// canceler to the main looper 30000 ms from now.
							mHandler.postDelayed(new AsyncTaskCanceler(CoinEnterActivity.this), 30*1000);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					} else {
						errorMessage = getResources().getString(R.string.retry_message);
						showErrorDialog(errorMessage);
					}
				} catch (JSONException e) {
					errorMessage = getResources().getString(R.string.retry_message);
					showErrorDialog(errorMessage);
					Log.i("COIN_LOG", "error : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the telephony device id when READ_PHONE_STATE is granted and the id is not blank.
	 * Otherwise it falls back to the MD5 of ANDROID_ID, which can itself be an empty string.
	 */
	final String getDeviceImei() {
		TelephonyManager teleManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String imei = "";
		boolean permission = (PackageManager.PERMISSION_GRANTED == checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE"));
		if (permission) {
			imei = teleManager.getDeviceId();
		}
		if (imei == null || imei.trim().length() == 0) {
			imei = getAndroidIdHash(this);
		}
		return imei;
	}

	/**
	 * Hex-encodes the MD5 digest of the string's default-charset bytes at two characters per byte,
	 * so the 16-byte digest gives 32 characters. Any failure returns an empty string.
	 */
	private static synchronized String md5(String data) {

		try {
			java.security.MessageDigest md;
			try {
				md = java.security.MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return "";
			}
			md.update(data.getBytes());
			byte[] bytes = md.digest();
			int len = bytes.length;
			// len << 1 reserves two characters per byte, which is 32 for an MD5 digest.
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				// Masking makes the signed byte -12 into 244, which becomes "f4". A single digit
				// such as "a" is padded to "0a" below.
				String hex = Integer.toHexString(bytes[i] & 0x000000FF);
				if (hex.length() < 2) {
					hex = "0" + hex;
				}
				sb.append(hex);

			}
			return sb.toString();

		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * Returns an empty string when ANDROID_ID is null or the lookup throws, so callers never get
	 * null from it.
	 */
	private static String getAndroidIdHash(CoinEnterActivity contextWrapper) {
		try {
			String androidId = Secure.getString(contextWrapper.getContentResolver(), Secure.ANDROID_ID);

			if (androidId != null) {

				return md5(androidId);
			}
			return "";

		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * BigInteger with signum 1 reads the digest as a positive number. toString(16) writes no
	 * leading zeros, so the result has at most 32 hex digits.
	 */
	private static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes(), 0, message.length());
			String hash = new BigInteger(1, md.digest()).toString(16);
			return hash;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The dialog text uses the phoneNumber and telMoney fields set by SendSmsTask. The yes button
	 * passes price to PurchaseSmsListener, and the no button only dismisses.
	 */
	private void showSmsConfirmDialog(String price, String syntax, String number, int telmoney) {

		Log.i("COIN_LOG", "price : " + this.price);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.xml.popup_sms, null);

		Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView text = (TextView) dialog.findViewById(R.id.text_hint_1);

		TextView text2 = (TextView) dialog.findViewById(R.id.text_hint_2);

		text.setText(getResources().getString(R.string.text_hint_1) + " " + phoneNumber);
		// A telMoney of 15000 is shown as "15,000" followed by the coin unit string.
		text2.setText(getResources().getString(R.string.text_hint_2) + " " + moneyFormat.format(telMoney) + " " + getResources().getString(R.string.coint));
		Button noButton = (Button) dialog.findViewById(R.id.btn_no);
		noButton.setOnClickListener(new DialogDismissListener(this, dialog));
		Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
		yesButton.setOnClickListener(new PurchaseSmsListener(this, dialog, price));

		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen view is sent only when tracker exists and the device reports a model name.
		if (tracker != null) {
			if (android.os.Build.MODEL != null) {
				tracker.sendView("CleverStore/Version 2.0/Trang Nap Tien/" + android.os.Build.MODEL);
			}
		}
	}

	/**
	 * Submits a prepaid card along with the transaction and user details. Success shows the server
	 * message, result 0 shows it in the card_fail layout, and any other outcome shows the generic
	 * sms_fail layout.
	 */
	final class SendCardTask extends AsyncTask<Void, Void, Void> {

		String username, userId, cardType, cardNumber, cardSerial, transactionId, targetName, targetMobile, targetEmail, imei;

		public SendCardTask(String cardtype, String cardnumber, String cardserial, String transactionID, String targetname, String targetmobile, String targetemail, String username, String userid,
				String imei) {
			// Maps the displayed provider name to the code the server receives by its index in
			// providerArray; for example, index 2 sends "VTT". A name matching no entry is passed
			// on unchanged.
			if (cardtype.equals(providerArray[0])) {
				cardtype = "VNP";
			} else if (cardtype.equals(providerArray[1])) {
				cardtype = "VMS";
			} else if (cardtype.equals(providerArray[2])) {
				cardtype = "VTT";
			} else if (cardtype.equals(providerArray[3])) {
				cardtype = "VTC";
			} else if (cardtype.equals(providerArray[4])) {
				cardtype = "FPT";
			} else if (cardtype.equals(providerArray[5])) {
				cardtype = "MGC";
			}
			this.cardType = cardtype;
			this.cardNumber = cardnumber;
			this.cardSerial = cardserial;
			this.transactionId = transactionID;
			this.targetName = targetname;
			this.targetMobile = targetmobile;
			this.targetEmail = targetemail;
			this.username = username;
			this.userId = userid;
			this.imei = imei;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("COIN_LOG", "SendInputCard ---> onPreExecute()");

			progressDialog = new ProgressDialog(CoinEnterActivity.this);
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("COIN_LOG", "SendInputCard ---> doInBackground()");
			api = new ApiClient();
			Log.e("COIN_LOG", "-------------------------------");
			Log.i("COIN_LOG", "cardtype : " + cardType);
			Log.i("COIN_LOG", "cardserial : " + cardSerial);
			Log.i("COIN_LOG", "transactionID : " + transactionId);
			Log.i("COIN_LOG", "targetname : " + targetName);
			Log.i("COIN_LOG", "targetmobile : " + targetMobile);
			Log.i("COIN_LOG", "targetemail : " + targetEmail);
			Log.i("COIN_LOG", "username : " + username);
			Log.i("COIN_LOG", "userid : " + userId);
			Log.i("COIN_LOG", "imei : " + imei);
			Log.e("COIN_LOG", "-------------------------------");
			// The reply is kept in the shared cardResult field, and onPostExecute reads its
			// "result" and "massage" keys.
			cardResult = api.getSendCardTask(cardType, cardNumber, cardSerial, transactionId, targetName, targetMobile, targetEmail, username, userId, imei);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("COIN_LOG", "SendInputCard ---> onPostExecute()");
			progressDialog.dismiss();
			// No reply at all gets the generic failure layout, the same one used for unknown
			// results and parse errors.
			if (cardResult == null) {
				Log.i("COIN_LOG", "json == null");

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.xml.sms_fail, null);

				Dialog dialog = new Dialog(CoinEnterActivity.this, R.style.Theme_Dialog_Translucent);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
				okButton.setOnClickListener(new DismissDialogListener(CoinEnterActivity.this, dialog));

				dialog.setCancelable(true);
				dialog.show();

			} else {
				try {
					if (cardResult.getInt("result") == 1) {
						Log.i("COIN_LOG", "Send Card OK");
						Log.i("COIN_LOG", "result : " + cardResult.getInt("result"));
						// org.json's getString throws JSONException when "massage" is missing, so
						// such a reply falls into the catch block and its generic failure dialog.
						if (cardResult.getString("massage") != null) {
							message = cardResult.getString("massage");
							Log.i("COIN_LOG", "message : " + message);

							if (tracker != null) {
								tracker.sendEvent("CleverStore", "PurchaseCard - OK", "PurchaseCard", 1L);
							}

							showSmsSuccessDialog(messageType);
						}
					} else if (cardResult.getInt("result") == 0) {
						Log.e("COIN_LOG", "Send Card Fail");
						Log.i("COIN_LOG", "result : " + cardResult.getInt("result"));
						if (cardResult.getString("massage") != null) {
							message = cardResult.getString("massage");
							Log.i("COIN_LOG", "message : " + message);

							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.xml.card_fail, null);

							Dialog dialog = new Dialog(CoinEnterActivity.this, R.style.Theme_Dialog_Translucent);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

							TextView text = (TextView) dialog.findViewById(R.id.tvMessageError);
							text.setText(message);

							Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
							okButton.setOnClickListener(new ConfirmDismissClickListener(CoinEnterActivity.this, dialog));

							dialog.setCancelable(true);
							dialog.show();

						}
					} else {
						Log.i("COIN_LOG", "result : " + cardResult.getInt("result"));
						Log.i("COIN_LOG", "error");

						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.xml.sms_fail, null);

						Dialog dialog = new Dialog(CoinEnterActivity.this, R.style.Theme_Dialog_Translucent);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

						Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
						okButton.setOnClickListener(new DismissDialogListener(CoinEnterActivity.this, dialog));

						dialog.setCancelable(true);
						dialog.show();

					}
				} catch (JSONException e) {

					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.xml.sms_fail, null);

					Dialog dialog = new Dialog(CoinEnterActivity.this, R.style.Theme_Dialog_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
					okButton.setOnClickListener(new DismissDialogListener(CoinEnterActivity.this, dialog));

					dialog.setCancelable(true);
					dialog.show();

					Log.i("COIN_LOG", "error : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * One poll of the server for the SMS transaction. Status 1 dismisses the progress dialog and
	 * shows success. A null reply, another status or a parse error waits 5000 ms and starts a new
	 * CheckSmsTask, chaining until success or cancellation.
	 */
	final class CheckSmsTask extends AsyncTask<Void, Void, Void> {

		String transactionId;

		public CheckSmsTask(String transactionId) {
			this.transactionId = transactionId;
			Log.i("COIN_LOG", "transaction_id : " + transactionId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("COIN_LOG", "Check SMS : -----> onPreExecute()");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("COIN_LOG", "Check SMS : -----> doInBackground()");
			api = new ApiClient();
			// The first poll uses the id given to the constructor; retries read fullTransactionId,
			// which holds the same value.
			checkSmsResult = api.getCheckSmsTask(transactionId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("COIN_LOG", "Check SMS : -----> onPostExecute()");
			if (checkSmsResult == null) {
				Log.e("COIN_LOG", "Checking SMS Fail : json == null");
				try {
					Thread.sleep(5 * 1000);
					// Each retry stores the new task in checkSmsTask, so the field always points
					// at the latest poll.
					checkSmsTask = new CheckSmsTask(fullTransactionId);
					checkSmsTask.execute();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (checkSmsResult.getInt("status") == 1) {
						Log.e("COIN_LOG", "Checking SMS : Success Send SMS");
						progressDialog.dismiss();

						if (tracker != null) {
							tracker.sendEvent("CleverStore", "PurchaseSMS - Success", "PurchaseSMS", 1L);
						}

						showSmsSuccessDialog(smsSuccessType);

					} else {
						Log.e("COIN_LOG", "Checking SMS Fail : status != 1");
						try {
							// Drops the old reference when that task still reports RUNNING, before
							// a new poll is created.
							if(checkSmsTask.getStatus() == AsyncTask.Status.RUNNING) {
								checkSmsTask.cancel(true);
								checkSmsTask = null;
							}
							Thread.sleep(5 * 1000);
							checkSmsTask = new CheckSmsTask(fullTransactionId);
							checkSmsTask.execute();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					Log.i("COIN_LOG", "Checking SMS Fail : " + e.getMessage());
					try {
						Thread.sleep(5 * 1000);
						checkSmsTask = new CheckSmsTask(fullTransactionId);
						checkSmsTask.execute();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Log.i("COIN_LOG", "error : " + e.getMessage());
				}
			}
		}
	}
}
