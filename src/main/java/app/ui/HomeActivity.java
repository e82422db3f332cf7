/*
 * Loads the three app lists and their banner lists in one background task, then binds each tab's
 * list or grid and gallery and checks the server's home answer for update and uninstall prompts.
 * onCreate wires the search box, tabs, menu and retry button, shows the first tab and starts
 * LoadTask; retry starts a fresh LoadTask. A failed app list fails the whole load and shows the
 * error view, while a failed banner list becomes empty and a failed home request only skips the
 * prompts. DownloadTask saves the store's APK behind a progress dialog and hands it to the
 * installer.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.ca.cstore.client.R;

/**
 * The home tab: three lists (newest,
 * most downloaded, favourite), each with its banner gallery, a search box, and the store's own
 * update and uninstall prompts when homeData asks for them.
 */
public class HomeActivity extends BaseTrackingActivity implements View.OnClickListener {

	/** The newest apps; the coin and purchase popups show its first three. */
	public static List<AppItem> newestApps = new ArrayList<AppItem>();
	/**
	 * These start empty and are replaced as a whole by LoadTask.onPostExecute, never filled in
	 * place.
	 */
	List<AppItem> mostDownloadApps = new ArrayList<AppItem>();
	List<AppItem> favoriteApps = new ArrayList<AppItem>();
	/**
	 * Banner items carry their banner image in url; after a successful load none of these lists is
	 * null, since a failed banner fetch becomes an empty list.
	 */
	List<AppItem> bannerListNewest = new ArrayList<AppItem>();
	List<AppItem> bannerListMostDownload = new ArrayList<AppItem>();
	List<AppItem> bannerListFavorite = new ArrayList<AppItem>();
	/** The server's home answer (AppConfig.homeUrl), null until loaded. */
	JSONObject homeData;
	EditText searchInput;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	/**
	 * sections and tabs are parallel arrays indexed by tab number 0 to 2, in the same order as
	 * CATEGORIES and LISTS.
	 */
	private LinearLayout[] sections;
	private TextView[] tabs;
	private int selectedTab;
	private static final String[] CATEGORIES = { "CATEGORY_NEWEST", "CATEGORY_MOST_DOWNLOAD",
			"CATEGORY_FAVORITE" };
	/**
	 * Indexed like LoadTask's lists array and filled into bannersUrlFormat: index 2 asks for the
	 * "favorite" banners.
	 */
	private static final String[] LISTS = { "newest", "mostdownload", "favorite" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_home);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_small);
		errorLayout = (RelativeLayout) findViewById(R.id.layout_error_report);
		searchInput = (EditText) findViewById(R.id.searchInput);
		searchInput.setOnEditorActionListener(new HomeSearchEditorListener(this));
		findViewById(R.id.btnSearch).setOnClickListener(new OpenActivityClickListener(this));
		findViewById(R.id.btnClear).setOnClickListener(new ActionClickListener(this));
		sections = new LinearLayout[] { (LinearLayout) findViewById(R.id.layoutNewest),
				(LinearLayout) findViewById(R.id.layoutMostDownload),
				(LinearLayout) findViewById(R.id.layoutFavorite) };
		tabs = new TextView[] { (TextView) findViewById(R.id.tvNewest),
				(TextView) findViewById(R.id.tvMostDownload), (TextView) findViewById(R.id.tvFavorite) };
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setOnClickListener(this);
		findViewById(R.id.btnMore).setOnClickListener(this);
		findViewById(R.id.layoutMenu).setOnClickListener(this);
		((Button) errorLayout.findViewById(R.id.btnRetry)).setOnClickListener(this);
		// selectTab loops over sections and tabs, so it must run after both arrays are built.
		selectTab(0);
		new LoadTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tracker != null && Build.MODEL != null)
			tracker.sendView("CleverStore/Version 2.0/Trang Chu/" + Build.MODEL);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvNewest:
			selectTab(0);
			break;
		case R.id.tvMostDownload:
			selectTab(1);
			break;
		case R.id.tvFavorite:
			selectTab(2);
			break;
		case R.id.btnMore:
			Intent category = new Intent(this, CategoryActivity.class);
			// Example: with the favourite tab shown, selectedTab is 2 and "CATEGORY_FAVORITE" is
			// sent.
			category.putExtra("CATEGORY", CATEGORIES[selectedTab]);
			startActivity(category);
			break;
		case R.id.layoutMenu:
			startActivity(new Intent(this, MenuCategoryActivity2.class));
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
			break;
		case R.id.btnRetry:
			errorLayout.setVisibility(View.GONE);
			new LoadTask().execute();
			break;
		}
	}

	/**
	 * Shows only the chosen section and highlights its tab; the loop bound is sections.length but
	 * it also indexes tabs, so both arrays must keep the same length.
	 */
	private void selectTab(int tab) {
		selectedTab = tab;
		for (int i = 0; i < sections.length; i++) {
			sections[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
			tabs[i].setBackgroundColor(i == tab ? 0xff33658a : 0x00000000);
			tabs[i].setTextColor(i == tab ? 0xffffffff : 0xff000000);
		}
	}

	/** Empties the search box (ActionClickListener, and after a search is sent). */
	void clearSearchInput() {
		searchInput.setText("");
	}

	/**
	 * Fetches an XML list of <app> elements by POST; null when the request or the parse fails.
	 * code and id get the app id; name, title and text its name; imageUrl the icon at width 128
	 * and url the icon as given (a banner's image); proMessage the provider.
	 */
	static List<AppItem> fetchApps(String url) {
		// A failed request and a failed parse both give null, which LoadTask treats as a failed
		// app list or as an empty banner list.
		String xml = XmlHttpParser.postRequest(url);
		if (xml == null)
			return null;
		Document document = XmlHttpParser.parseXml(xml);
		if (document == null)
			return null;
		List<AppItem> list = new ArrayList<AppItem>();
		NodeList nodeList = document.getElementsByTagName("app");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			AppItem item = new AppItem();
			item.code = item.id = element.getAttribute("id");
			item.name = item.title = item.text = element.getAttribute("name");
			item.url = element.getAttribute("icon");
			// Example: icon "img?id=7" gives imageUrl "img?id=7&width=128"; a missing icon
			// attribute is the empty string, so url is empty and imageUrl is just "&width=128".
			item.imageUrl = item.url.concat("&width=128");
			item.proMessage = element.getAttribute("provider");
			item.price = item.priceMessage = element.getAttribute("price");
			// The fields are reused: category carries the average rating and description the
			// download count, both as the attribute strings.
			item.category = element.getAttribute("averageRating");
			item.description = element.getAttribute("downloadCount");
			list.add(item);
		}
		return list;
	}

	/** True when the dotted version server is above local ("2.10" > "2.9"). */
	static boolean isNewer(String server, String local) {
		// Parts compare as integers and the shorter version is padded with zeros: "2.10" vs "2.9"
		// compares 10 with 9 and returns true, while "2.0" vs "2" is equal and returns false.
		String[] a = server.split("\\.");
		String[] b = local == null ? new String[0] : local.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	/**
	 * Parts that aren't integers, such as "1b" or an empty part, count as 0, so "1.1b" and "1.0"
	 * compare equal.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Binds one tab: the list or grid gets its own copy of apps, and the gallery gets only the
	 * banners' image urls in banner order and is hidden when there are none.
	 */
	private void showList(List<AppItem> apps, List<AppItem> banners,
			AbsListView listView, Gallery gallery, android.widget.AdapterView.OnItemClickListener
			appClick, android.widget.AdapterView.OnItemClickListener bannerClick) {
		listView.setAdapter(new AppItemAdapter(this, new ArrayList<AppItem>(apps)));
		listView.setOnItemClickListener(appClick);
		List<String> images = new ArrayList<String>();
		for (int i = 0; i < banners.size(); i++)
			images.add(banners.get(i).url);
		gallery.setAdapter(new GalleryAdapter(this, images));
		gallery.setOnItemClickListener(bannerClick);
		gallery.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** Offers the store's update when homeData names a newer version, then the uninstall prompt. */
	private void checkHomeData() {
		// One try covers both prompts, so an exception while preparing the update dialog also
		// skips the uninstall check.
		try {
			// A missing "version" object shows no update dialog, and an empty name parses as 0 so
			// it is not newer than the installed version.
			JSONObject version = homeData.optJSONObject("version");
			if (version != null && isNewer(version.optString("name", ""),
					AppConfig.getAppVersionName(this, getPackageName()))) {
				new AlertDialog.Builder(this).setTitle("CStore " + version.getString("name"))
						.setMessage("A new version of the store is available. Update now?")
						.setPositiveButton("Update", new UpdateDialogClickListener(this))
						.setNegativeButton("Later", new DismissClickListener(this)).show();
			}
			JSONArray packages = homeData.optJSONArray("uninstall");
			List<String> installed = new ArrayList<String>();
			// The loop condition also handles a missing "uninstall" array; only packages with a
			// launch intent on this device are kept.
			for (int i = 0; packages != null && i < packages.length(); i++)
				if (AppConfig.hasLaunchIntent(this, packages.getString(i)))
					installed.add(packages.getString(i));
			if (!installed.isEmpty()) {
				new AlertDialog.Builder(this).setTitle("Uninstall")
						.setMessage("These apps should be removed: " + installed)
						.setPositiveButton("Uninstall", new UninstallClickListener(this,
								installed.toArray(new String[installed.size()])))
						.setNegativeButton("Cancel", new DismissDialogListener2(this)).show();
			}
		} catch (Exception e) {
			Log.e("APPLOG", "Home data --> " + e);
		}
	}

	/**
	 * Results stay in the task's fields during doInBackground and reach the activity only in
	 * onPostExecute, on the main thread.
	 */
	final class LoadTask extends AsyncTask<Void, Void, Boolean> {
		private JSONObject data;
		private List<AppItem>[] lists;
		private List<AppItem>[] banners;

		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		protected Boolean doInBackground(Void... params) {
			lists = new List[] { fetchApps(AppConfig.newestListUrl() + 0),
					fetchApps(AppConfig.mostDownloadListUrl() + 0), fetchApps(AppConfig.favoriteListUrl() + 0) };
			banners = new List[3];
			for (int i = 0; i < 3; i++) {
				// A failed app list stops the task at once: the banners of this and later lists
				// and the home answer are not fetched, and the activity keeps its previous lists.
				if (lists[i] == null)
					return false;
				// Example: for i = 1 the format is filled with "mostdownload".
				banners[i] = fetchApps(String.format(AppConfig.bannersUrlFormat(), LISTS[i]));
				if (banners[i] == null)
					banners[i] = new ArrayList<AppItem>();
			}
			// The home answer is optional: a failed request or unparsable JSON leaves data null
			// and the task still succeeds.
			String json = XmlHttpParser.postRequest(AppConfig.homeUrl());
			try {
				data = json == null ? null : new JSONObject(json);
			} catch (Exception e) {
				Log.e("APPLOG", "Home data --> " + e);
			}
			return true;
		}

		protected void onPostExecute(Boolean ok) {
			loadingLayout.setVisibility(View.GONE);
			if (!ok) {
				errorLayout.setVisibility(View.VISIBLE);
				return;
			}
			newestApps = lists[0];
			mostDownloadApps = lists[1];
			favoriteApps = lists[2];
			bannerListNewest = banners[0];
			bannerListMostDownload = banners[1];
			bannerListFavorite = banners[2];
			showList(newestApps, bannerListNewest, (ListView) findViewById(R.id.lvNewest),
					(Gallery) findViewById(R.id.galleryNewest), new NewestAppClickListener(HomeActivity.this),
					new NewestBannerClickListener(HomeActivity.this));
			showList(mostDownloadApps, bannerListMostDownload,
					(ListView) findViewById(R.id.lvMostDownload),
					(Gallery) findViewById(R.id.galleryMostDownload),
					new MostDownloadAppClickListener(HomeActivity.this), new MostDownloadBannerClickListener(HomeActivity.this));
			showList(favoriteApps, bannerListFavorite, (GridView) findViewById(R.id.gvFavorite),
					(Gallery) findViewById(R.id.galleryFavorite), new FavoriteAppClickListener(HomeActivity.this),
					new FavoriteBannerClickListener(HomeActivity.this));
			// The banner screens (BannerActivity) show the newest banners.
			AppConfig.banners.clear();
			// AppConfig.banners was cleared first, so a retry doesn't add duplicates; each entry
			// copies a newest banner's code and image url.
			for (int i = 0; i < bannerListNewest.size(); i++) {
				AppConfig.Banner banner = new AppConfig.Banner();
				banner.id = bannerListNewest.get(i).code;
				banner.imageUrl = bannerListNewest.get(i).url;
				AppConfig.banners.add(banner);
			}
			// homeData changes only after a successful load, and the prompts are checked only when
			// the home request succeeded.
			homeData = data;
			if (homeData != null)
				checkHomeData();
		}
	}

	/** Downloads the store's own APK (UpdateDialogClickListener) and opens the installer. */
	final class DownloadTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(HomeActivity.this);
			progressDialog.setMessage("Downloading file..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected String doInBackground(String... urls) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				// The content length is -1 when the server doesn't send one; progress is then
				// never published but the download continues.
				long length = connection.getContentLength();
				File directory = new File(AppConfig.downloadDirectory);
				directory.mkdirs();
				// The file name is fixed, so each download overwrites the previous APK.
				File file = new File(directory, "cstore.apk");
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				long total = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					// Example: 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25; multiplying first
					// keeps the long division from truncating to 0.
					if (length > 0)
						publishProgress((int) (total * 100 / length));
				}
				out.close();
				in.close();
				connection.disconnect();
				return file.getAbsolutePath();
			} catch (Exception e) {
				// Any failure, including a timeout, ends up here and returns null, which
				// onPostExecute reports with a toast.
				Log.e("APPLOG", "Home download --> " + e);
				return null;
			}
		}

		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		protected void onPostExecute(String path) {
			progressDialog.dismiss();
			if (path == null) {
				Toast.makeText(HomeActivity.this, "Download failed.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			startActivity(install);
		}
	}
}
