/*
 * Drives the store's screens end to end under Robolectric against the server inherited from
 * StoreTestCase. Activities are built, clicks and scrolls are simulated, and idleUntil waits for
 * background loads before anything is asserted. next idles the main looper and pops the next
 * started intent, so each check reads the navigation caused by the click just before it. Some
 * tests stop the server, or serve their own failing responses, to reach error and retry views, and
 * restartServer brings it back on the port taken from AppConfig.serverUrl. Others read activity
 * fields such as adapter, loading and homeData directly.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vn.ca.cstore.client.R;

public class BrowseTest extends StoreTestCase {

	private static Intent next(Activity activity) {
		// Idling first runs any work posted by the click, so an intent started from a posted task
		// is also seen; the result is null when nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String id(Intent intent) {
		return intent.getStringExtra("Id");
	}

	private void restartServer() {
		server.start(Integer.parseInt(AppConfig.serverUrl.replaceAll(".*:(\\d+)/", "$1")));
	}

	private static HomeActivity home() {
		// The home tab's activity is reached through MainActivity, and the wait for homeData means
		// callers start from a loaded screen.
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(MainActivity.class).setup().get().getCurrentActivity();
		assertTrue(idleUntil(() -> home.homeData != null));
		return home;
	}

	private static CategoryActivity category(Intent intent) {
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		// Returns on either outcome, a filled adapter or a visible error layout, so error tests
		// can use it too.
		assertTrue(idleUntil(() -> category.adapter != null || category.errorLayout.getVisibility() == View.VISIBLE));
		return category;
	}

	private static Intent categoryIntent(String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra(key, value);
	}

	private static boolean hasBitmap(ImageView view) {
		// The view counts as loaded only once its drawable is a BitmapDrawable.
		return idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void homeTabOpensDetailSearchMoreAndMenu() {
		HomeActivity home = home();
		ListView newest = (ListView) home.findViewById(R.id.lvNewest);
		assertEquals(10, newest.getAdapter().getCount());
		// Position 1 of the newest list maps to app id 25, and banner position 2 to id 24, in the
		// server's data.
		newest.performItemClick(null, 1, 1);
		assertEquals("25", id(next(home)));
		Gallery banners = (Gallery) home.findViewById(R.id.galleryNewest);
		assertEquals(3, banners.getAdapter().getCount());
		banners.performItemClick(null, 2, 2);
		assertEquals("24", id(next(home)));

		EditText search = (EditText) home.findViewById(R.id.searchInput);
		// A blank keyword shows a toast and starts nothing; the padded keyword is sent trimmed as
		// "note".
		search.setText("  ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(home.getString(R.string.input_keyword_search), ShadowToast.getTextOfLatestToast());
		assertNull(next(home));
		search.setText(" note ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = next(home);
		assertEquals(SearchActivity2.class.getName(), results.getComponent().getClassName());
		assertEquals("note", results.getStringExtra("KEY_WORD"));

		// Selecting the favorite tab first makes More open the favorite category.
		home.findViewById(R.id.tvFavorite).performClick();
		home.findViewById(R.id.btnMore).performClick();
		assertEquals("CATEGORY_FAVORITE", next(home).getStringExtra("CATEGORY"));
		home.findViewById(R.id.layoutMenu).performClick();
		assertEquals(MenuCategoryActivity2.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void newerStoreVersionIsOfferedAndDownloaded() {
		server.offerVersion("1.10");
		HomeActivity home = home();
		// Accepting the update prompt leads to an install intent typed as an APK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		assertTrue(idleUntil(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The downloaded file must exceed 1,000,000 bytes; it is deleted afterwards so it does not
		// remain after the test.
		assertTrue(apk.length() > 1000000);
		apk.delete();
	}

	@Test
	public void uninstallPromptNamesInstalledPackagesAndActsOnlyInRegionOne() {
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.samplesoft.notekeeper";
		launcher.activityInfo.name = "Main";
		// Only notekeeper is made launchable, so of the two packages the server asks to remove,
		// only it may appear in the prompt.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.samplesoft.notekeeper"), launcher);
		server.askUninstall("com.samplesoft.notekeeper", "com.example.absent");
		// Region 1 runs first: there, accepting the prompt starts a delete intent for
		// package:com.samplesoft.notekeeper. In region 0 accepting starts nothing. The second next
		// confirms that at most one intent is started.
		for (int region = 1; region >= 0; region--) {
			server.region = region;
			HomeActivity home = home();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("These apps should be removed: [com.samplesoft.notekeeper]", shadowOf(prompt).getMessage().toString());
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent delete = next(home);
			assertEquals(region == 1 ? "package:com.samplesoft.notekeeper" : null, delete == null ? null : delete.getDataString());
			assertNull(next(home));
		}
		// With no packages requested, the last dialog must not be left showing.
		server.askUninstall();
		home();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void homeErrorViewRetries() {
		server.stop();
		// home() is not used here because it waits for homeData, which stays null while the server
		// is down.
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(MainActivity.class).setup().get().getCurrentActivity();
		View error = home.findViewById(R.id.layout_error_report);
		assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
		restartServer();
		error.findViewById(R.id.btnRetry).performClick();
		assertTrue(idleUntil(() -> home.homeData != null));
		// After a successful retry the error view is GONE.
		assertEquals(View.GONE, error.getVisibility());
	}

	/** Rating below 2 shows rate1, [2,3) rate2 ... 5 and above rate5. */
	private static void assertStars(View stars, String rating) {
		// The index is the rating truncated and capped at 5, so entries 0 and 1 both give rate1:
		// "0" gives rate1, "2.5" gives rate2, "7" gives rate5. The shown drawable's pixels must
		// equal the decoded resource.
		int[] bands = { R.drawable.rate1, R.drawable.rate1, R.drawable.rate2, R.drawable.rate3, R.drawable.rate4, R.drawable.rate5 };
		assertTrue(((BitmapDrawable) ((ImageView) stars).getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(
				stars.getResources(), bands[(int) Math.min(5, Float.parseFloat(rating))])));
	}

	@Test
	public void topAppsShowBothColumnsWithIconsStarsAndRecordThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		TopAppsActivity top = (TopAppsActivity) main.getCurrentActivity();
		LinearLayout blocks = (LinearLayout) top.findViewById(R.id.layout_list_top);
		assertTrue(idleUntil(() -> blocks.getChildCount() > 0));
		LinearLayout rows = (LinearLayout) blocks.getChildAt(0).findViewById(R.id.layouttop);
		// Both lists are fetched directly from the same URLs, so each row can be compared with the
		// item at its index.
		List<AppItem> left = HomeActivity.fetchApps(AppConfig.topLeftUrl());
		List<AppItem> right = HomeActivity.fetchApps(AppConfig.topRightUrl());
		assertEquals(18, rows.getChildCount());
		// The two items at index 3 must differ, or the left and right clicks below could not be
		// told apart.
		assertNotEquals(left.get(3).code, right.get(3).code);
		for (int i = 0; i < 18; i++) {
			View row = rows.getChildAt(i);
			assertEquals(left.get(i).title, ((TextView) row.findViewById(R.id.tvTitleleft)).getText().toString());
			assertEquals(right.get(i).title, ((TextView) row.findViewById(R.id.tvTitleright)).getText().toString());
			// The rating shown by the stars comes from each item's category field.
			assertStars(row.findViewById(R.id.imgstartleft), left.get(i).category);
			assertStars(row.findViewById(R.id.imgstartright), right.get(i).category);
		}
		ImageView icon = (ImageView) rows.getChildAt(3).findViewById(R.id.iv1);
		assertTrue(hasBitmap(icon));
		icon.performClick();
		assertEquals(left.get(3).code, id(next(top)));
		rows.getChildAt(3).findViewById(R.id.iv2).performClick();
		assertEquals(right.get(3).code, id(next(top)));
		// Showing the lists leaves 18 rows in tbl_load.
		assertEquals(18, new AppDatabaseHelper(main).getReadableDatabase().rawQuery("SELECT id FROM tbl_load", null).getCount());
		top.findViewById(R.id.layoutMenu).performClick();
		assertEquals(MenuCategoryActivity2.class.getName(), next(top).getComponent().getClassName());
	}

	@Test
	public void topAppsShowTheListThatCameAndTheErrorOfTheOneThatFailed() throws Exception {
		// Port 0 lets the system pick a free port, which is then written into AppConfig.serverUrl.
		HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		store.createContext("/", exchange -> { // top-left holds one app not rated yet; top-right and the rest fail
			boolean left = exchange.getRequestURI().toString().endsWith("top-left");
			byte[] body = (left ? "<apps><app id=\"7\" name=\"New App\" icon=\"\" price=\"0\" provider=\"Sample Soft\" /></apps>" : "error").getBytes("UTF-8");
			exchange.sendResponseHeaders(left ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		store.start();
		AppConfig.serverUrl = "http://127.0.0.1:" + store.getAddress().getPort() + "/";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		TopAppsActivity top = (TopAppsActivity) main.getCurrentActivity();
		LinearLayout blocks = (LinearLayout) top.findViewById(R.id.layout_list_top);
		assertTrue(idleUntil(() -> blocks.getChildCount() > 0));
		// The server is stopped once the first block appears, so only the responses already given
		// are on screen.
		store.stop(0);
		LinearLayout rows = (LinearLayout) blocks.getChildAt(0).findViewById(R.id.layouttop);
		assertEquals(1, rows.getChildCount());
		assertEquals("New App", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitleleft)).getText().toString());
		// An app with no rating yet shows the lowest band, and the failed list still makes
		// loading_error visible.
		assertStars(rows.getChildAt(0).findViewById(R.id.imgstartleft), "0");
		assertEquals(View.VISIBLE, top.findViewById(R.id.loading_error).getVisibility());
	}

	@Test
	public void menuCategoriesOpenTheirLists() {
		// Each entry holds a menu row, the heading its category screen must show, and the category
		// field of that list's first item.
		Object[][] rows = { { R.id.layoutBusiness, "Business", "Invoice Desk" }, { R.id.layoutEntertaiment, "Entertainment", "Movie Night" },
				{ R.id.layoutEducation, "Education", "Math Quiz" }, { R.id.layoutHeal, "Health", "Sleep Timer" },
				{ R.id.layoutLife, "Lifestyle", "Recipe Box" }, { R.id.layoutMusic, "Music", "Pocket Radio" },
				{ R.id.layoutSocial, "Social", "Chat Circle" }, { R.id.layoutNews, "News", "Daily Brief" },
				{ R.id.layoutPhotography, "Photography", "Photo Frame" }, { R.id.layoutShopping, "Shopping", "Shop List" },
				{ R.id.layoutSport, "Sports", "Score Board" }, { R.id.layoutTool, "Tools", "Unit Converter" },
				{ R.id.layoutTravel, "Travel", "Trip Planner" }, { R.id.layoutBook, "Books", "Comic Reader" } };
		MenuCategoryActivity2 menu = Robolectric.buildActivity(MenuCategoryActivity2.class).setup().get();
		for (Object[] row : rows) {
			menu.findViewById((Integer) row[0]).performClick();
			CategoryActivity category = category(next(menu));
			assertEquals(row[1], ((TextView) category.findViewById(R.id.categoryName)).getText().toString());
			assertEquals(row[2], category.adapter.items.get(0).category);
		}
	}

	@Test
	public void menuRowsOpenTheirScreensByLoginState() {
		// Logged out, the coin row leads to LoginActivity, and the enter-coin row stays hidden.
		int[] ids = { R.id.layoutGame, R.id.layoutNewsCleverstore, R.id.layoutContact, R.id.layoutTerms, R.id.layoutPolicy,
				R.id.android, R.id.item_login, R.id.item_register, R.id.idrecivercoin };
		Class<?>[] screens = { GameCategoryActivity.class, NewsActivity.class, ContactActivity.class, PolicyActivity.class,
				PolicyActivity.class, MainActivity.class, LoginActivity.class, RegisterActivity.class, LoginActivity.class };
		MenuCategoryActivity2 menu = Robolectric.buildActivity(MenuCategoryActivity2.class).setup().get();
		assertEquals(View.GONE, menu.enterCoinLayout.getVisibility());
		for (int i = 0; i < ids.length; i++) {
			menu.findViewById(ids[i]).performClick();
			Intent started = next(menu);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Terms and Policy both open PolicyActivity, with page 1 and page 2 (i - 2).
			if (i == 3 || i == 4)
				assertEquals(i - 2, started.getIntExtra("page", 0));
		}
		menu.findViewById(R.id.about).performClick();
		assertEquals(Intent.ACTION_VIEW, next(menu).getAction());

		SharedPreferences session = menu.getSharedPreferences("session", 0);
		session.edit().putBoolean("isLogin", true).putString("isUsername", "ann").putString("isID", "1").commit();
		// The activity is rebuilt because the menu reads the session when it is created; it then
		// shows "ann".
		menu = Robolectric.buildActivity(MenuCategoryActivity2.class).setup().get();
		assertEquals("ann", menu.usernameText.getText().toString());
		int[] loggedIn = { R.id.item_login, R.id.idrecivercoin, R.id.item_enter_coin };
		Class<?>[] loggedInScreens = { ProfileActivity.class, CoinReceiveActivity.class, CoinEnterActivity.class };
		for (int i = 0; i < loggedIn.length; i++) {
			menu.findViewById(loggedIn[i]).performClick();
			assertEquals(loggedInScreens[i].getName(), next(menu).getComponent().getClassName());
		}
		// While logged in, register starts no screen but opens a logout dialog.
		menu.findViewById(R.id.item_register).performClick();
		assertNull(next(menu));
		Dialog logout = ShadowDialog.getLatestDialog();
		logout.findViewById(R.id.btn_yes).performClick();
		assertEquals(menu.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		// The default here is true, so a false result means isLogin was written as false, not just
		// left missing.
		assertFalse(session.getBoolean("isLogin", true));
		assertFalse(logout.isShowing());
		// After logout the row's label returns to the register string.
		assertEquals(menu.getString(R.string.register), menu.registerText.getText().toString());
	}

	@Test
	public void categoryPagesLoadAsTheListScrollsUntilAnEmptyPage() {
		CategoryActivity newest = category(categoryIntent("CATEGORY", "CATEGORY_NEWEST"));
		ListView list = (ListView) newest.findViewById(R.id.lvCategory);
		// Counts 10, 20 and 30 are capped at 26 (10, 20, 26), so the third page adds 6. Each pass
		// waits for the page to land, then scrolls to the last row to ask for the next one.
		for (int count = 10; count <= 30; count += 10) {
			int expected = Math.min(26, count);
			assertTrue(idleUntil(() -> newest.adapter.getCount() == expected && !newest.loading));
			list.setSelection(list.getCount() - 1);
		}
		// The page after 26 arrives empty: the count stays 26, and loading stays true, so
		// scrolling fetches nothing more.
		assertTrue(idleUntil(() -> newest.apps.isEmpty()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(26, newest.adapter.getCount());
		assertTrue(newest.loading);
		for (int i = 0; i < 26; i++)
			assertEquals(String.valueOf(26 - i), newest.adapter.items.get(i).code);
		list.setSelection(0);
		// Idling after scrolling to the top lays out the first row before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).performClick();
		assertEquals("26", id(next(newest)));
	}

	@Test
	public void categoryErrorViewRetriesTheSamePage() {
		server.stop();
		CategoryActivity tools = category(categoryIntent("CATEGORY", "CATEGORY_TOOL"));
		assertEquals(View.VISIBLE, tools.errorLayout.getVisibility());
		restartServer();
		tools.errorLayout.findViewById(R.id.btnRetry).performClick();
		assertTrue(idleUntil(() -> tools.adapter != null));
		assertEquals(2, tools.adapter.getCount());
		// This screen hides its error layout as INVISIBLE, not GONE as on the home screen.
		assertEquals(View.INVISIBLE, tools.errorLayout.getVisibility());
	}

	@Test
	public void gameCategoryListsItsAppsWhileTheHiddenGameListEndsInItsRetryView() {
		GameCategoryActivity games = Robolectric.buildActivity(GameCategoryActivity.class).setup().get();
		assertTrue(idleUntil(() -> games.errorView.getVisibility() == View.VISIBLE));
		games.errorView.findViewById(R.id.btnRetry).performClick();
		// Retry hides the error view at once; it reappears when the reload fails again.
		assertEquals(View.INVISIBLE, games.errorView.getVisibility());
		assertTrue(idleUntil(() -> games.errorView.getVisibility() == View.VISIBLE));

		// A game category takes its heading from GAME_CATEGORY_NAME, and its list holds two apps
		// in server order.
		CategoryActivity puzzle = category(categoryIntent("GAME_CATEGORY_ID", "2").putExtra("GAME_CATEGORY_NAME", "Puzzle"));
		assertEquals("Puzzle", ((TextView) puzzle.findViewById(R.id.categoryName)).getText().toString());
		assertEquals(2, puzzle.adapter.getCount());
		assertEquals("Jigsaw Box", puzzle.adapter.items.get(0).category);
		assertEquals("Block Drop", puzzle.adapter.items.get(1).category);
	}

	@Test
	public void iconsComeFromTheServerThenFromMemoryAndDisk() {
		CategoryActivity books = category(categoryIntent("CATEGORY", "CATEGORY_BOOK"));
		ListView list = (ListView) books.findViewById(R.id.lvCategory);
		assertTrue(hasBitmap((ImageView) list.getChildAt(0).findViewById(R.id.icon)));
		String url = books.adapter.items.get(0).url;
		// The loader's config is read by reflection to reach its disc and memory caches.
		ImageLoaderConfig config = ((RequestManager) ReflectionHelpers.getField(ImageLoader2.getInstance(), "engine")).config;
		assertTrue(config.discCache.getFile(url).length() > 0);
		server.stop();
		// With the server down, a new row gets its bitmap at once from the memory cache.
		ImageView again = (ImageView) books.adapter.getView(0, null, list).findViewById(R.id.icon);
		assertTrue(again.getDrawable() instanceof BitmapDrawable);
		// The keys are first copied into an array, so the cache is not iterated while entries are
		// removed from it.
		for (String key : config.memoryCache.keys().toArray(new String[0]))
			config.memoryCache.remove(key);
		again = (ImageView) books.adapter.getView(0, null, list).findViewById(R.id.icon);
		// With memory cleared, the new row starts without a bitmap and gets one later, which can
		// only come from the disc cache since the server is stopped.
		assertFalse(again.getDrawable() instanceof BitmapDrawable);
		assertTrue(hasBitmap(again));
	}
}
