/*
 * Lists apps with pending updates from a local database, downloads their APKs and hands each file
 * to the system package installer. onCreate reads the list and binds it through AppListLoadTask. A
 * single update starts from a local Recieve_Refresh broadcast carrying an app id. Update-all
 * starts from its button and moves one app forward on each onResume, tracked in static fields of
 * UpdateHelper. Each download runs in ApkDownloadTask, which fetches app details as XML, records
 * them, streams the file under a progress dialog and updates the install table.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.ca.cstore.client.R;

public class UpdateActivity extends BaseTrackingActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Difference table read by the activity's decodeString; entries of it also serve as that
	 * method's arguments where it is called.
	 */
	private static final byte[] encodedBytes = {103, -104, -9, -50, 12, 0, -4,
			-54, -11, 0, 50, 3, 9, -4, 5, -64, 53, 9, -7, 17, -17, 13, 1, 1,
			-5, 3, -13, -55, 72, -8, -52, -9, -1, 8, -8, -1, 50, 3, 9, -4, 5,
			-64, 66, -8, 8, -65, 68, -14, 13, 4, -13, -6, 2, -54, 18, 47, 0,
			-44, 33, 15, -19, 8, 3, 7, -52, 42, -5, -39, -24, 78, -77, 78, -2,
			-17, 13, 5, -18, 2, 17, -11, 6, -1, -15, 10, -5, -39, -24, 78};

	/**
	 * Written by loadAppInfo on the background thread and read by onPostExecute on the main
	 * thread.
	 */
	private AppDetail currentApp;
	private ListView updateList;
	private ArrayList<AppDetail> apps = new ArrayList<AppDetail>();
	private IntentFilter filter;
	private RefreshReceiver refreshReceiver;
	private ProgressDialog downloadDialog;
	ProgressDialog loadingDialog;
	private AppDatabaseHelper dbHelper;
	private ImageView updateAllButton;
	private RelativeLayout noUpdateLayout;
	private LinearLayout menuLayout;
	private String selectedId = "";
	/**
	 * Intent extra key under which Recieve_Refresh broadcasts carry the app id.
	 */
	public static String extraKey = "send";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_update);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading, please wait.....");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		noUpdateLayout = (RelativeLayout) findViewById(R.id.layout_no_update);
		menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
		menuLayout.setOnClickListener(this);
		dbHelper = new AppDatabaseHelper(getApplicationContext());
		UpdateHelper.updatableApps.clear();
		apps.clear();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Rows without an id are dropped from tbl_install before the updatable list is read;
			// database errors here are ignored.
			db.delete("tbl_install", "id IS NULL", null);
			db.close();
		} catch (Exception e) {
		}
		UpdateHelper.updateRefresh = "";
		UpdateHelper.installing = true;
		apps = dbHelper.getUpdatableApps(this);
		if (apps.size() != 0) {
			// The task starts before updateList is looked up below; this works because
			// onPostExecute runs on the main thread only after onCreate returns.
			new AppListLoadTask().execute();
		} else {
			loadingDialog.dismiss();
			noUpdateLayout.setVisibility(LinearLayout.VISIBLE);
		}
		updateList = (ListView) findViewById(R.id.lvUpdate);
		updateAllButton = (ImageView) findViewById(R.id.ivUpdateall);
		updateAllButton.setOnClickListener(this);
		refreshReceiver = new RefreshReceiver();
		filter = new IntentFilter();
		filter.addAction("Recieve_Refresh");
		// Registered here and unregistered in onDestroy, so broadcasts are handled only while the
		// activity exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
	}

	@SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setMessage("Downloading file..");
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setCancelable(false);
			// A null number format hides the current/max counter, leaving only the percentage.
			downloadDialog.setProgressNumberFormat(null);
			downloadDialog.show();
			return downloadDialog;
		}
		return null;
	}

	final class ApkDownloadTask extends AsyncTask<String, String, String> {

		/**
		 * Takes one URL argument and fetches app details, then the APK, then opens the installer;
		 * the result is always null.
		 */
		protected final String doInBackground(String... strings) {
			return loadAppInfo(strings);
		}

		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog(0);
			if (tracker != null && currentApp != null) {
				tracker.sendEvent(currentApp.icon, currentApp.description
						+ " download", currentApp.id, 1L);
			}
		}

		protected final void onProgressUpdate(String... progress) {
			downloadDialog.setProgress(Integer.parseInt(progress[0]));
		}

		protected final void onPreExecute() {
			super.onPreExecute();
			// Clears the shared cancelled flag before each download; onResume reads that flag to
			// decide whether update-all moves on.
			UpdateHelper.cancelled = false;
			showDialog(0);
		}

		@SuppressLint("SdCardPath")
		private String loadAppInfo(String... args) {
			try {
				XmlHttpParser httpClient = new XmlHttpParser();
				String xml = httpClient.postRequest(args[0]);
				Document doc = XmlHttpParser.parseXml(xml);
				NodeList nodeList = doc.getElementsByTagName("app");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node instanceof Element) {
						Element element = (Element) node;
						currentApp = new AppDetail();
						currentApp.id = element
								.getAttribute("id");
						currentApp.size = element
								.getAttribute("icon");
						currentApp.description = element
								.getAttribute("name");
						currentApp.category = element
								.getAttribute("packageName");
						currentApp.developer = element
								.getAttribute("provider");
						currentApp.price = element
								.getAttribute("version");
						currentApp.version = element
								.getAttribute("contentSize");
						currentApp.icon = element
								.getAttribute("breadcrumb");
					}
				}
				dbHelper.saveDownload(currentApp.id,
						currentApp.size != null ? currentApp.size : "",
						currentApp.category, currentApp.description,
						currentApp.version, currentApp.developer,
						currentApp.price);
				if (tracker != null) {
					tracker.sendEvent(currentApp.icon, currentApp.description
							+ " click", currentApp.id, 1L);
				}
				String userName = "";
				try {
					SharedPreferences shareSession = getSharedPreferences(
							"session", Context.MODE_PRIVATE);
					userName = shareSession.getString("isUsername", "");
				} catch (Exception e) {
				}
				// The key is the app id, a dot, and the MD5 hex of the device id.
				String key = "";
				try {
					key = currentApp.id + "."
							+ md5(UpdateHelper.deviceId);
				} catch (Exception e) {
				}
				// The format takes the app id, the key and the stored user name, in that order;
				// the user name is empty when none is stored.
				String link = String.format(UpdateHelper.downloadUrlFormat(), currentApp.id, key,
						userName);
				downloadApk(link);
			} catch (Exception e) {
				Log.e("UpdateActivity", "App info load failed: " + e.toString());
			}
			return null;
		}

		private void downloadApk(String link) {
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				File target = apkFile(currentApp.description);
				URL url = new URL(link);
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();
				// The length comes from this connection, while the bytes are read through
				// url.openStream(), a second connection to the same URL. An unknown length of -1
				// skips progress updates.
				int fileLength = urlConnection.getContentLength();
				inputStream = new BufferedInputStream(
						url.openStream());
				outputStream = new FileOutputStream(target);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = inputStream.read(data)) != -1) {
					total += count;
					if (fileLength > 0)
						publishProgress("" + (int) ((total * 100) / fileLength));
					outputStream.write(data, 0, count);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				try {
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("id", currentApp.id);
					values.put("packageName", currentApp.category);
					values.put("name", currentApp.description);
					values.put("contentSize", currentApp.version);
					values.put("provider", currentApp.developer);
					values.put("version", currentApp.price);
					values.put("version_server", currentApp.price);
					// Only an existing row with this id changes; version and version_server both
					// take the value held in price.
					db.update("tbl_install", values, "id=?",
							new String[] { currentApp.id });
					db.close();
				} catch (Exception e) {
				}
				UpdateHelper.badgeRefresh = "refresh";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(target),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When the installer returns, onResume runs and may start the next update-all
				// download.
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes any stream left open when an exception skipped the closes above.
				try {
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	final class AppListLoadTask extends AsyncTask<Void, String, String> {

		protected final String doInBackground(Void... params) {
			// Does no work; the task only defers binding the adapter to onPostExecute on the main
			// thread.
			return null;
		}

		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			UpdateListAdapter appListAdapter = new UpdateListAdapter(
					UpdateActivity.this, R.layout.single_list_item_update_1,
					apps);
			updateList.setAdapter(appListAdapter);
			updateList.setOnItemClickListener(UpdateActivity.this);
			// The update-all button appears only when the shared updatableApps list holds two or
			// more apps.
			if (UpdateHelper.updatableApps.size() > 1) {
				updateAllButton.setVisibility(ImageView.VISIBLE);
			}
			loadingDialog.dismiss();

		}

		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}

	final class RefreshReceiver extends BroadcastReceiver {
		private static final byte[] encodedBytes = {14, 126, -123, 96, -12, 0,
				4, 54, 11, 0, -50, -3, -9, 4, -5, 64, -53, -9, 7, -17, 17, -13,
				-1, -1, 5, -3, 13, 55, -72, 8, 52, 9, 1, -8, 8, 1, -50, -3, -9,
				4, -5, 64, -66, 8, -8, 65, -68, 14, -13, -4, 13, 6, -2, 54, -18,
				-47, 0, 44, -33, -15, 19, -8, -3, -7, 52, -42, 5, 39, 24, -78,
				77, -78, 2, 17, -13, -5, 18, -2, -17, 11, -6, 1, 15, -10, 5, 39,
				24, -78};

		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The broadcast must carry an action and an extras bundle with the app id under
			// extraKey, or this throws.
			if (action.equals("Recieve_Refresh")) {
				try {
					UpdateHelper.updateBadge.setVisibility(View.INVISIBLE);
				} catch (Exception e) {

				}

				// A single update ends any update-all run. Mode and size are reset, and
				// pendingReload makes the next onResume reload the list.
				UpdateHelper.updateMode = "";
				UpdateHelper.updateAllSize = 0;
				UpdateHelper.pendingReload = "update";
				selectedId = (String) intent.getExtras().get(extraKey);
				Log.d("idapp", selectedId);
				String key = "";
				try {
					key = selectedId + "." + md5(UpdateHelper.deviceId);
				} catch (Exception e) {
				}
				byte d = encodedBytes[5];
				byte e = encodedBytes[5];
				// Inside this receiver, encodedBytes means the receiver's own table, which shadows
				// the activity's; the format string takes the app id and the key.
				String KEY_DOWNLOAD = decodeString(d, d, e);
				String link = String.format(KEY_DOWNLOAD, selectedId, key);
				new ApkDownloadTask().execute(link);
			}
		}

		// Rebuilds a string from the running differences stored in encodedBytes.
		private static String decodeString(int a, int b, int c) {
			// Length is 2a+85; b sets the first byte, and the differences are read from index 3c+4
			// onward.
			byte[] buf = new byte[a * 2 + 85];
			int i = 0;
			int d = b * 3 + 104;
			int e = c * 3 + 4;
			while (true) {
				buf[i++] = (byte) d;
				if (i == buf.length)
					break;
				// Each next byte is the previous one minus the next table entry.
				d -= encodedBytes[e++];
			}
			// This constructor turns each byte into a char with that low byte and a zero high
			// byte.
			return new String(buf, 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layoutMenu:
			Intent intentmenu = new Intent(this, MenuCategoryActivity2.class);
			startActivity(intentmenu);
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.stack_push);
			break;
		case R.id.ivUpdateall:
			String key = "";
			try {
				UpdateHelper.updateBadge.setVisibility(View.INVISIBLE);

			} catch (Exception e) {

			}
			UpdateHelper.updateMode = "all";
			UpdateHelper.updateAllSize = UpdateHelper.updatableApps.size();
			if (UpdateHelper.updateAllSize > 0) {
				for (int j = 0; j < UpdateHelper.updatableApps.size(); j++) {
					// Old APK files of every listed app are deleted first; names that apkFile
					// rejects are skipped.
					try {
						apkFile(UpdateHelper.updatableApps.get(j).description)
								.delete();
					} catch (IOException e) {
					}
				}
				// Worked example with three apps: the click fetches index 0, and later resumes
				// fetch 1 and then 2. The resume that reaches 3 reloads the list instead.
				UpdateHelper.updateAllIndex = 0;
				selectedId = UpdateHelper.updatableApps.get(0).id;
				try {
					key = selectedId + "." + md5(UpdateHelper.deviceId);
				} catch (Exception e) {
				}
				byte a = encodedBytes[32];
				byte b = encodedBytes[5];
				byte c = encodedBytes[5];
				String KEY_DOWNLOAD = decodeString(a, b, c);
				String link = String.format(KEY_DOWNLOAD,
						UpdateHelper.updatableApps.get(0).id, key);
				new ApkDownloadTask().execute(link);
			}
			break;
		}
	}

	// Rebuilds a string from the running differences stored in encodedBytes.
	private static String decodeString(int a, int b, int c) {
		// Length is 4c+85 and the first byte is 104-2b; each later byte adds the next entry,
		// starting from index a+5 because of the pre-increment.
		byte[] buf = new byte[c * 4 + 85];
		int i = 0;
		int d = 104 - b * 2;
		int e = a + 4;
		while (true) {
			buf[i++] = (byte) d;
			if (i == buf.length)
				break;
			d += encodedBytes[++e];
		}
		return new String(buf, 0);
	}

	// Resolves the APK file for an app name inside the download directory.
	private static File apkFile(String name) throws IOException {
		// Rejects names with a path part: "a/b" gives "a/b.apk", whose getName is "b.apk", so an
		// IOException is thrown rather than leaving downloadDirectory.
		String fileName = name + ".apk";
		if (!new File(fileName).getName().equals(fileName)) {
			throw new IOException("Invalid file name: " + name);
		}
		return new File(UpdateHelper.downloadDirectory, fileName);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		UpdateHelper.downloading = true;
		UpdateHelper.installing = false;
		UpdateHelper.checking = false;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Intent productDetailActivityIntent = new Intent(this,
				AppDetailActivity.class);
		// reloadApps replaces apps together with the bound adapter, so pos indexes the same list
		// the rows show.
		productDetailActivityIntent.putExtra("Id",
				apps.get(pos).id);
		startActivity(productDetailActivityIntent);
	}

	/**
	 * Hex of the MD5 digest. BigInteger drops leading zeros, so the result can be shorter than 32
	 * characters. A missing algorithm yields an empty string.
	 */
	public static String md5(String input) {

		String md5 = "";

		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");

			digest.update(input.getBytes(), 0, input.length());

			md5 = new BigInteger(1, digest.digest()).toString(16);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

	@Override
	protected void onResume() {
		if (tracker != null && Build.MODEL != null) {
			tracker.sendView("CleverStore/Version 2.0/Trang Update/" + Build.MODEL);
		}
		// After the reload, pendingReload stays "update" while any listed app is marked installed,
		// so the next resume reloads again, and in that case the update-all button is shown.
		if (UpdateHelper.pendingReload.equals("update")) {
			reloadApps();
			UpdateHelper.pendingReload = "";
			updateAllButton.setVisibility(ImageView.INVISIBLE);
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).installed == true) {
					updateAllButton.setVisibility(ImageView.VISIBLE);
					UpdateHelper.pendingReload = "update";
				}
			}

		}
		if (UpdateHelper.updateMode.equals("all")) {
			// When the download was cancelled, the index stays put, so the same app is fetched
			// again.
			if (!UpdateHelper.cancelled) {
				UpdateHelper.updateAllIndex++;
			}
			// Index size-1 is still downloaded; reaching size reloads the list instead.
			if (UpdateHelper.updateAllIndex <= UpdateHelper.updateAllSize - 1) {
				String appId = UpdateHelper.updatableApps
						.get(UpdateHelper.updateAllIndex).id;
				String key = "";
				try {
					key = appId + "." + md5(UpdateHelper.deviceId);
				} catch (Exception e) {
				}
				byte a = encodedBytes[32];
				byte b = encodedBytes[5];
				byte c = encodedBytes[5];
				String KEY_DOWNLOAD = decodeString(a, b, c);
				String link = String.format(KEY_DOWNLOAD,
						UpdateHelper.updatableApps
								.get(UpdateHelper.updateAllIndex).id, key);
				new ApkDownloadTask().execute(link);
			} else {
				reloadApps();
				UpdateHelper.pendingReload = "";
				updateAllButton.setVisibility(ImageView.INVISIBLE);
			}
		} else {
			if (UpdateHelper.updateRefresh.equals("refreshupdate")) {
				reloadApps();
				UpdateHelper.pendingReload = "";
				updateAllButton.setVisibility(ImageView.INVISIBLE);
			}
		}
		super.onResume();
	}

	private void reloadApps() {
		apps.clear();
		// A non-empty fresh read is bound through AppListLoadTask; an empty one closes the loading
		// dialog and shows the no-update layout.
		apps = dbHelper.getUpdatableApps(this);
		if (apps.size() != 0) {
			new AppListLoadTask().execute();
		} else {
			loadingDialog.dismiss();
			noUpdateLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}
}
