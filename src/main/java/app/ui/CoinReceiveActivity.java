/*
 * Screen that lists coin-paying apps with a banner cover flow above them. onCreate shows a loading
 * layout, and LoadAppsTask fetches the first page in the background before onPostExecute builds
 * the gallery and binds the list. Scrolling to the end runs AppListLoader on a new thread for
 * later pages, sharing the apps, pageNumber, jsonResponse and loadingMore fields. A local
 * "Recieve_coin" broadcast starts ApkDownloadTask for a logged-in user, which downloads the APK
 * with a progress dialog, opens the installer, sends a signed coin request and marks the activity
 * to relaunch on its next resume.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ca.cstore.client.activity.MainActivity;
import com.ca.cstore.client.activity.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

/**
 * Handles its own clicks on the logo and menu, scroll events from the app list and item clicks
 * from the cover flow.
 */
public class CoinReceiveActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private LinearLayout logoLayout;
	private CoinReceiver coinReceiver;
	private IntentFilter receiverFilter;
	/**
	 * apkName, listPosition, appIdText, appKey and coinValue hold the extras of the last coin
	 * broadcast and are read later by ApkDownloadTask.
	 */
	private String apkName;
	private int listPosition;
	String appIdText, coinValue;
	private String appKey;
	private NotificationManager notificationManager;
	/**
	 * Id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog progressDialog;
	RelativeLayout errorLayout;
	private RelativeLayout loadingLayout;
	private View footerView;
	private LinearLayout menuLayout;
	private LinearLayout searchLayout;
	RelativeLayout rootLayout;
	private CoverFlowGallery coverFlow;

	/**
	 * Receiver bound to the enclosing activity; it is registered with LocalBroadcastManager in
	 * onCreate and unregistered in onDestroy.
	 */
	public final class CoinReceiver extends BroadcastReceiver {
		private CoinReceiveActivity owner;

		public CoinReceiver() {
			super();
			owner = CoinReceiveActivity.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// The action string must match the one added to the IntentFilter in onCreate, spelling
			// included.
			if (intent.getAction().equals("Recieve_coin")) {
				// Login state comes from the "session" preferences; a missing key counts as logged
				// out.
				boolean loggedIn = owner.getSharedPreferences("session",
						Context.MODE_PRIVATE).getBoolean("isLogin", false);
				if (!loggedIn) {
					// Not logged in: show a prompt whose OK button is handled by
					// LoginPromptClickListener, and start no download.
					final DialogHost dialogHost = new DialogHost(owner);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							dialogHost.context);
					builder.setMessage("yeu cau ban dang nhap");
					builder.setPositiveButton("OK",
							new LoginPromptClickListener(dialogHost));
					builder.show();
					return;
				} else {
					owner.apkName = intent.getExtras().getString("nameApp");
					owner.listPosition = intent.getExtras().getInt("id");
					owner.appIdText = intent.getExtras().getString("idApp");
					// appKey joins the app id and the MD5 hex of AppConfig.deviceId with a dot,
					// and goes into the download request.
					owner.appKey = owner.appIdText + "." + md5Hex(AppConfig.deviceId);
					owner.coinValue = intent.getExtras().getString("coin");
					// apkFile runs here to validate the name before any network work; a name that
					// escapes the download directory throws and ends the handling.
					try {
						apkFile(owner.apkName);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// The download URL is AppConfig.downloadUrlFormat filled with the app id,
					// appKey and the stored username, which is empty if absent.
					String requestBody = String.format(
							AppConfig.downloadUrlFormat(), owner.appIdText,
							owner.appKey, owner.getSharedPreferences("session",
									Context.MODE_PRIVATE).getString(
									"isUsername", ""));
					// owner.new binds the task to this activity instance so it can use its fields
					// and dialogs.
					owner.new ApkDownloadTask().execute(requestBody);
				}
			}
		}
	}

	ScreenScaler scaler = ScreenScaler.getInstance();
	private FileCoverFlowAdapter fileAdapter = null;
	CoinGalleryAdapter galleryAdapter = null;
	ArrayList<GalleryItem> bitmaps = new ArrayList<GalleryItem>();

	/**
	 * onScroll starts a loader only while this is false, and sets it to true before starting one.
	 */
	boolean loadingMore;
	ListView listView;
	/**
	 * Appended to by both LoadAppsTask and AppListLoader, and the same list backs appAdapter.
	 */
	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * Set after a finished download; onResume consumes it to relaunch the activity.
	 */
	private boolean restartPending = false;
	AppListAdapter appAdapter;
	String jsonResponse;
	/**
	 * Page index sent with list requests; LoadAppsTask.onPostExecute raises it to 1 after the
	 * first page.
	 */
	int pageNumber = 0;
	/**
	 * One loader instance is reused by every scroll-triggered thread.
	 */
	private AppListLoader listLoader = new AppListLoader(this);
	AdapterUpdateRunnable uiUpdater = new AdapterUpdateRunnable(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so findViewById works; its root view is set again as the content
		// view after its params and background change.
		setContentView(R.layout.layout_reciver_coin);
		menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
		menuLayout.setOnClickListener(this);
		searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
		searchLayout.setVisibility(View.INVISIBLE);
		logoLayout = (LinearLayout) findViewById(R.id.layoutLogo);
		logoLayout.setOnClickListener(this);

		coinReceiver = new CoinReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("Recieve_coin");
		// Registered locally, so only broadcasts sent through LocalBroadcastManager in this
		// process reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(coinReceiver, receiverFilter);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		this.errorLayout = (RelativeLayout) this
				.findViewById(R.id.layout_error_report);
		this.loadingLayout = (RelativeLayout) this
				.findViewById(R.id.loading_small);
		this.footerView = getLayoutInflater().inflate(
				R.layout.load_more_footer, null);
		this.listView = (ListView) findViewById(R.id.lvRecivercoin);
		// The footer is added now, before LoadAppsTask.onPostExecute sets the adapter.
		listView.addFooterView(footerView);
		coverFlow = new CoverFlowGallery(this);
		coverFlow.setOnItemClickListener(this);
		rootLayout = (RelativeLayout) this.findViewById(R.id.revicecoinlayout);
		ScreenScaler.getInstance().attach(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Both gradient stops use the same color, giving a flat grey background.
		GradientDrawable bkgDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						Color.parseColor("#e5e5e5"),
						Color.parseColor("#e5e5e5") });
		rootLayout.setBackgroundDrawable(bkgDrawable);
		setContentView(rootLayout);
		// onPreExecute shows the small loading layout while the first page loads.
		new LoadAppsTask().execute();
	}

	/**
	 * Fetches the first page off the UI thread, then on the UI thread fills the banner gallery and
	 * binds the list.
	 */
	final class LoadAppsTask extends AsyncTask<Void, Void, Void> {
		CoinReceiveActivity activity = CoinReceiveActivity.this;
		/**
		 * Byte table that loadApps turns into the request format string.
		 */
		private static final byte[] encodedData = new byte[]{ 113, -102, 99, -7, 12, 0, -4, -54, -11, 0, 50, 3, 9, -4,
				5, -64, 53, 9, -7, 17, -17, 13, 1, 1, -5, 3, -13, -55, 72, -8, -52, -9, -1, 8, -8, -1, 50, 3, 9, -4, 5,
				-64, 66, -8, 8, -65, 18, 47, -7, -38, 41, -7, 17, -17, 13, -31, 33, -5, 3, -13, -54, 29, 29, 10, 1, -51,
				47, 0, 3, -35, 34, -3, -2, 2, 5, -11, 6, -1, -47, 42, 11, -15, 8, 6, -35, 21, 13, -34, 17, 6, -2, -40,
				-12, -1, -10, 74, -15, 6, -2, -28, 37, -10, 1, 19, -59, -24, 78, -77, 74, -4, -11, 19, -14, 9, 3, -5,
				-48, -12 };

		@Override
		protected final Void doInBackground(final Void... params) {
			return this.loadApps();
		}

		@Override
		protected final void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Network is checked again after the fetch; with no connection only the error layout
			// is shown.
			if (CoinReceiveActivity.this.isNetworkAvailable()) {
				CoinReceiveActivity.this.loadingLayout.setVisibility(View.INVISIBLE);
				// An empty list after the fetch, whether from no reply, bad JSON or every app
				// filtered out, shows the error layout with a retry button instead of the gallery.
				if ((CoinReceiveActivity.this.apps == null)
						|| (CoinReceiveActivity.this.apps.size() == 0)) {
					CoinReceiveActivity.this.errorLayout.setVisibility(View.VISIBLE);
					Button btnRetry = (Button) CoinReceiveActivity.this.errorLayout
							.findViewById(R.id.btnRetry);
					btnRetry.setOnClickListener(new AppsRetryClickListener(this));
					return;
				}
				// Each banner image is read from a cached file in getFilesDir named after the
				// URL's last path segment, downloaded into that file if absent, and loaded
				// straight from the URL if both fail; for example ".../img/a.png" is cached as
				// "a.png".
				for (int i = 0; i < AppConfig.banners.size(); i++) {
					GalleryItem bm;
					String url = AppConfig.banners.get(i).imageUrl;
					try {
						int ind = url.lastIndexOf("/");
						// ind > 0 sends URLs with no slash, or only a leading one, straight to the
						// direct load.
						if (ind > 0) {
							String filename = url.substring(ind + 1);

							File file = new File(
									CoinReceiveActivity.this.getFilesDir(),
									filename);

							if (file.exists()) {
								Bitmap bitmap = BitmapFactory
										.decodeStream(new BufferedInputStream(
												new FileInputStream(file)));

								bm = new GalleryItem(bitmap, "");
								CoinReceiveActivity.this.bitmaps.add(bm);
								continue;
							}
							// downloadFile prints its own errors and returns, so the existence
							// check below decides whether it worked.
							CoinReceiveActivity.this.downloadFile(url,
									filename);
							File file_down = new File(
									CoinReceiveActivity.this.getFilesDir(),
									filename);
							if (file_down.exists()) {
								Bitmap bitmap = BitmapFactory
										.decodeStream(new BufferedInputStream(
												new FileInputStream(
														file_down)));

								bm = new GalleryItem(bitmap, "");
								CoinReceiveActivity.this.bitmaps.add(bm);
								continue;
							}
						}
					} catch (Exception e) {
						// falls back to loading the image straight from the URL
					}

					Bitmap bitmap = null;
					URL feedURL = null;
					try {
						feedURL = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					// A URL that failed to parse leaves feedURL null and adds no gallery item for
					// that banner.
					if (feedURL != null && (!url.equalsIgnoreCase("")) && (url != null)
							&& (url != "")) {
						try {
							HttpURLConnection conn = (HttpURLConnection) feedURL
									.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							bm = new GalleryItem(bitmap, "");
							CoinReceiveActivity.this.bitmaps.add(bm);
						} catch (IOException e1) {
							e1.printStackTrace();
						}

					}

				}

				// Item sizes go through the ScreenScaler attached in onCreate so they follow the
				// screen size.
				CoinReceiveActivity.this.galleryAdapter = new CoinGalleryAdapter(
						CoinReceiveActivity.this,
						CoinReceiveActivity.this.bitmaps,
						CoinReceiveActivity.this.scaler.scale(350),
						CoinReceiveActivity.this.scaler.scale(150));
				coverFlow.setAdapter(CoinReceiveActivity.this.galleryAdapter);
				// Negative spacing of 165 scaled units makes neighbouring covers overlap.
				coverFlow.setSpacing(CoinReceiveActivity.this.scaler.scale(165) * -1);
				coverFlow.setSelection(536870911, true);
				coverFlow.setAnimationDuration(1000);
				final DisplayMetrics metricsA = getResources()
						.getDisplayMetrics();
				final int densityA = metricsA.densityDpi;
				// Top offset for the cover flow: 40 on low density, 60 on medium and 100 on every
				// other density.
				int offSet;
				if (densityA == DisplayMetrics.DENSITY_LOW) {
					Log.i("DENSITY", "Low : " + densityA);
					offSet = 40;
				} else if (densityA == DisplayMetrics.DENSITY_MEDIUM) {
					Log.i("DENSITY", "Medium : " + densityA);
					offSet = 60;
				} else {
					offSet = 100;
				}
				AppUtils.addViewWithRules(rootLayout, coverFlow,
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						new int[][] { { RelativeLayout.ALIGN_PARENT_TOP } },
						offSet);
				// Page 0 is now loaded, so the next AppListLoader request asks for page 1.
				CoinReceiveActivity.this.pageNumber++;
				CoinReceiveActivity.this.appAdapter = new AppListAdapter(
						CoinReceiveActivity.this ,CoinReceiveActivity.this.apps);
				CoinReceiveActivity.this.appAdapter.notifyDataSetChanged();
				CoinReceiveActivity.this.listView
						.setAdapter(CoinReceiveActivity.this.appAdapter);
				// The scroll listener is attached only after the first page is bound, so loading
				// more cannot start earlier.
				CoinReceiveActivity.this.listView
						.setOnScrollListener(CoinReceiveActivity.this);
				return;

			} else {
				CoinReceiveActivity.this.loadingLayout.setVisibility(View.INVISIBLE);
				CoinReceiveActivity.this.errorLayout.setVisibility(View.VISIBLE);
				return;
			}

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			CoinReceiveActivity.this.loadingLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Builds the request format string from encodedData, fetches page pageNumber and appends
		 * the parsed apps; every path returns null, so onPostExecute reads the outcome from apps.
		 */
		private Void loadApps() {
			if (CoinReceiveActivity.this.isNetworkAvailable()) {
				new HttpFetcher();

				byte lengthSeed = encodedData[5];
				byte offsetSeed = encodedData[32];
				byte valueSeed = encodedData[5];
				int length = lengthSeed * 4 + 115;
				int dataIndex = offsetSeed + 4;
				// value and length both derive from the same seed entry; each pass steps
				// dataIndex, writes value, then adds the entry at dataIndex.
				int value = valueSeed * 2 + 104;
				int index = 0;
				byte[] b0Array = new byte[length];
				int lastIndex = length - 1;

				while (true) {
					dataIndex++;
					b0Array[index] = (byte) value;
					// The loop exits only after the byte at lastIndex is written.
					if (index == lastIndex) {
						String s = HttpFetcher.fetchContent(String.format(new String(b0Array, 0),
								("" + CoinReceiveActivity.this.pageNumber)));
						CoinReceiveActivity.this.jsonResponse = s;
						if (s == null) // no answer: onPostExecute shows the error layout
							return null;
						try {
							JSONArray appArray = new JSONArray(
									CoinReceiveActivity.this.jsonResponse);
							for (int i = 0; i < appArray.length(); i++) {
								AppInfo app = new AppInfo();
								new JSONObject();
								JSONObject oneObject = appArray.getJSONObject(i);
								app.id = oneObject.getString("id");
								app.category = oneObject.getString("url_icon");
								app.title = oneObject.getString("name");
								app.description = oneObject.getString("coin");
								app.iconUrl = oneObject.getString("provider");
								app.price = oneObject.getString("rating_avg");
								app.provider = oneObject.getString("package_name");
								// Entries for which AppConfig.hasLaunchIntent returns true for the
								// package_name value are left out.
								if (!AppConfig.hasLaunchIntent(
										CoinReceiveActivity.this.getApplicationContext(),
										app.provider))
									CoinReceiveActivity.this.apps.add(app);

							}
							// No UI update is posted here; onPostExecute builds the adapter from
							// apps.
							return null;
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
					}
					index++;
					value += encodedData[dataIndex];
				}
			}
			return null;

		}
	}

	/**
	 * Builds the progress dialog for DIALOG_DOWNLOAD_PROGRESS and keeps it in progressDialog so
	 * onProgressUpdate can reach it; any other id yields null.
	 */
	@Override
	@SuppressLint({ "NewApi" })
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Downloading file..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so the dialog closes only through dismissDialog in
			// ApkDownloadTask.onPostExecute.
			progressDialog.setCancelable(false);
			// A null number format hides the count text and leaves the percentage.
			progressDialog.setProgressNumberFormat(null);
			progressDialog.show();
			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * Returns the MD5 digest as hex through BigInteger.toString(16), which writes no leading
	 * zeros, or "" if MD5 is unavailable.
	 */
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes(), 0, message.length());
			return new BigInteger(1, md.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Downloads the APK URL passed to execute with percent progress, then on the UI thread opens
	 * the installer and sends the coin request.
	 */
	final class ApkDownloadTask extends AsyncTask<String, String, String> {
		private CoinReceiveActivity owner;

		ApkDownloadTask() {
			super();
			owner = CoinReceiveActivity.this;
		}

		@Override
		protected final String doInBackground(String... apkUrl) {
			return downloadApk(apkUrl);
		}

		@Override
		protected final void onPostExecute(String result) {
			// Dismissed on success and failure alike, since onPreExecute always shows it.
			owner.dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			if (result == null) // the download failed: no installer, no coin claim
				return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data;
			try {
				// apkFile resolves the same path that downloadApk wrote to.
				data = Uri.fromFile(apkFile(owner.apkName));
				intent.setDataAndType(data,
						"application/vnd.android.package-archive");
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// signed request for the received coin; its response is logged
			long millis = System.currentTimeMillis();
			// keySession is the MD5 of MD5(millis + salt) followed by username, deviceId, user id,
			// app id and coin value in that order; changing any part or the order changes the key.
			String keySession = md5Hex(md5Hex(millis
							+ "YOUR_PROMOTION_SALT")
							+ owner.getSharedPreferences("session",
									Context.MODE_PRIVATE).getString(
									"isUsername", "")
							+ AppConfig.deviceId
							+ owner.getSharedPreferences("session",
									Context.MODE_PRIVATE).getString(
									"isID", "") + owner.appIdText
							+ owner.coinValue);
			new HttpFetcher();

			// Entry 22 of encodedBytes is passed as all three decodeText arguments, so length,
			// first value and start position all follow from that one entry.
			byte _b0 = encodedBytes[22];

			// Seven values are supplied to the decoded format in this order: deviceId, user id,
			// username, app id, coin value, millis and keySession.
			String s = HttpFetcher.fetchContent( String.format(decodeText(_b0, _b0, _b0), 
					AppConfig.deviceId,
					owner.getSharedPreferences("session",
							Context.MODE_PRIVATE).getString(
							"isID", ""),
							owner.getSharedPreferences("session",
									Context.MODE_PRIVATE).getString(
									"isUsername", ""),
									owner.appIdText, owner.coinValue, (millis + ""),
									keySession));
			Log.d("inputcoinfreee", "" + s);
			// The next onResume sees this flag and relaunches the activity, reloading the list.
			owner.restartPending = true;

		}

		@Override
		protected final void onProgressUpdate(String... progress) {
			// progress[0] is the percent string published by downloadApk.
			owner.progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			owner.showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@SuppressLint("SdCardPath")
		private String downloadApk(String... sUrl) {
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int fileLength = connection.getContentLength();
				// download the file
				InputStream input = new BufferedInputStream(url.openStream());

				OutputStream output = new FileOutputStream(apkFile(owner.apkName));
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent is total*100/fileLength in long arithmetic; for example 512 KB of a
					// 2048 KB file publishes 25.
					publishProgress("" + (int) ((total * 100) / fileLength));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				return apkFile(owner.apkName).getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Resolves name + ".apk" inside AppConfig.downloadDirectory and rejects any name whose
	 * canonical path falls outside it; for example "../x" throws IOException.
	 */
	private static File apkFile(String name) throws IOException {
		File target = new File(AppConfig.downloadDirectory, name + ".apk");
		String basePath = new File(AppConfig.downloadDirectory, ".")
				.getCanonicalPath();
		// The trailing separator stops a sibling directory that shares the prefix, such as
		// "downloads2", from passing the check.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * Downloads into getFilesDir()/filename in 16 KB chunks; errors are only printed, so callers
	 * check whether the file exists.
	 */
	void downloadFile(String urlString, String filename) {
		try {
			File f = new File(this.getFilesDir(), filename);
			// The old copy is removed first, so LoadAppsTask does not decode a previous image
			// after a failed download.
			if (f.exists())
				f.delete();

			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();

			// this will be used to read the data from the server
			InputStream input = new BufferedInputStream(url.openStream());
			// this will be used to write the downloaded data into the file
			File file = new File(this.getFilesDir(), filename);
			OutputStream output = new FileOutputStream(file);

			byte data[] = new byte[16384];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			// flushing output
			output.flush();
			// closing streams
			output.close();

			input.close();
			return;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter row id is used as an index into AppConfig.banners, and that banner's id is
		// passed on as the "Id" extra.
		Intent i = new Intent(this, AppDetailActivity.class);
		i.putExtra("Id", AppConfig.banners.get((int) id).id);
		CoinReceiveActivity.this.startActivity(i);
	}

	@Override
	public void onScrollStateChanged(AbsListView listview, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, the footer included, is visible and no load is running; setting
		// the flag before starting the thread stops repeated scroll callbacks from starting
		// another.
		if (((firstVisibleItem + visibleItemCount) == totalItemCount)
				&& (this.loadingMore == false)) {
			this.loadingMore = true;
			Thread thread = new Thread(null, this.listLoader);
			thread.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutLogo:
			// CLEAR_TOP returns to an existing MainActivity instance, and this screen then
			// finishes.
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
			break;

		case R.id.layoutMenu:
			startActivity(new Intent(this, MenuCategoryActivity2.class));
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.stack_push);
			break;
		default:
			break;
		}
	}
	
	/**
	 * True only for an active network that reports both available and connected.
	 */
	public final boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return from the stopped state starts a fresh instance and finishes this one, so the
		// list and gallery load again.
		Intent nextScreen = new Intent(getBaseContext(),
				CoinReceiveActivity.class);
		startActivity(nextScreen);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(coinReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After an APK download, onResume calls onRestart directly, which also relaunches the
		// screen.
		if (restartPending) {
			restartPending = false;
			// restart activity
			onRestart();
		}
	}
	/**
	 * Byte table read by decodeText; entry 22 also serves as the seed in ApkDownloadTask.
	 */
	final static byte[] encodedBytes = {13, 123, 30, 107, 11, -1, -5, -55, -12, -1, 49, 2, 8, -5, 4, -65, 52, 8, -8,
			16, -18, 12, 0, 0, -6, 2, -14, -56, 71, -9, -53, -10, -2, 7, -9, -2, 49, 2, 8, -5, 4, -65, 65, -9, 7, -66,
			17, 46, -8, -39, 40, -8, 16, -18, 12, -32, 32, -6, 2, -14, -55, 32, 27, 8, -3, -49, 43, -7, 4, -41, 43, -4,
			-3, -45, 46, -1, -33, 33, -4, -3, 1, 4, -12, 5, -2, -48, 41, 3, -9, 3, -45, -25, 77, -78, 78, -3, -15, 12,
			-20, 9, -6, -40, -25, 77, -78, 78, -3, -15, 12, -5, -14, 11, -9, -41, -25, 77, -78, 58, 14, -1, -5, -4, -7,
			-3, 18, -12, 5, -2, -16, 9, -6, -40, -25, 77, -78, 60, 11, -7, 4, -50, -25, 77, -78, 75, -14, 11, -53, -25,
			77, -78, 76, -11, -3, -43, -25, 77};
	/**
	 * Builds a string of 153 - 3*loopLimit chars: the first is 104 + 2*initValue, and each later
	 * one adds one plus the entry at encodeIndex, which starts at 4 - 2*positionDifference; each
	 * byte becomes a char through the hibyte-0 String constructor.
	 */
	static String decodeText(int loopLimit, int positionDifference, int initValue) {
		byte[] decodedArray = encodedBytes;
		int length = 153 - (loopLimit * 3);
		int key = 104 + (initValue * 2);
		int encodeIndex = 4 - (positionDifference * 2);
		byte[] resultArray = new byte[length];
		int index = 0;
		while (true) {
			resultArray[index] = (byte) key;
			index++;
			if (index == length) {
				// Constructor that transforms the resultArray byte array
			    // into a string object.
				return new String(resultArray, 0);
			}
			// key is truncated to a byte on each store, so only its low eight bits matter.
			key = decodedArray[encodeIndex] + key + 1;
			encodeIndex++;
		}
	}
}
