/*
 * Runs the Android screen for buying one app. onCreate reads the product extras and fills three
 * suggestion slots in each result panel from the first three HomeActivity.newestApps entries. It
 * builds a signature from the product id and an MD5 of the device id, asks the server for the
 * transaction status, and branches to the already-paid view, the coin path or the SMS path. The
 * screen's state is a set of LinearLayout panels toggled between VISIBLE and INVISIBLE. AsyncTask
 * subclasses pass server responses through activity fields: each task fills a field in
 * doInBackground and reads it in onPostExecute. Login state lives in the "session"
 * SharedPreferences under isLogin, isID and isUsername.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

/**
 * One onClick serves every view registered in onCreate and dispatches on the view id, so any new
 * clickable view needs both a setOnClickListener call there and a case in the switch.
 */
public class PurchaseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Per-message cost read from the "telmoney" key of the syntax response; it is shown in the SMS
	 * confirmation text and sent as a string in SendSmsTask's purchase request. It stays 0 until a
	 * syntax response arrives.
	 */
	private int telMoney;
	/**
	 * Filled from the syntax response's "amount" key alongside telMoney.
	 */
	private int telAmount;
	private TextView telNumberText;
	private JSONObject balanceJson;
	private TextView yourCoinText;
	private JSONObject moneyJson;
	private TextView appCoinText;
	private Button pushCoinButton;
	private TextView nameWait1Text;
	private TextView nameWait2Text;
	private TextView nameWait3Text;
	private TextView successText1;
	private TextView successText2;
	private TextView successText3;
	private TextView errorText1;
	private TextView errorText2;
	private TextView errorText3;
	private TextView proWait2Text;
	private ImageView waitImage1;
	private ImageView waitImage2;
	private ImageView waitImage3;
	private TextView proWait3Text;
	private Button buyButton;
	/**
	 * Product id from the "id" extra; it serves as the order id inside signature and as the first
	 * argument of the download URL.
	 */
	String productId;
	/**
	 * Read from the extra key spelled "cataglog"; the key must match what the starting activity
	 * puts, and the value becomes the tracker event category.
	 */
	private String catalog;
	/**
	 * Overwritten by every icon fetch, so after onCreate it holds the product's own icon, which is
	 * the last one loaded.
	 */
	private Bitmap iconBitmap;
	private TextView inputCoinText;
	private ImageView successImage1;
	private ImageView successImage2;
	private ImageView successImage3;
	private ImageView errorImage1;
	private ImageView iconImage;
	private TextView providerText;
	private ImageView errorImage2;
	private TextView priceText;
	private ImageView errorImage3;
	private TextView proWait1Text;
	private ImageView downloadButton;
	private TextView titleText;
	private Button homeButton;
	private TextView priceWaitText1;
	private TextView yourCoinInputText;
	private TextView appCoinInputText;
	private TextView resultText;
	private TextView priceWaitText2;
	private TextView priceWaitText3;
	private TextView registryText;
	private EditText confirmPasswordInput;
	private EditText passwordInput;
	private Button smsButton;
	private EditText userNameInput;
	private TextView noteText;
	/**
	 * Each JSONObject field below holds the most recent response of one request: a task writes it
	 * on its worker thread and reads it back in onPostExecute on the UI thread.
	 */
	private JSONObject smsJson;
	private TextView proErrorText1;
	private TextView proErrorText2;
	private JSONObject statusJson;
	private ProgressDialog downloadDialog;
	private JSONObject syntaxJson;
	private TextView proErrorText3;
	private String appName;
	private String providerName;
	private String priceValue;
	private String iconUrl;
	/**
	 * Both start as "" so the SMS confirmation text still builds before any syntax response has
	 * filled them.
	 */
	private String smsSyntax = "";
	private String telNumber = "";
	private TextView priceErrorText1;
	/**
	 * Remaining coin balance taken from BalanceTask's "balance" key; it stays 0 until that task
	 * succeeds and is quoted in the transfer messages.
	 */
	private int coinBalance;
	private AQuery aQuery;
	private TextView proSuccessText1;
	private TextView proSuccessText2;
	private TextView proSuccessText3;
	private Button enterCoinButton;
	private TextView priceSuccessText1;
	private TextView priceSuccessText2;
	private TextView priceSuccessText3;
	private TextView priceErrorText2;
	private TextView priceErrorText3;
	private TextView changeCoinText;
	private JSONObject accountJson;
	private boolean pollEnabled = true;
	/**
	 * The status poll currently in flight; StatusPollTask replaces it with a fresh instance on
	 * every retry.
	 */
	StatusPollTask pollTask;
	private JSONObject paymentJson;
	private JSONObject loginJson;
	private JSONObject transferJson;
	private TextView systemStore;
	/**
	 * Shared spinner. Every shown path that starts TransferTask or PaymentInfoTask creates and
	 * shows it first, and those tasks dismiss it, so it must be non-null before either task
	 * finishes.
	 */
	ProgressDialog progressDialog;
	private String userId;
	private Button cStoreButton;
	private TextView payCoinText;
	private String userName;
	/**
	 * Both go with signature into the transaction status request; password is refreshed from
	 * userNameInput's text before each request and paymentId is set to productId.
	 */
	private String password = "";
	private String paymentId = "";
	/**
	 * Built in onCreate as "<productId>.<md5(deviceId)>", for example product "42" and digest d
	 * gives "42.d". Every transaction request (status, balance, transfer, syntax) uses it, so it
	 * must exist before any of those tasks start.
	 */
	String signature;
	private LinearLayout payStoreLayout;
	
	/**
	 * Panels for the screen's states; each state handler shows one panel and sets the others it
	 * touches to INVISIBLE.
	 */
	LinearLayout errorLayout,payAllLayout,successLayout,waitLayout,changeCoinLayout,buyLayout,enterCoinLayout;

    /**
     * Wires the views, then does a blocking status check and picks the initial path. It requires
     * non-null intent extras and at least three entries in HomeActivity.newestApps, since index 2
     * is read unconditionally.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog2);
    	aQuery = new AQuery(this);
        // getExtras() returns null when the intent carries no extras, and the getString calls that
        // follow would then throw.
        Bundle extras = getIntent().getExtras();
        appName = extras.getString("name");
        providerName = extras.getString("provider");
        iconUrl = extras.getString("icon");
        priceValue = extras.getString("price");
        productId = extras.getString("id");
        catalog = extras.getString("cataglog");
        cStoreButton = (Button) findViewById(R.id.btCStore);
        cStoreButton.setOnClickListener(this);
        smsButton = (Button) findViewById(R.id.btSms);
        smsButton.setOnClickListener(this);
        homeButton = (Button) findViewById(R.id.backhome);
        homeButton.setOnClickListener(this);
        downloadButton = (ImageView) findViewById(R.id.btdownload);
        downloadButton.setOnClickListener(this);
        pushCoinButton = (Button) findViewById(R.id.btpusdcoin);
        pushCoinButton.setOnClickListener(this);
        enterCoinButton = (Button) findViewById(R.id.btEntercoi);
        enterCoinButton.setOnClickListener(this);
        buyButton = (Button) findViewById(R.id.btBuy);
        buyButton.setOnClickListener(this);
        registryText = (TextView) findViewById(R.id.tvregistry);
        registryText.setOnClickListener(this);
        systemStore = (TextView) findViewById(R.id.tvsystemstore);
        systemStore.setOnClickListener(this);
        inputCoinText = (TextView) findViewById(R.id.tvinputcoin);
        inputCoinText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        priceText = (TextView) findViewById(R.id.price);
        providerText = (TextView) findViewById(R.id.provider);
        yourCoinText = (TextView) findViewById(R.id.tvyourcoin);
        appCoinText = (TextView) findViewById(R.id.tvappcoin);
        yourCoinInputText = (TextView) findViewById(R.id.tvyourcoininput);
        appCoinInputText = (TextView) findViewById(R.id.tvappcoininput);
        resultText = (TextView) findViewById(R.id.tvresult);
        changeCoinText = (TextView) findViewById(R.id.tvchangecoin);
        titleText.setText(appName);
        // The raw price string gets " Coin" appended for display, so "10" shows as "10 Coin"; the
        // unchanged priceValue is what the requests send.
        priceText.setText(priceValue + " Coin" );
        providerText.setText(providerName);

        payCoinText = (TextView) findViewById(R.id.tvpaycoin);
        telNumberText = (TextView) findViewById(R.id.tvtelnumber);
        noteText = (TextView) findViewById(R.id.tvNote);
        nameWait1Text = (TextView) findViewById(R.id.tvnamewait1);
        // Slot n of the wait, success and error panels all show newestApps entry n, so the same
        // three suggestions appear whichever panel is visible.
        nameWait1Text.setText(HomeActivity.newestApps.get(0).name);
        nameWait2Text = (TextView) findViewById(R.id.tvnamewait2);
        nameWait2Text.setText(HomeActivity.newestApps.get(1).name);
        nameWait3Text = (TextView) findViewById(R.id.tvnamewait3);
        nameWait3Text.setText(HomeActivity.newestApps.get(2).name);
        successText1 = (TextView) findViewById(R.id.tvsusess1);
        successText1.setText(HomeActivity.newestApps.get(0).name);
        successText2 = (TextView) findViewById(R.id.tvsuscess2);
        successText2.setText(HomeActivity.newestApps.get(1).name);
        successText3 = (TextView) findViewById(R.id.tvsuscess3);
        successText3.setText(HomeActivity.newestApps.get(2).name);
        errorText1 = (TextView) findViewById(R.id.tverror1);
        errorText1.setText(HomeActivity.newestApps.get(0).name);
        errorText2 = (TextView) findViewById(R.id.tverror2);
        errorText2.setText(HomeActivity.newestApps.get(1).name);
        errorText3 = (TextView) findViewById(R.id.tverror3);
        errorText3.setText(HomeActivity.newestApps.get(2).name);
        proErrorText1 = (TextView) findViewById(R.id.tvproerror1);
        proErrorText1.setText(HomeActivity.newestApps.get(0).proMessage);
        proSuccessText1 = (TextView) findViewById(R.id.tvprosuscess1);
        proSuccessText1.setText(HomeActivity.newestApps.get(0).proMessage);
        proWait1Text = (TextView) findViewById(R.id.tvprowait1);
        proWait1Text.setText(HomeActivity.newestApps.get(0).proMessage);
        proErrorText2 = (TextView) findViewById(R.id.tvproerror2);
        proErrorText2.setText(HomeActivity.newestApps.get(1).proMessage);
        proSuccessText2 = (TextView) findViewById(R.id.tvprosuscess2);
        proSuccessText2.setText(HomeActivity.newestApps.get(1).proMessage);
        proWait2Text = (TextView) findViewById(R.id.tvprowait2);
        proWait2Text.setText(HomeActivity.newestApps.get(1).proMessage);
        proErrorText3 = (TextView) findViewById(R.id.tvproerror3);
        proErrorText3.setText(HomeActivity.newestApps.get(2).proMessage);
        proSuccessText3 = (TextView) findViewById(R.id.tvprosuscess3);
        proSuccessText3.setText(HomeActivity.newestApps.get(2).proMessage);
        priceErrorText1 = (TextView) findViewById(R.id.tvpriceerror1);
        priceErrorText1.setText(HomeActivity.newestApps.get(0).priceMessage);
        priceSuccessText1 = (TextView) findViewById(R.id.tvpricesuscess1);
        priceSuccessText1.setText(HomeActivity.newestApps.get(0).priceMessage);
        priceWaitText1 = (TextView) findViewById(R.id.tvpricewait1);
        priceWaitText1.setText(HomeActivity.newestApps.get(0).priceMessage);
        priceErrorText2 = (TextView) findViewById(R.id.tvpriceerror2);
        priceErrorText2.setText(HomeActivity.newestApps.get(1).priceMessage);
        priceSuccessText2 = (TextView) findViewById(R.id.tvpricesuscess2);
        priceSuccessText2.setText(HomeActivity.newestApps.get(1).priceMessage);
        priceWaitText2 = (TextView) findViewById(R.id.tvpricewait2);
        priceWaitText2.setText(HomeActivity.newestApps.get(1).priceMessage);
        priceErrorText3 = (TextView) findViewById(R.id.tvpriceerror3);
        priceErrorText3.setText(HomeActivity.newestApps.get(2).priceMessage);
        priceSuccessText3 = (TextView) findViewById(R.id.tvpricesuscess3);
        priceSuccessText3.setText(HomeActivity.newestApps.get(2).priceMessage);
        priceWaitText3 = (TextView) findViewById(R.id.tvpricewait3);
        priceWaitText3.setText(HomeActivity.newestApps.get(2).priceMessage);
        proWait3Text = (TextView) findViewById(R.id.tvprowait3);
        proWait3Text.setText(HomeActivity.newestApps.get(2).proMessage);
        waitImage1 = (ImageView) findViewById(R.id.imgwait1);
        waitImage1.setOnClickListener(this);
        waitImage2 = (ImageView) findViewById(R.id.imgwait2);
        waitImage2.setOnClickListener(this);
        waitImage3 = (ImageView) findViewById(R.id.imgwait3);
        waitImage3.setOnClickListener(this);
        errorImage1 = (ImageView) findViewById(R.id.imgerror1);
        errorImage1.setOnClickListener(this);
        errorImage2 = (ImageView) findViewById(R.id.imgerror2);
        errorImage2.setOnClickListener(this);
        errorImage3 = (ImageView) findViewById(R.id.imgerror3);
        errorImage3.setOnClickListener(this);
        successImage1 = (ImageView) findViewById(R.id.imgsusecc1);
        successImage1.setOnClickListener(this);
        successImage2 = (ImageView) findViewById(R.id.imgsusecc2);
        successImage2.setOnClickListener(this);
        successImage3 = (ImageView) findViewById(R.id.imgsuscess3);
        successImage3.setOnClickListener(this);
        // Each call fetches one bitmap and puts it on the matching image of all three panels.
        loadIcons(HomeActivity.newestApps.get(0).imageUrl, errorImage1, successImage1, waitImage1);
    	loadIcons(HomeActivity.newestApps.get(1).imageUrl, errorImage2, successImage2, waitImage2);
    	loadIcons(HomeActivity.newestApps.get(2).imageUrl, errorImage3, successImage3, waitImage3);
        iconImage = (ImageView) findViewById(R.id.icon);
        // Download image using an URL and set to an ImageView
    	String imageURL = iconUrl;
    	ImageView imgView = iconImage;
    	
    	// A null or unparseable string only logs here and leaves aURL null; the emptiness check
    	// below then skips the fetch for null and "".
    	URL aURL = null;
		try {
			aURL = new URL(imageURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// A null or empty icon URL leaves the view with the image from the layout.
		if(imageURL == null || imageURL.equalsIgnoreCase("") || imageURL == "") {
			
		}else {
            HttpURLConnection conn;
			try {
			    // The icon is fetched synchronously. BitmapFactory.decodeStream returns null for
			    // data it cannot decode, and setImageBitmap(null) then clears the view.
			    conn = (HttpURLConnection) aURL.openConnection();
			    conn.setDoInput(true);
			    conn.connect();
			    InputStream is = conn.getInputStream();
			    iconBitmap = BitmapFactory.decodeStream(is);
			    new BitmapDrawable(iconBitmap);
			    imgView.setImageBitmap(iconBitmap);
			    
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        payStoreLayout = (LinearLayout) findViewById(R.id.layotupaysctore);
        errorLayout = (LinearLayout) findViewById(R.id.layouterror);
        payAllLayout = (LinearLayout) findViewById(R.id.layoutpayall);
        successLayout = (LinearLayout) findViewById(R.id.layoutsuscessfull);
        waitLayout = (LinearLayout) findViewById(R.id.layoutwait);
        changeCoinLayout = (LinearLayout) findViewById(R.id.layoutchagecoin);
        buyLayout = (LinearLayout) findViewById(R.id.layoutbuy);
        enterCoinLayout = (LinearLayout) findViewById(R.id.layoutentercoin);
        confirmPasswordInput = (EditText) findViewById(R.id.edConfirmPass);
        passwordInput = (EditText) findViewById(R.id.edPassword);
        userNameInput = (EditText) findViewById(R.id.edUserName);
        // paymentId is reset and then set to productId, so the status request below carries the
        // same id as the signature's order part.
        password = "";
        paymentId = "";
        try {
        	password = userNameInput.getText().toString();
        	paymentId = productId ;
        } catch (Exception e) {
        }
        // The device id is hashed before being joined to the order id, and the server matches on
        // this exact string. Changing md5's output format would break every transaction lookup.
        String orderId = productId;
        String code = AppConfig.deviceId;
        signature = orderId + "." + md5(code);
        ApiClient api = new ApiClient();
		// Status 1 means already paid and shows the success panel with download. Status 2 means
		// unpaid: a logged-in user goes down the coin path and anyone else down the SMS path.
		// Statuses 0 and 5 show message dialogs, and any other code leaves the screen unchanged.
		paymentJson = api.buildTransactionStatusRequest(signature, password, paymentId);
		if(paymentJson != null) {
    		try {
				int statusCode = paymentJson.getInt("status");
				if(statusCode == 1) {
					Toast.makeText(PurchaseActivity.this, "App n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c thanh to\u00e1n", Toast.LENGTH_LONG).show();
					successLayout.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    inputCoinText.setVisibility(View.INVISIBLE);
                    homeButton.setVisibility(View.INVISIBLE);
                    waitLayout.setVisibility(View.INVISIBLE);
                    changeCoinLayout.setVisibility(View.INVISIBLE);
                    payAllLayout.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.INVISIBLE);
                    buyLayout.setVisibility(View.INVISIBLE);
                    enterCoinLayout.setVisibility(View.INVISIBLE);
				}else if (statusCode == 2) {
                    // Mode 0 is MODE_PRIVATE; the "session" file with keys isLogin, isID and
                    // isUsername is the login state shared by every branch in this class.
                    if(getSharedPreferences("session", 0).getBoolean("isLogin", false)){
                   	 	progressDialog = new ProgressDialog(this);
	            		progressDialog.setMessage("Loading...");
	            		progressDialog.show();
	            		// userId has to be assigned before execute() because PaymentInfoTask reads
	            		// it on its worker thread.
	            		userId = getSharedPreferences("session", 0).getString("isID", "");
                   	 	new PaymentInfoTask().execute();
                    }else {
                    	// Without a login only the SMS syntax is fetched; no spinner is shown on
                    	// this path.
                    	new SmsInfoTask().execute();
                    }
				} else if (statusCode == 0) {
					DialogHost dialogHost = new DialogHost(this);
					dialogHost.showMessage("l\u1ed7i d\u1eef li\u1ec7u");
				} else if (statusCode == 5) {
					DialogHost dialogHost = new DialogHost(this);
					dialogHost.showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
    }
    

	@Override
    public void onClick(View view) {
		// View ids not listed, and tvsystemstore, fall through to no action.
		switch (view.getId()) {
		case R.id.tvsystemstore:
			break;
		case R.id.backhome:
			finish();
			break;
		case R.id.btCStore:
			// A logged-in user gets an account check first (AccountCheckTask), which may lead to
			// the coin path; otherwise the login screen opens over this one.
			if (getSharedPreferences("session", 0).getBoolean("isLogin", false)) {
				new AccountCheckTask().execute();
			} else {
				Intent loginIntent = new Intent(PurchaseActivity.this, LoginActivity.class);
                startActivity(loginIntent);
			}
			break;
		case R.id.tvregistry:
			Intent registerIntent = new Intent(PurchaseActivity.this, RegisterActivity.class);
            startActivity(registerIntent);
			break;
		case R.id.imgwait1:
			// Each suggestion image opens AppDetailActivity for the matching newestApps entry
			// under the "Id" extra and then finishes this screen. The same pattern repeats for
			// every wait, success and error slot, with the index matching the slot number.
			Bundle app1 = new Bundle();
	        app1.putString("Id", HomeActivity.newestApps.get(0).id);
	        Intent appDetail1 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetail1.putExtras(app1);
	        startActivity(appDetail1);
	        PurchaseActivity.this.finish();
			break;
		case R.id.imgwait2:
			Bundle app2 = new Bundle();
	        app2.putString("Id", HomeActivity.newestApps.get(1).id);
	        Intent appDetail2 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetail2.putExtras(app2);
	        startActivity(appDetail2);
	        PurchaseActivity.this.finish();
			break;
		case R.id.imgwait3:
			Bundle app = new Bundle();
	        app.putString("Id", HomeActivity.newestApps.get(2).id);
	        Intent appDetail = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetail.putExtras(app);
	        startActivity(appDetail);
	        PurchaseActivity.this.finish();
			break;
		case R.id.tvinputcoin:
			// A logged-in user moves the coinBalance remainder straight away through TransferTask.
			// Otherwise the change-coin panel appears so the user can log in or register first,
			// and the message quotes the same balance.
			if (getSharedPreferences("session", 0).getBoolean("isLogin", false)) {
					progressDialog = new ProgressDialog(this);
	           		progressDialog.setMessage("\u0111ang chuy\u1ec3n " + coinBalance+ " Coin t\u00e0i kho\u1ea3n....");
	           		progressDialog.show();
	           		userId = getSharedPreferences("session", 0).getString("isID", "");
	           		userName = getSharedPreferences("session", 0).getString("isUsername", "");
	           		new TransferTask().execute();
			} else {
				changeCoinLayout.setVisibility(View.VISIBLE);
				homeButton.setVisibility(View.INVISIBLE);
				changeCoinText.setText("s\u1ed1 ti\u1ec1n chuy\u1ec3n l\u00e0 " + coinBalance+ " Coin");
			
				downloadButton.setVisibility(View.INVISIBLE);
				waitLayout.setVisibility(View.INVISIBLE);
				successLayout.setVisibility(View.INVISIBLE);
				payAllLayout.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.INVISIBLE);
				buyLayout.setVisibility(View.INVISIBLE);
				enterCoinLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.imgsusecc1:
			Bundle appSuscess1 = new Bundle();
	        appSuscess1.putString("Id", HomeActivity.newestApps.get(0).id);
	        Intent appDetailSuscess1 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetailSuscess1.putExtras(appSuscess1);
	        startActivity(appDetailSuscess1);
	        PurchaseActivity.this.finish();
			break;
		case R.id.imgsusecc2:
			Bundle appSuscess2 = new Bundle();
	        appSuscess2.putString("Id", HomeActivity.newestApps.get(1).id);
	        Intent appDetailSuscess2 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetailSuscess2.putExtras(appSuscess2);
	        startActivity(appDetailSuscess2);
	        PurchaseActivity.this.finish();
			break;
		case R.id.imgsuscess3:
			Bundle appSuscess3 = new Bundle();
	        appSuscess3.putString("Id", HomeActivity.newestApps.get(2).id);
	        Intent appDetailSuscess3 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetailSuscess3.putExtras(appSuscess3);
	        startActivity(appDetailSuscess3);
	        PurchaseActivity.this.finish();
			break;
		case R.id.imgerror1:
			Bundle appError1 = new Bundle();
	        appError1.putString("Id", HomeActivity.newestApps.get(0).id);
	        Intent appDetailError1 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetailError1.putExtras(appError1);
	        startActivity(appDetailError1);
	        PurchaseActivity.this.finish();
			break;
		case R.id.imgerror2:
			Bundle appError2 = new Bundle();
	        appError2.putString("Id", HomeActivity.newestApps.get(1).id);
	        Intent appDetailError2 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetailError2.putExtras(appError2);
	        startActivity(appDetailError2);
	        PurchaseActivity.this.finish();
			break;
		case R.id.imgerror3:
			Bundle appError3 = new Bundle();
	        appError3.putString("Id", HomeActivity.newestApps.get(2).id);
	        Intent appDetailError3 = new Intent(PurchaseActivity.this, AppDetailActivity.class);
	        appDetailError3.putExtras(appError3);
	        startActivity(appDetailError3);
	        PurchaseActivity.this.finish();
			break;
		case R.id.btpusdcoin:
			// A logged-in user transfers at once. A logged-out user must type matching password
			// and confirmation; the login request sends the MD5 of the password, and only result 1
			// stores the session and starts the transfer.
			if (getSharedPreferences("session", 0).getBoolean("isLogin", false)) {
				progressDialog = new ProgressDialog(this);
           		progressDialog.setMessage("\u0111ang chuy\u1ec3n ti\u1ec1n v\u00e0o t\u00e0i kho\u1ea3n....");
           		progressDialog.show();
           		userId = getSharedPreferences("session", 0).getString("isID", "");
           		userName = getSharedPreferences("session", 0).getString("isUsername", "");
				new TransferTask().execute();
			} else {
				// A mismatch returns before any spinner is created, so there is nothing to dismiss
				// on that branch.
				if(confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())){
					progressDialog = new ProgressDialog(this);
	           		progressDialog.setMessage("\u0111ang chuy\u1ec3n ti\u1ec1n v\u00e0o t\u00e0i kho\u1ea3n....");
	           		progressDialog.show();
					ApiClient api = new ApiClient();
					// The login request runs synchronously inside the click handler, while the
					// spinner shown just above stays on screen.
					loginJson = api.buildLoginRequest(userNameInput.getText().toString(), md5(passwordInput.getText().toString()));
					if (loginJson != null) {
		            	try {
		            		int loginResult = loginJson.getInt("result");
		            		if ( loginResult == 1) {
		            			JSONObject user = loginJson.getJSONObject("user");
		            			userId = user.getString("id");
		            			userName = user.getString("name");
		            			// The username, isLogin and isID are committed before TransferTask
		            			// starts, so later clicks in this screen take the logged-in
		            			// branches.
		            			getSharedPreferences("session", 0).edit().putString("isUsername", userName).commit();
		            			getSharedPreferences("session",0).edit().putBoolean("isLogin", true).commit();
		            			getSharedPreferences("session", 0).edit().putString("isID", userId).commit();
		            			new TransferTask().execute();
		            		} else {
		            			progressDialog.dismiss();
		            			DialogHost dialogHost = new DialogHost(this);
        			 			dialogHost.showMessage("B\u1ea1n \u0111\u00e3 nh\u1eadp userName ho\u1eb7c password sai y\u00eau c\u1ea7u nh\u1eadp l\u1ea1i!");
		            		}
		            		
		            	} catch (JSONException e) {
		        			e.printStackTrace();
		        		}
				}else {
					// A null login response, as with a failed result, dismisses the spinner before
					// showing the message dialog.
					progressDialog.dismiss();
        			DialogHost dialogHost = new DialogHost(this);
        			 dialogHost.showMessage("B\u1ea1n \u0111\u00e3 nh\u1eadp sai username hay password y\u00eau c\u1ea7u nh\u1eadp l\u1ea1i");
				}
			}else {
				DialogHost dialogHost = new DialogHost(this);
				dialogHost.showMessage("B\u1ea1n \u0111\u00e3 nh\u1eadp Confirm sai password y\u00eau c\u1ea7u nh\u1eadp l\u1ea1i password");
			}
			}
			break;
		case R.id.btBuy:
			// Buying asks for confirmation first; BuyConfirmClickListener handles OK and
			// DismissListener2 handles Cancel.
			AlertDialog.Builder alertBuy = new AlertDialog.Builder(this);
		    alertBuy.setMessage("B\u1ea1n c\u00f3 th\u1ef1c s\u1ef1 mu\u1ed1n mua app n\u00e0y kh\u00f4ng?");
	    	alertBuy.setPositiveButton("OK", new BuyConfirmClickListener(this));
	        alertBuy.setNegativeButton("Cancel", new DismissListener2(this));
	        alertBuy.show();
			break;
		case R.id.btEntercoi:
			Intent coin = new Intent(PurchaseActivity.this, CoinEnterActivity.class);
            startActivity(coin);
			break;
		case R.id.btSms:
			// The prompt quotes telNumber and telMoney from the last syntax response; before one
			// arrives they read "" and 0.
			String smsInfo = "B\u1ea1n c\u00f3 mu\u1ed1n g\u1eedi tin nh\u1eafn t\u1edbi \u0111\u1ea7u s\u1ed1 " + telNumber + " v\u1edbi chi ph\u00ed l\u00e0 " + telMoney + " \u0111\u1ed3ng. B\u1ea1n c\u00f3 ti\u1ebfp t\u1ee5c kh\u00f4ng?";
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
           	alert.setMessage(smsInfo);
           	alert.setPositiveButton("OK", new SmsConfirmClickListener(this));
           	alert.setNegativeButton("Cancel", new DetailLaunchClickListener(this));
           	alert.show();
			break;
		case R.id.btdownload:
			// The click event is sent whenever a tracker is present, before the download starts,
			// so a click counts even if the download later fails.
			if (tracker != null) {
				tracker.sendEvent(catalog, appName + " click", productId, 1l);
			}
			// A logged-out user leaves this as "", and the URL is then built with an empty user
			// part.
			String user = "";
			try {
				user = getSharedPreferences("session", 0).getString("isUsername", "");
			} catch (Exception e) {
			}
			
			String downloadSignature = "";
			try {
				String code = AppConfig.deviceId;
				// Built the same way as signature in onCreate; if hashing throws, the URL carries
				// an empty signature.
				downloadSignature = productId + "." + md5(code);
			} catch (Exception e) {
			}
			// The arguments go to the format in the order productId, signature, user, so the
			// placeholders in AppConfig.downloadUrlFormat() must follow that order.
			String download = String.format(AppConfig.downloadUrlFormat(), productId, downloadSignature, user);

			DownloadTask task = new DownloadTask();
			task.execute(download);
			break;
		default:
			break;
		}
		
	}
    
    /**
     * Fetches one bitmap synchronously and assigns it to three image views; a null or empty uri
     * leaves all three unchanged, and a failed fetch only logs.
     */
    private void loadIcons(String uri, ImageView errorImg, ImageView successImg, ImageView waitImg) {
        URL aURL = null;
		try {
			aURL = new URL(uri);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		if(uri == null || uri.equalsIgnoreCase("") || uri == "") {
			
		}else {
        
            HttpURLConnection conn;
			try {
			    conn = (HttpURLConnection) aURL.openConnection();
			    conn.setDoInput(true);
			    conn.connect();
			    InputStream is = conn.getInputStream();
			    iconBitmap = BitmapFactory.decodeStream(is);
			    new BitmapDrawable(iconBitmap);
			    errorImg.setImageBitmap(iconBitmap);
			    successImg.setImageBitmap(iconBitmap);
			    waitImg.setImageBitmap(iconBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Only id 0, the download progress dialog, is known here; any other id returns null. The
     * dialog is horizontal and not cancelable, and the null number format hides the count label so
     * only the percent bar shows. setProgressNumberFormat needs API 11, which is why NewApi is
     * suppressed.
     */
    @Override
    @SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 0:
            {
            	downloadDialog = new ProgressDialog(this);
            	downloadDialog.setMessage("Downloading file..");
            	downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            	downloadDialog.setCancelable(false);
            	downloadDialog.setProgressNumberFormat(null);
            	downloadDialog.show();
                return downloadDialog;
            }
            
            default:
               return null;
        }
    }
	
	/**
	 * onPreExecute shows dialog 0, doInBackground streams the APK to disk while publishing percent
	 * values, and onPostExecute dismisses the dialog and hands the file to the package installer.
	 */
	final class DownloadTask extends AsyncTask<String, String, String> {
        
		private File apkFile;
		
		@SuppressLint("SdCardPath")
		@Override
        protected String doInBackground(String... download) {
        	try {
        		// resolveApkFile throws IOException for an app name that would land outside the
        		// download directory; the catch below then marks the download as failed.
        		apkFile = resolveApkFile(appName);
        		URL url = new URL(download[0]);
        		// This first connection supplies only the content length; the bytes are read
        		// through the separate stream that url.openStream() opens.
        		URLConnection connection = url.openConnection();
        		connection.connect();
        		int fileLength = connection.getContentLength();
        		
        		InputStream input = new BufferedInputStream(url.openStream());
        		OutputStream output = new FileOutputStream(apkFile);
        		
        		byte data[] = new byte[1024];
        		long total = 0;
        		int count;
        		while ((count = input.read(data)) != -1) {
        			total += count;
        			// The percent is total*100/fileLength, computed in long because total is long,
        			// so 512000 of 1024000 bytes gives 50. A zero content length throws
        			// ArithmeticException, which the catch treats as a failed download.
        			publishProgress("" + (int)((total * 100) / fileLength));
        			output.write(data, 0, count);
        		}
        		output.flush();
        		output.close();
        		input.close();
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        		apkFile = null; // the download failed: no installer
        	}
        	return null;
        }
        
        @Override
        protected void onProgressUpdate(String... progress) {
        	// set progress percentage
        	downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }
        
        @Override
        protected void onPostExecute(String result) {
        	// The dialog is dismissed first so it closes on both success and failure.
        	dismissDialog(0);
        	
        	// The download event is tracked before the failure check, so failed attempts are
        	// counted too.
        	if (tracker != null) {
        		tracker.sendEvent(catalog, appName + " download", productId, 1l);
        	}
        	
        	if (apkFile == null) {
        		return;
        	}
        	
        	// ACTION_VIEW with the APK MIME type asks the system package installer to open the
        	// saved file; FLAG_ACTIVITY_NEW_TASK starts it as its own task.
        	Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        	promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PurchaseActivity.this.startActivity(promptInstall);
        }
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	showDialog(0);
        }
    }
	
	/**
	 * Sends a purchase request with the session id and username, the device id, product and price.
	 * Status 1 shows the success panel; 0, 2, 3, 4 and 5 each show their own dialog, with 2 using
	 * the locked-account dialog.
	 */
	public final class StatusTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
			statusJson = api.buildUserPurchaseRequest(getSharedPreferences("session", 0).getString("isID", ""), getSharedPreferences("session", 0).getString("isUsername", ""), AppConfig.deviceId, productId, priceValue);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (statusJson != null) {
         		try {
         			int statusCode = statusJson.getInt("status");
         			if(statusCode == 1) {
         				 successLayout.setVisibility(View.VISIBLE);
         				 downloadButton.setVisibility(View.VISIBLE);
                         inputCoinText.setVisibility(View.INVISIBLE);
                         homeButton.setVisibility(View.INVISIBLE);
                         waitLayout.setVisibility(View.INVISIBLE);
                         changeCoinLayout.setVisibility(View.INVISIBLE);
                         payAllLayout.setVisibility(View.INVISIBLE);
                         errorLayout.setVisibility(View.INVISIBLE);
                         buyLayout.setVisibility(View.INVISIBLE);
                         enterCoinLayout.setVisibility(View.INVISIBLE);
         			} else if (statusCode == 0) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("l\u1ed7i d\u1eef li\u1ec7u");
         			} else if (statusCode == 2) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showLockedAccount();
         			} else if (statusCode == 3) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("T\u00e0i kho\u1ea3n kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 mua app");
         			} else if (statusCode == 4) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("qu\u00e1 tr\u00ecnh mua app th\u1ea5t b\u1ea1i h\u00e3y th\u1eed l\u1ea1i");
         			} else if (statusCode == 5) {
						DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
						dialogHost.showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
         			}
         			

         		} catch (JSONException e) {
         			e.printStackTrace();
         		}
         	}
		}
	}
	
	/**
	 * Checks the session user's account. Here status 1 shows the locked-account dialog and 2 means
	 * the account is usable; the codes differ from StatusTask, where 2 is the locked case.
	 */
	public final class AccountCheckTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
				accountJson = api.buildUserIdRequest(getSharedPreferences("session", 0).getString("isID", ""));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (accountJson != null) {
         		try {
         			int statusCode = accountJson.getInt("status");
         			if(statusCode == 1) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showLockedAccount();
         			} else if (statusCode == 0) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("l\u1ed7i d\u1eef li\u1ec7u");
         			} else if (statusCode == 2) {
         				Toast.makeText(PurchaseActivity.this, "acount van hoat dong", Toast.LENGTH_LONG).show();
         				// For an active account the transaction status is checked again
         				// synchronously, with password refreshed from userNameInput. Paid (1)
         				// shows the success panel and unpaid (2) loads the coin figures through
         				// MoneyInfoTask.
         				password = "";
                		try {
                			password = userNameInput.getText().toString();
                		} catch (Exception e) {
                		}
                		ApiClient api = new ApiClient();
                		paymentJson = api.buildTransactionStatusRequest(signature, password, paymentId);
                		
                		if(paymentJson != null) {
                			try {
    							int statusCode2 = paymentJson.getInt("status");
    							if(statusCode2 == 1) {
    								Toast.makeText(PurchaseActivity.this, "App n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c thanh to\u00e1n", Toast.LENGTH_LONG).show();
    								successLayout.setVisibility(View.VISIBLE);
                                    downloadButton.setVisibility(View.VISIBLE);
                                    inputCoinText.setVisibility(View.INVISIBLE);
                                    homeButton.setVisibility(View.INVISIBLE);
                                    waitLayout.setVisibility(View.INVISIBLE);
                                    changeCoinLayout.setVisibility(View.INVISIBLE);
                                    payAllLayout.setVisibility(View.INVISIBLE);
                                    errorLayout.setVisibility(View.INVISIBLE);
                                    buyLayout.setVisibility(View.INVISIBLE);
                                    enterCoinLayout.setVisibility(View.INVISIBLE);
    							} else if (statusCode2 == 2) {
    								new MoneyInfoTask().execute();
    							}
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
                		}
         			} 
         			else if (statusCode == 5) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
         			}
         			

         		} catch (JSONException e) {
         			e.printStackTrace();
         		}
         	}
		}
	}
	
	/**
	 * Looks up the transaction by signature after polling reports it paid.
	 */
	public final class BalanceTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
				balanceJson = api.buildTransactionIdRequest(signature);   
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (balanceJson != null) {
         		try {
         			int statusCode = balanceJson.getInt("status");
         		
         			// balance is read before the status branch, so a response without an int
         			// "balance" throws JSONException and updates nothing, even when its status is
         			// valid.
         			coinBalance = balanceJson.getInt("balance");
         			// Status 1 or 2 shows the success panel. Unlike the other success branches, it
         			// leaves inputCoinText visible, now showing the remaining balance and inviting
         			// the user to move it to their account.
         			if (statusCode == 2 || statusCode == 1) {
                            successLayout.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.VISIBLE);
                            inputCoinText.setText("S\u1ed1 ti\u1ec1n c\u00f2n l\u1ea1i c\u1ee7a b\u1ea1n l\u00e0" + coinBalance + "Coin.B\u1ea5m v\u00e0o \u0111\u00e2y \u0111\u1ec3 chuy\u1ec3n v\u00e0o t\u00e0i kho\u1ea3n");
                            waitLayout.setVisibility(View.INVISIBLE);
                            changeCoinLayout.setVisibility(View.INVISIBLE);
                            payAllLayout.setVisibility(View.INVISIBLE);
                            errorLayout.setVisibility(View.INVISIBLE);
                            buyLayout.setVisibility(View.INVISIBLE);
                            enterCoinLayout.setVisibility(View.INVISIBLE);
         			} else if (statusCode == 0) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("l\u1ed7i d\u1eef li\u1ec7u");
         			} else {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
        				
         			}
         			

         		} catch (JSONException e) {
         			e.printStackTrace();
         		}
         	}
		}
	}
	/**
	 * Registers the SMS purchase with the server. The first argument is "1", as in the syntax
	 * requests, and telMoney is sent as a decimal string. Only status 1 sends the SMS and starts
	 * polling; 2, 4 and 5 show dialogs.
	 */
	public final class SendSmsTask extends AsyncTask<Void, Void, Void> {
		PurchaseActivity activity = PurchaseActivity.this;
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
			smsJson = api.buildPurchaseRequest("1", getSharedPreferences("session", 0).getString("isID", ""), getSharedPreferences("session", 0).getString("isUsername", ""),  AppConfig.deviceId, productId, priceValue, "" + telMoney);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			 
			if (smsJson != null) {
         		try {
         			
         			int statusCode = smsJson.getInt("status");
         			if(statusCode == 1) {
         				SmsManager sms = SmsManager.getDefault();
    		    		
    		    		// The two broadcasts differ by action ("SMS_SENT", "SMS_DELIVERED"), so
    		    		// they stay distinct PendingIntents even though both use request code 0
    		    		// and flags 0.
    		    		PendingIntent sentIntent = PendingIntent.getBroadcast(PurchaseActivity.this, 0, new Intent("SMS_SENT"), 0);
    		    		PendingIntent deliveryIntent = PendingIntent.getBroadcast(PurchaseActivity.this, 0, new Intent("SMS_DELIVERED"), 0);
    		    		// The message goes to telNumber with smsSyntax as its body, both taken
    		    		// from the last syntax response.
    		    		sms.sendTextMessage(telNumber, null, smsSyntax, sentIntent, deliveryIntent);
         				// Polling starts right after the send, so the first status check may come
         				// before the server has seen the SMS; StatusPollTask retries until the
         				// status becomes 1.
         				pollTask = new StatusPollTask();
         				pollTask.execute();
         				// The Handler is created in onPostExecute, on the UI thread, so
         				// SmsTimeoutRunnable runs on the main looper after 30000 ms (30 s) and
         				// receives this task instance.
         				new Handler().postDelayed(new SmsTimeoutRunnable(this), 30000);
         			} else if (statusCode == 2) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showLockedAccount();
         			} else if (statusCode == 4) {
						DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
						dialogHost.showMessage("l\u1ed7i d\u1eef li\u1ec7u");
         			} else if (statusCode == 5) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("kh\u00f4ng t\u00ecm th\u1ea5y \u0111\u1ea7u s\u1ed1");
         			}

         		} catch (JSONException e) {
         			e.printStackTrace();
         		}
         	}
		}
	}
	
	/**
	 * Runs two requests one after the other on the worker thread: the coin figures for userId and
	 * price, and the SMS syntax for this transaction. onPostExecute reads the syntax first, and
	 * the coin result is only used when the syntax status is 1.
	 */
	final class PaymentInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
				moneyJson = api.buildMoneyAppRequest(userId, priceValue);
				ApiClient syntaxApi = new ApiClient();
				syntaxJson = syntaxApi.buildTransactionRequest("1", "", signature, priceValue, productId);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (syntaxJson != null) {
				try {
					int statusSyntaxCode = syntaxJson.getInt("status");
					// The syntax fields are read before the status test, so a missing "syntax",
					// "telnumber", "telmoney" or "amount" key throws and skips every view change
					// below.
					syntaxJson.getString("msg");
					smsSyntax = syntaxJson.getString("syntax");
					telNumber = syntaxJson.getString("telnumber");
					telMoney = syntaxJson.getInt("telmoney");
					telAmount = syntaxJson.getInt("amount");
					if (statusSyntaxCode == 1) {
						if (moneyJson != null) {
							try {
								int statusCode = moneyJson.getInt("status");
								moneyJson.getInt("user_id");
								int moneyApp = moneyJson.getInt("money_app");
								int amount = moneyJson.getInt("amount");
								moneyJson.getString("msg");
								
								// money_app is shown as the app's cost and amount as the user's
								// coins. resultText shows their difference: the subtraction
								// happens before the string concatenation, so amount 50 and
								// money_app 30 give "20Coin".
								appCoinText.setText(moneyApp + "Coin");
								yourCoinText.setText(amount + "Coin");
								resultText.setText(amount - moneyApp + "Coin");
								// Status 1 means enough coins and shows the buy panel. Status 2
								// shows the SMS pay-all panel with the note, registry and
								// system-store texts hidden. Statuses 0 and 5 show dialogs.
								if (statusCode == 1) {
									buyLayout.setVisibility(View.VISIBLE);
									homeButton.setVisibility(View.VISIBLE);
									downloadButton.setVisibility(View.INVISIBLE);
									payAllLayout.setVisibility(View.INVISIBLE);
									errorLayout.setVisibility(View.INVISIBLE);
									changeCoinLayout.setVisibility(View.INVISIBLE);
									waitLayout.setVisibility(View.INVISIBLE);
									successLayout.setVisibility(View.INVISIBLE);
									enterCoinLayout.setVisibility(View.INVISIBLE);
								} else if (statusCode == 2) {
									payAllLayout.setVisibility(View.VISIBLE);
									noteText.setVisibility(View.INVISIBLE);
									registryText.setVisibility(View.INVISIBLE);
									systemStore.setVisibility(View.INVISIBLE);
									payCoinText.setText("s\u1ed1 ti\u1ec1n b\u1ea1n ph\u1ea3i tr\u1ea3 cho nh\u00e0 m\u1ea1ng l\u00e0 " + telMoney + " cho m\u1ed9t tin nh\u1eafn");
									telNumberText.setText("\u0110\u1ea7u s\u1ed1 nh\u1eafn tin l\u00e0 " + telNumber);
									homeButton.setVisibility(View.INVISIBLE);
									downloadButton.setVisibility(View.INVISIBLE);
									errorLayout.setVisibility(View.INVISIBLE);
									changeCoinLayout.setVisibility(View.INVISIBLE);
									waitLayout.setVisibility(View.INVISIBLE);
									successLayout.setVisibility(View.INVISIBLE);
									buyLayout.setVisibility(View.INVISIBLE);
									enterCoinLayout.setVisibility(View.INVISIBLE);
								} else if (statusCode == 0) {
									DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
									dialogHost.showMessage("l\u1ed7i d\u1eef li\u1ec7u");
								} else if (statusCode == 5) {
									DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
									dialogHost.showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The spinner is dismissed and the method returns whether or not the
							// coin response parsed.
							progressDialog.dismiss();
							return;
						}
						// Reached when the coin response is null; only the spinner is closed.
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// No syntax response means no SMS number can be offered, so the spinner closes and
				// the ASCII message dialog appears.
				progressDialog.dismiss();
				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
				dialogHost.showMessage("Khong xac dinh duoc dau so");
			}
		}
	}
	
 	/**
 	 * Logged-out variant of PaymentInfoTask: it fetches only the SMS syntax. It shows the pay-all
 	 * panel whenever every field parses, since the status value is read but not tested.
 	 */
 	final class SmsInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
				
			syntaxJson = api.buildTransactionRequest("1", "", signature, priceValue, productId);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			
				if (syntaxJson != null) {
					try {
						syntaxJson.getInt("status");
						syntaxJson.getString("msg");
						smsSyntax = syntaxJson.getString("syntax");
						telNumber = syntaxJson.getString("telnumber");
						telMoney = syntaxJson.getInt("telmoney");
						telAmount = syntaxJson.getInt("amount");
						
						payAllLayout.setVisibility(View.VISIBLE);
                        payCoinText.setText("s\u1ed1 ti\u1ec1n b\u1ea1n ph\u1ea3i tr\u1ea3 cho nh\u00e0 m\u1ea1ng l\u00e0 " + telMoney + " cho m\u1ed9t tin nh\u1eafn");
                        telNumberText.setText("\u0110\u1ea7u s\u1ed1 nh\u1eafn tin l\u00e0 " + telNumber);
                        homeButton.setVisibility(View.INVISIBLE);
                        downloadButton.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.INVISIBLE);
                        changeCoinLayout.setVisibility(View.INVISIBLE);
                        waitLayout.setVisibility(View.INVISIBLE);
                        successLayout.setVisibility(View.INVISIBLE);
                        buyLayout.setVisibility(View.INVISIBLE);
                        enterCoinLayout.setVisibility(View.INVISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
					dialogHost.showMessage("Khong xac dinh duoc dau so");
				}
			
		}
	}
 	
 	/**
 	 * One round of the payment poll. Status 1 hands over to BalanceTask. Any other status, or a
 	 * null response, waits 5000 ms and starts a fresh round. In this class the chain ends only on
 	 * status 1 or when a response has no int "status", which throws JSONException and is logged
 	 * without a restart.
 	 */
 	final class StatusPollTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// password is refreshed from userNameInput on every round, so a change typed into that
			// field during polling reaches the next request.
			password = "";
    		try {
    			password = userNameInput.getText().toString();
    		} catch (Exception e) {
    		}
			ApiClient api = new ApiClient();
			paymentJson = api.buildTransactionStatusRequest(signature, password, paymentId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (paymentJson != null) {
        		try {
        			int statusCode = paymentJson.getInt("status");
        			if (statusCode == 1) {
        				BalanceTask b = new BalanceTask();
        				b.execute();
            		} else {
            			try {
    						// pollTask is this instance, which has already finished its background
    						// work, so cancelling it changes nothing. The Thread.sleep runs inside
    						// onPostExecute, which is on the UI thread.
    						pollTask.cancel(true);
    						Thread.sleep(5000);
    						pollTask = new StatusPollTask();
    	        			pollTask.execute();
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
            		}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	} else {
        		try {
    				Thread.sleep(5000);
    				pollTask = new StatusPollTask();
    				pollTask.execute();
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
        	}
			
			super.onPostExecute(result);
		}
	}
 	
 	/**
 	 * Fetches the coin figures for the session user and fills the input panel's labels. Status 1
 	 * shows the buy panel, 2 shows the enter-coin panel with the home button, and 0 and 5 show
 	 * dialogs.
 	 */
 	final class MoneyInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
				moneyJson = api.buildMoneyAppRequest(getSharedPreferences("session", 0).getString("isID", ""), priceValue);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			
				if (moneyJson != null) {
					try {
						int statusCode = moneyJson.getInt("status");
						moneyJson.getInt("user_id");
						int moneyApp = moneyJson.getInt("money_app");
						int amount = moneyJson.getInt("amount");
						moneyJson.getString("msg");
						
						appCoinInputText.setText(moneyApp + "Coin");
						yourCoinInputText.setText(amount + "Coin");
						if(statusCode == 1) {
							buyLayout.setVisibility(View.VISIBLE);
							homeButton.setVisibility(View.VISIBLE);
							downloadButton.setVisibility(View.INVISIBLE);
							payAllLayout.setVisibility(View.INVISIBLE);
	        				errorLayout.setVisibility(View.INVISIBLE);
	        				changeCoinLayout.setVisibility(View.INVISIBLE);
	        				waitLayout.setVisibility(View.INVISIBLE);
	        				successLayout.setVisibility(View.INVISIBLE);
	        				enterCoinLayout.setVisibility(View.INVISIBLE);
		        		} else if (statusCode == 2) {
		        			enterCoinLayout.setVisibility(View.VISIBLE);
		                    homeButton.setVisibility(View.VISIBLE);
		                    downloadButton.setVisibility(View.INVISIBLE);
		                    payAllLayout.setVisibility(View.INVISIBLE);
	        				errorLayout.setVisibility(View.INVISIBLE);
	        				changeCoinLayout.setVisibility(View.INVISIBLE);
	        				waitLayout.setVisibility(View.INVISIBLE);
	        				successLayout.setVisibility(View.INVISIBLE);
	        				buyLayout.setVisibility(View.INVISIBLE);
		        		} else if (statusCode == 0) {
		        			DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
	    					dialogHost.showMessage("l\u1ed7i d\u1eef li\u1ec7u");
		        		} else if (statusCode == 5) {
		        			DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
	    					dialogHost.showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
		        		}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}
	}
 	
 	/**
 	 * Moves the transaction's balance to the account given by userId and userName, both of which
 	 * the caller sets before execute(). The spinner is dismissed on every path that reaches
 	 * onPostExecute. Status 1 shows a success dialog and the success panel; 2 to 5 show dialogs,
 	 * with 3 and 4 sharing the same text.
 	 */
 	public final class TransferTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
				ApiClient api = new ApiClient();
			transferJson = api.buildTransactionUserRequest(signature, userId, userName);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (transferJson != null) {
				progressDialog.dismiss();
         		try {
         			int statusCode = transferJson.getInt("status");
         			if(statusCode == 1) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("B\u1ea1n \u0111\u00e3 chuy\u1ec3n th\u00e0nh c\u00f4ng");
    					successLayout.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        inputCoinText.setVisibility(View.INVISIBLE);
                        homeButton.setVisibility(View.INVISIBLE);
                        waitLayout.setVisibility(View.INVISIBLE);
                        changeCoinLayout.setVisibility(View.INVISIBLE);
                        payAllLayout.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.INVISIBLE);
                        buyLayout.setVisibility(View.INVISIBLE);
                        enterCoinLayout.setVisibility(View.INVISIBLE);
         			} else if (statusCode == 2) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("Giao d\u1ecbch kh\u00f4ng t\u1ed3n t\u1ea1i");
         			} else if (statusCode == 3) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("Y\u00eau c\u1ea7u kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ea5p nh\u1eadn");
         			} else if (statusCode == 4) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("Y\u00eau c\u1ea7u kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ea5p nh\u1eadn");
         			} else if (statusCode == 5) {
         				DialogHost dialogHost = new DialogHost(PurchaseActivity.this);
    					dialogHost.showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
         			}
         			

         		} catch (JSONException e) {
         			e.printStackTrace();
         		}
         	}else {
            	progressDialog.dismiss();
            }
		}
	}

 	
	/**
	 * Canonicalizes both the directory and the candidate "<name>.apk", then requires the candidate
	 * path to start with the directory path plus a separator. A name such as "../x" resolves
	 * outside and throws IOException, while "Game" yields "<dir>/Game.apk". The appended separator
	 * stops a sibling directory whose name merely begins with the base name from matching.
	 */
	private static File resolveApkFile(String name) throws IOException {
		File base = new File(AppConfig.downloadDirectory, ".").getCanonicalFile();
		File file = new File(AppConfig.downloadDirectory, name + ".apk").getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Returns lowercase hex of the MD5 digest. Because BigInteger drops leading zeros, a digest
	 * that starts with a 0 nibble gives fewer than 32 characters; the server-side signature match
	 * depends on this exact form. It hashes the first inputString.length() bytes of the
	 * default-charset encoding, which is the whole string for ASCII input. It returns "" if MD5 is
	 * unavailable.
	 */
	private static String md5(String inputString) {
		String hash = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(inputString.getBytes(), 0, inputString.length());
			hash = new BigInteger(1, md.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen resumes, a page view is recorded if a tracker exists. The view name
		// is fixed path text followed by the device model.
		if (tracker != null && Build.MODEL != null) {
			tracker.sendView("CleverStore" + "/Version 2.0/" + "Trang Giao dich mua App/" + Build.MODEL);
		}
	}
	
}
