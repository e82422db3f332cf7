package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Shared state of the running app and the addresses of the store server. UpdateHelper is the
 * same class under its second name.
 *
 * Every address is built from serverUrl (this machine by default; tests and the start point it
 * at the server they run). The scheme:
 *   serverUrl + "api/apps?list=<list>"                      the two top lists, whole list
 *                                                            (list = top-right, top-left)
 *   serverUrl + "api/apps?list=<list>&page=" + page         a category list, page 0, 1, ...
 *                                                            (list = newest, mostdownload,
 *                                                            favorite, business, entertainment,
 *                                                            education, health, life, music,
 *                                                            social, news, photography,
 *                                                            shopping, sport, tool, travel, book)
 *   serverUrl + "api/apps?list=game&type=<id>&page=" + page  the games of one game category
 *   serverUrl + "api/download?id=<app id>&key=<key>&user=<user>"  the APK of one app
 *   serverUrl + "api/home"                                   the home tab's JSON (homeData):
 *                                                            {"id", "region", "uninstall": [package..],
 *                                                            "version": {"name", "linkenable",
 *                                                            "linkdownload", "downloadUrl"}}
 *   serverUrl + "api/banners?list=<list>"                    the home tab's banners of one list
 *                                                            (newest, mostdownload, favorite);
 *                                                            <app> with icon = the banner image
 * The lists answer XML: <app id icon name price averageRating downloadCount provider .../>
 * (the readers append "&width=128" to icon, so an icon address carries a query); the download
 * answers the APK bytes with a Content-Length.
 */
public class AppConfig {

	/** Base address of the store server, ending in "/". */
	public static String serverUrl = "http://127.0.0.1:8080/";

	/** Broadcast action sent when the server's install list has been saved. */
	public static final String updateTag = "app.ui.UPDATE_REFRESH";

	/** Folder of downloaded APK files; the delete listeners use the same path. */
	@SuppressLint("SdCardPath")
	public static final String downloadDirectory = "/mnt/sdcard/download/";

	/** Device id hash (or imei) sent with downloads and syncs. */
	public static String deviceId = "";
	/** "update", "detail", "refresh", "person" or "": what a screen should reload on resume. */
	public static String pendingReload = "";
	/** "refresh" asks the main screen to recount the update badge. */
	public static String badgeRefresh = "";
	/** "all" while the update tab updates every app in turn. */
	public static String updateMode = "";
	public static String updateRefresh = "";
	/** Username of the session. */
	public static String username;
	/** E-mail of the session. */
	public static String email;
	/** Version name of this app. */
	public static String versionName;
	/** The "updatenotify" extra of the start, or "null". */
	public static String updateNotify;
	/** Raw answer of the notification request. */
	public static String notificationResponse;

	/** Apps with an update, filled by AppDatabaseHelper.getUpdatableApps. */
	public static ArrayList<AppDetail> updatableApps = new ArrayList<AppDetail>();
	/** Banners of the home tab's newest list. */
	public static ArrayList<Banner> banners = new ArrayList<Banner>();

	/** The badge of the update tab. */
	public static FrameLayout updateBadge;
	public static Bitmap avatarBitmap;

	/** Count of updatable apps shown on the badge. */
	public static int updateCount;
	/** Index and size of the update-all queue. */
	public static int updateAllIndex;
	public static int updateAllSize;
	/** Period of the notification alarm in seconds, now and when last scheduled. */
	public static int notifyPeriodSeconds;
	public static int scheduledPeriodSeconds;

	public static boolean updateAvailable;
	public static boolean installing;
	public static boolean downloading;
	public static boolean checking;
	public static boolean cancelled;

	public static final class Banner {
		/** App id and image address. */
		public String id, imageUrl;
	}

	public static String homeUrl() { return serverUrl + "api/home"; }
	/** Format with one %s, the list name. */
	public static String bannersUrlFormat() { return serverUrl + "api/banners?list=%s"; }
	public static String topRightUrl() { return serverUrl + "api/apps?list=top-right"; }
	public static String topLeftUrl() { return serverUrl + "api/apps?list=top-left"; }
	public static String newestListUrl() { return listUrl("newest"); }
	public static String mostDownloadListUrl() { return listUrl("mostdownload"); }
	public static String favoriteListUrl() { return listUrl("favorite"); }
	public static String businessListUrl() { return listUrl("business"); }
	public static String entertainmentListUrl() { return listUrl("entertainment"); }
	public static String educationListUrl() { return listUrl("education"); }
	public static String healthListUrl() { return listUrl("health"); }
	public static String lifeListUrl() { return listUrl("life"); }
	public static String musicListUrl() { return listUrl("music"); }
	public static String socialListUrl() { return listUrl("social"); }
	public static String newsListUrl() { return listUrl("news"); }
	public static String photographyListUrl() { return listUrl("photography"); }
	public static String shoppingListUrl() { return listUrl("shopping"); }
	public static String sportListUrl() { return listUrl("sport"); }
	public static String toolListUrl() { return listUrl("tool"); }
	public static String travelListUrl() { return listUrl("travel"); }
	public static String bookListUrl() { return listUrl("book"); }

	/** Format with one %s, the game category id; the caller appends the page. */
	public static String gameListUrlFormat() { return serverUrl + "api/apps?list=game&type=%s&page="; }

	private static String listUrl(String list) {
		return serverUrl + "api/apps?list=" + list + "&page=";
	}

	/** Format with three %s: app id, key (id + "." + md5 of deviceId), username. */
	public static String downloadUrlFormat() {
		return serverUrl + "api/download?id=%s&key=%s&user=%s";
	}

	/** True when the package is installed with a launcher entry. */
	public static boolean hasLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	/** Installed version name of the package, or "" when it is not installed. */
	public static String getAppVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
