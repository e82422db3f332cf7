/*
 * Hosts the app's four-tab screen and keeps a count of installed apps that have updates, shown as
 * a badge on the fourth tab. onCreate registers a receiver for AppConfig.updateTag and purges
 * install rows with a null id. It then counts installed updatable apps into AppConfig.updateCount
 * and stores device id, username and version in AppConfig. Next it either builds the tabs or, with
 * no network, offers to open wireless settings. refreshUpdateBadge redoes the count and updates
 * the badge; it runs from the broadcast receiver, or from onResume when AppConfig.badgeRefresh is
 * nonempty. Much of the state is static or lives in AppConfig, so it is shared with other screens.
 */
package com.ca.cstore.client.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import app.ui.AppConfig;
import app.ui.AppDatabaseHelper;
import app.ui.AppDetail;
import app.ui.DialogHost;
import app.ui.DialogCancelClickListener;
import app.ui.HomeActivity;
import app.ui.HomeActivity2;
import app.ui.TopAppsActivity;
import app.ui.UpdateActivity;
import app.ui.WirelessSettingsClickListener;

import vn.ca.cstore.client.R;

public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * Static, so every instance shares it; each recount replaces it with the latest
	 * getUpdatableApps result.
	 */
	private static ArrayList<AppDetail> installs = new ArrayList<AppDetail>();
	private static AppDatabaseHelper database;
	/**
	 * Filled from string resources in onCreate before addTab uses them as tab tags.
	 */
	private static String tabTag1 = "", tabTag2 = "", tabTag3 = "", tabTag4 = "";
	private IntentFilter filter;
	private Tracker tracker;
	private View tabView;
	private TextView updateCountText;
	private Intent tabIntent;
	private TabHost mTabHost;
	private RefreshReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.updateAvailable = true;
		receiver = new RefreshReceiver();
		filter = new IntentFilter();
		filter.addAction(AppConfig.updateTag);
		// Registered before anything else so update broadcasts are caught; onDestroy unregisters
		// it.
		registerReceiver(receiver, filter);
		
		database = new AppDatabaseHelper(this.getApplicationContext());
		// Shared state is reset first so a second onCreate starts the count from zero instead of
		// adding to an old one.
		AppConfig.updatableApps.clear();
		installs.clear();		
		AppConfig.updateCount = 0;		
		try {
			// Rows with a null id are removed before the query; any database error is ignored and
			// counting still runs.
			SQLiteDatabase db = database.getReadableDatabase();
			db.delete("tbl_install",
					"id IS NULL",
					null);
			db.close();
		} catch (Exception e) {
		}
		// Only entries flagged installed add to the badge count.
		installs = database.getUpdatableApps(MainActivity.this);
		if (installs.size() != 0) {
			for (int i = 0; i < installs.size(); i++) {
				if (installs.get(i).installed)
					AppConfig.updateCount++;
			}
		}
		tabTag1 = getResources().getString(R.string.tab_1);
		tabTag2 = getResources().getString(R.string.tab_2);
		tabTag3 = getResources().getString(R.string.tab_3);
		tabTag4 = getResources().getString(R.string.tab_4);
		
		AppConfig.installing = true;		
		// The id is the MD5 of the Wi-Fi MAC, else the raw telephony device id, else the MD5 of
		// the Android id; each call reruns that lookup.
		AppConfig.deviceId =  getDeviceIdHash();
		Log.d("imei", getDeviceIdHash());

		SharedPreferences preferences = getSharedPreferences("session", 0);
		AppConfig.username = preferences.getString("isUsername", "");
		try {
			PackageInfo pInfo;
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			AppConfig.versionName = pInfo.versionName;		
			Log.d("getversion", pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// check Internet
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as connected only when an active network exists, is available and is connected.
		boolean isConnected = connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
		if (isConnected) {
			// sets the tab host
			setContentView(R.layout.main);
			mTabHost = getTabHost();
			mTabHost.setOnTabChangedListener(MainActivity.this);

			// Tabs get indexes 0 to 3 in the order added, so setCurrentTab(3) below relies on the
			// update tab being added fourth.
			addTab(R.string.tab_1, R.drawable.home_new,
					HomeActivity.class, tabTag1);
			addTab(R.string.tab_2,
					R.drawable.top_new, TopAppsActivity.class,
					tabTag2);
			addTab(R.string.tab_3, R.drawable.person_new,
					HomeActivity2.class, tabTag3);
			addTab(R.string.tab_4,
					R.drawable.update_redesin,
					UpdateActivity.class, tabTag4);

			try {	
				// With no extras or no updatenotify string this throws, and the catch sets the
				// "null" marker without changing the current tab.
				AppConfig.updateNotify = getIntent().getExtras().getString("updatenotify");
				// "100" sets AppConfig.checking and opens the update tab; any other value opens
				// the first tab.
				if (AppConfig.updateNotify.trim().equals("100")) {
					AppConfig.checking = true;
					mTabHost.setCurrentTab(3);
				}else
				{
					mTabHost.setCurrentTab(0);
					AppConfig.updateNotify = "null";					
				}
			} catch (Exception e) {
				AppConfig.updateNotify = "null";
			}
			
			EasyTracker.getInstance().activityStart(this);			
			EasyTracker.getInstance().setContext(getApplicationContext());
			tracker = EasyTracker.getTracker();
			
		} else {
			// On this path the tabs are never built, so mTabHost, updateCountText and tracker stay
			// null.
			DialogHost dialogHolder = new DialogHost(this);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					dialogHolder.activity);
			alertDialog.setTitle("You need to turn Intertnet!");
			alertDialog.setMessage("do you want turn on Internet?");
			alertDialog.setPositiveButton("OK",
					new WirelessSettingsClickListener(dialogHolder));

			alertDialog.setNegativeButton("Cancel",
					new DialogCancelClickListener(dialogHolder));
			alertDialog.show();
		}

	}

	private void addTab(int labelId, int drawableId,
			Class<?> activityClass, String tab) {
		// Tabs 3 and 4 start their activities with FLAG_ACTIVITY_CLEAR_TOP.
		if ((labelId == R.string.tab_3) || (labelId == R.string.tab_4))
			tabIntent = new Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		else
			tabIntent = new Intent(this, activityClass);

		TabHost.TabSpec spec = mTabHost.newTabSpec(tab);

		// The update tab uses its own layout. It keeps the count text in updateCountText and the
		// badge frame in AppConfig.updateBadge for refreshUpdateBadge to change later.
		if (labelId == R.string.tab_4) {
			tabView = getLayoutInflater().inflate(R.layout.layout_tap_update, null);
			updateCountText = (TextView) tabView.findViewById(R.id.number_update);
			updateCountText.setText(""+ AppConfig.updateCount);

			TextView tv = (TextView) tabView.findViewById(R.id.text_title);

			tv.setText(labelId);

			AppConfig.updateBadge = (FrameLayout) tabView.findViewById(R.id.frame_numberupdate);
			// The badge starts hidden even when the count is above zero; only refreshUpdateBadge
			// shows it.
			AppConfig.updateBadge.setVisibility(View.INVISIBLE);

			ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
			tabIcon.setImageResource(drawableId);
			spec.setIndicator(tabView);
		} else {
			View tabIndicator = getLayoutInflater().inflate(R.layout.tab_indicator_2, null);

			TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.text_title);
			tabTitle.setText(labelId);

			ImageView tabIcon = (ImageView) tabIndicator.findViewById(R.id.tab_icon);
			tabIcon.setImageResource(drawableId);

			spec.setIndicator(tabIndicator);
		}

		spec.setContent(tabIntent);
		mTabHost.addTab(spec);
		mTabHost.setForegroundGravity(Gravity.BOTTOM);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Only logs the index of the newly selected tab.
		Log.d("tap", "" + mTabHost.getCurrentTab());
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
		} catch (Exception e) {

		}
		Log.d("refreshupdate", "abcdemain");
		// A nonempty badgeRefresh asks for one recount; clearing it first means each request refreshes
		// only once.
		if (!AppConfig.badgeRefresh.equals("")) {
			AppConfig.badgeRefresh = "";
			refreshUpdateBadge();
		}

		// Email is reread on every resume, so a value saved elsewhere shows up here.
		SharedPreferences preferences = getSharedPreferences("session", 0);
		AppConfig.email = preferences.getString("isEMAIL", "");

		// tracker is null when onCreate took the no-network path, so no view is sent then.
		if (tracker != null && Build.MODEL != null) { 
			tracker.sendView("CleverStore/Version 2.0/Trang chu/"+Build.MODEL);
		}

	}

	// get Mac Address
	private static String getWifiMacHash(Context context) {

		// Returns the MD5 hex of the Wi-Fi MAC, or "" when the permission is missing, the MAC is
		// null or anything throws.
		String result = "";
		try {
			String macAddress = null;
			boolean gotPermission = context
					.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
			if (gotPermission) {
				WifiManager wifiMgr = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				macAddress = wifiInfo.getMacAddress();
			}
			result = macAddress == null ? "" : md5(macAddress);
		} catch (Exception e) {

		}

		return result;

	}

	private String getDeviceIdHash() {
		String result = "";
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean gotPermission = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		result = getWifiMacHash(this);
		// Falls back to the device id only when the MAC hash is blank and READ_PHONE_STATE is
		// granted; unlike the other two sources, this id is not hashed.
		if (result.trim().length() == 0) {

			if (gotPermission && tm.getDeviceId() != null) {
				result = tm.getDeviceId();
			}
		}
		// Last fallback; the result can still be "" if all three sources fail.
		if (result.trim().length() == 0) {

			result = getAndroidIdHash(this);
		}

		return result;
	}

	/**
	 * Produces lowercase hex, two digits per byte, so a 16-byte digest gives 32 characters; for
	 * example, byte 0x0A becomes "0a". The input is encoded with the platform default charset, and
	 * any failure returns "".
	 */
	public synchronized static String md5(String string) {
		try {
			MessageDigest msgDigest = null;
			try {
				msgDigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return "";
			}
			msgDigest.update(string.getBytes());
			byte[] result = msgDigest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < result.length; i++) {
				String hex = Integer.toHexString(0xFF & result[i]);
				if (hex.length() < 2)
					hex = "0" + hex;
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the MD5 of Settings.Secure.ANDROID_ID, or "" when it is null or the lookup throws.
	 */
	private static String getAndroidIdHash(MainActivity activity) {
		String result = "";
		try {
			String androidId = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				result = "";
			} else {
				result = md5(androidId);
			}
		} catch (Exception e) {
		}

		return result;

	}

	@Override
	protected void onDestroy() {
		try {		
			// Sets downloading and clears the updateAvailable flag that onCreate set; any
			// exception here is swallowed.
			AppConfig.downloading = true;
			AppConfig.updateAvailable = false;
			unregisterReceiver(receiver);
			EasyTracker.getInstance().activityStop(this);
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	/**
	 * Inner receiver bound to the enclosing activity, so each broadcast recounts this screen's
	 * badge.
	 */
	final class RefreshReceiver extends BroadcastReceiver {

		private MainActivity activity = MainActivity.this;

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only the updateTag action triggers a recount.
			if (intent.getAction() == AppConfig.updateTag) {
				activity.refreshUpdateBadge();
			}
		}
	}

	/**
	 * Repeats the onCreate recount, then updates the badge. If the tabs were never built the badge
	 * views are unset; the resulting exception is swallowed after AppConfig.updateCount has
	 * already been refreshed.
	 */
	private void refreshUpdateBadge() {
		try {
			AppConfig.updatableApps.clear();
			installs.clear();
			AppConfig.updateCount = 0;
			try {
				SQLiteDatabase db = database.getReadableDatabase();
				db.delete("tbl_install",
						"id IS NULL",
						null);
				db.close();
			} catch (Exception e) {
			}
			installs = database.getUpdatableApps(MainActivity.this);
			if (installs.size() != 0) {
				for (int i = 0; i < installs.size(); i++) {
					if (installs.get(i).installed) {
						AppConfig.updateCount++;
					}
				}
			}
	
			// A count of 0 hides the badge and leaves the old number in the text.
			if(AppConfig.updateCount > 0) {
				updateCountText.setText("" + AppConfig.updateCount);
				AppConfig.updateBadge.setVisibility(View.VISIBLE);
			}else
				AppConfig.updateBadge.setVisibility(View.INVISIBLE);

		} catch (Exception e) {
		}
	}
}
