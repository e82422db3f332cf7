/*
 * Drives the news, banner, search, result and promotion screens against the StoreServer that
 * StoreTestCase starts. The helpers build an activity with Robolectric, click one of its views and
 * return the intent that click started, which is then used to start the next screen; news()
 * reaches NewsActivity from the home tab through the menu screen this way. idleUntil from the base
 * class runs the main looper until background loads settle, and several tests assert the failure
 * or empty paths those loads end in. AppConfig.banners is static and shared by the screens, so the
 * banner test refills it and clears it in a finally block.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.ca.cstore.client.R;

public class NewsSearchTest extends StoreTestCase {

	/** The home tab, its banners loaded from the server (they fill AppConfig.banners). */
	private HomeActivity home() {
		// idleUntil allows at most ten seconds for the server's banners to arrive; the assert
		// fails the test if they never do.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(idleUntil(() -> AppConfig.banners.size() > 0));
		// Right after start the tab host's current child is the home tab.
		return (HomeActivity) main.getCurrentActivity();
	}

	/**
	 * Runs the activity up to resumed with the given intent, which is how an intent read from one
	 * screen starts the next.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns the intent the click started, or null when it started none; getNextStartedActivity
	 * also takes the intent off the shadow's queue, so each one is read only once.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private NewsActivity news() {
		HomeActivity home = home();
		MenuCategoryActivity2 menu = start(MenuCategoryActivity2.class, click(home, R.id.layoutMenu));
		// The home tab's menu button starts the menu screen, and that screen's news entry starts
		// NewsActivity.
		return start(NewsActivity.class, click(menu, R.id.layoutNewsCleverstore));
	}

	@Test
	public void newsFromMenuEndsInItsFailurePathAndLoadsMoreAgain() {
		NewsActivity news = news();
		LoadMoreListView list = (LoadMoreListView) news.findViewById(R.id.newsListView1);
		// The small spinner turning GONE marks the end of the first page load; the list is still
		// empty afterwards.
		assertTrue(idleUntil(() -> news.findViewById(R.id.loading_small).getVisibility() == View.GONE));
		assertEquals(0, news.newsItems.size());
		assertFalse(news.isFinishing());
		// LoadFailureRunnable re-arms the list; the next layout at its end asks for the page again
		// (onDone), and that load's failure re-arms it once more.
		assertTrue(idleUntil(() -> !list.loading));
		// Forces a new layout so that the list checks its end again and asks for the next page.
		list.requestLayout();
		assertTrue(idleUntil(() -> list.loading));
		assertTrue(idleUntil(() -> !list.loading));

		// A row (here one put in by hand: the list's address is hidden) opens its detail.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("title", "Store news");
		item.put("link_api_detail", server.baseUrl() + "news?id=1");
		news.newsItems.add(item);
		news.adapter.notifyDataSetChanged();
		// Position 1 lies past the single added row, so this click starts nothing; position 0 is
		// the added row.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(news).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
		// The row's link_api_detail value is handed on unchanged as an extra of the same name.
		assertEquals(server.baseUrl() + "news?id=1", detail.getStringExtra("link_api_detail"));
		// The server has no such news: the detail screen tells so and closes.
		DetailNewsActivity shown = start(DetailNewsActivity.class, detail);
		// idleUntil returns once the detail screen has finished, after its load came back without
		// the news.
		assertTrue(idleUntil(() -> shown.isFinishing()));
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerButtonsOfNews() {
		NewsActivity news = news();
		Gallery gallery = gallery(news);
		// Clicks the selected banner with its own view, position and id, as a tap on it would.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), gallery.getSelectedItemId());
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The selected item id indexes AppConfig.banners, which home() filled from the server, and
		// that banner's id travels as the Id extra.
		assertEquals(AppConfig.banners.get((int) gallery.getSelectedItemId()).id, detail.getStringExtra("Id"));
		assertEquals(SearchActivity.class.getName(), click(news, R.id.layoutSearch).getComponent().getClassName());
		Intent logo = click(news, R.id.layoutLogo);
		assertEquals(MainActivity.class.getName(), logo.getComponent().getClassName());
		// The logo brings MainActivity back with FLAG_ACTIVITY_CLEAR_TOP and closes the news
		// screen in the same step.
		assertTrue((logo.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && news.isFinishing());
		// A news screen started alone with an empty intent: its menu button only finishes it.
		NewsActivity other = start(NewsActivity.class, new Intent());
		other.findViewById(R.id.layoutMenu).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void bannersWithoutAnImageKeepTheirPlaceAndLeaveNoPartialFile() throws Exception {
		// A banner image that the server cuts off partway (then it is gone), one given as a bare path
		// and one that loads.
		ServerSocket cut = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Serves exactly one response: it reads the request headers, closes the listening socket
		// so that the accept loop ends and any later fetch is refused, then declares a chunk of
		// 400 hex (1024) bytes, sends only 100 of them and closes the connection.
		daemon(() -> {
			try {
				while (true) {
					Socket client = cut.accept();
					daemon(() -> {
						try {
							BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
							// Skips the request headers, stopping at the blank line that ends them
							// or at the end of the stream.
							for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine())
								;
							// Closed before the reply is written, so a retry of the same image
							// cannot connect.
							cut.close();
							client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\n"
									+ "Transfer-Encoding: chunked\r\n\r\n400\r\n" + "x".repeat(100)).getBytes("US-ASCII"));
							client.close();
						} catch (IOException e) {
						}
					});
				}
			} catch (IOException e) {
			}
		});
		AppConfig.Banner partial = new AppConfig.Banner();
		// Port 0 in the ServerSocket above gave a free port, which the URL has to name.
		partial.imageUrl = "http://127.0.0.1:" + cut.getLocalPort() + "/banners/cut.png";
		AppConfig.Banner bare = new AppConfig.Banner();
		// A path with neither scheme nor host.
		bare.imageUrl = "banners/summer.png";
		AppConfig.Banner shown = new AppConfig.Banner();
		// This image is served by StoreServer, so it is the one that loads.
		shown.imageUrl = server.baseUrl() + "api/icon?id=7&banner=1";
		shown.id = "7";
		// Replaces whatever home() or an earlier test left, so the screen shows exactly these
		// three banners.
		AppConfig.banners.clear();
		AppConfig.banners.add(partial);
		AppConfig.banners.add(bare);
		AppConfig.banners.add(shown);
		try {
			BannerActivity banner = start(BannerActivity.class, new Intent());
			// The cut-off download must not leave a file under the URL's last path segment in the
			// files directory.
			assertFalse(new File(banner.getFilesDir(), "cut.png").exists());
			// The banners that came without an image keep their places: the third opens its own app.
			Gallery gallery = gallery(banner);
			// Position 2 opens the app with id 7 only if the two banners without an image still
			// hold positions 0 and 1.
			gallery.performItemClick(null, 2, gallery.getAdapter().getItemId(2));
			assertEquals("7", shadowOf(banner).getNextStartedActivity().getStringExtra("Id"));
			// With no banners at all, the placeholder opens nothing.
			AppConfig.banners.clear();
			BannerActivity none = start(BannerActivity.class, new Intent());
			// With an empty list, position 0 is the placeholder item.
			gallery(none).performItemClick(null, 0, gallery(none).getAdapter().getItemId(0));
			assertNull(shadowOf(none).getNextStartedActivity());
		} finally {
			// ServerSocket.close does nothing on a socket that is already closed, so this matters
			// only when no request ever arrived; clearing the banners keeps them away from the
			// tests that follow.
			cut.close();
			AppConfig.banners.clear();
		}
	}

	@Test
	public void resultsStartedWithoutAKeywordWaitForOne() {
		// Started from the menu without KEY_WORD, the results screen starts no load, so the
		// spinner stays INVISIBLE even after the looper idles.
		SearchActivity2 results = start(SearchActivity2.class, new Intent().putExtra("from", "menu"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, results.findViewById(R.id.loading_small).getVisibility());
		// Cancel closes the search box and brings the title back.
		results.findViewById(R.id.ibCancelSearch).performClick();
		assertEquals(View.VISIBLE, results.titleText.getVisibility());
	}

	@Test
	public void keywordScreenFillsTheBoxAndHandsTheKeywordOn() {
		SearchActivity search = start(SearchActivity.class, click(home(), R.id.btnSearch));
		assertTrue(idleUntil(() -> search.findViewById(R.id.layoutkeyword).getVisibility() == View.VISIBLE));
		TextView slot = (TextView) search.findViewById(R.id.name_three);
		slot.setText(" angry birds ");
		slot.performClick();
		assertEquals("angry birds", ((TextView) search.findViewById(R.id.autoComplete)).getText().toString());
		Intent results = click(search, R.id.bt_seach);
		assertEquals(SearchActivity2.class.getName(), results.getComponent().getClassName());
		assertEquals("angry birds", results.getStringExtra("KEY_WORD"));
		assertEquals(MenuCategoryActivity2.class.getName(), click(search, R.id.layoutMenu).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), click(search, R.id.layoutLogo).getComponent().getClassName());
		assertTrue(search.isFinishing());

		offline();
		SearchActivity lost = start(SearchActivity.class, new Intent());
		assertTrue(idleUntil(() -> lost.findViewById(R.id.layout_error_report).getVisibility() == View.VISIBLE));
		assertEquals(View.INVISIBLE, lost.findViewById(R.id.layoutkeyword).getVisibility());
	}

	@Test
	public void resultsShowTheErrorViewRetryAndSearchAgainFromTheBox() {
		SearchActivity2 results = start(SearchActivity2.class, new Intent().putExtra("KEY_WORD", "chess"));
		// With a keyword, the first search load ends in the error layout.
		assertTrue(idleUntil(() -> results.errorLayout.getVisibility() == View.VISIBLE));
		// Retry hides the error layout and shows the spinner at once; the new load then ends in
		// the error layout again.
		results.findViewById(R.id.btnRetry).performClick();
		assertEquals(View.INVISIBLE, results.errorLayout.getVisibility());
		assertEquals(View.VISIBLE, results.findViewById(R.id.loading_small).getVisibility());
		assertTrue(idleUntil(() -> results.errorLayout.getVisibility() == View.VISIBLE));

		EditText box = (EditText) results.findViewById(R.id.etSearch);
		// A keyword that is blank once trimmed is refused with the input_keyword_search toast, and
		// the search box stays open.
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(results.getString(R.string.input_keyword_search), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, results.searchFrame.getVisibility());
		// Surrounding spaces are trimmed before the keyword is stored; the box then closes, the
		// title comes back and a new load runs until the spinner hides.
		box.setText(" puzzle ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("puzzle", results.keyword);
		assertEquals(View.INVISIBLE, results.searchFrame.getVisibility());
		assertEquals(View.VISIBLE, results.titleText.getVisibility());
		assertTrue(idleUntil(() -> results.findViewById(R.id.loading_small).getVisibility() == View.INVISIBLE));

		// Cancel also closes the box on a screen started with no extras at all.
		SearchActivity2 empty = start(SearchActivity2.class, new Intent());
		empty.findViewById(R.id.ibCancelSearch).performClick();
		assertEquals(View.INVISIBLE, empty.searchFrame.getVisibility());
		assertEquals(View.VISIBLE, empty.titleText.getVisibility());
	}

	@Test
	public void resultsOfflineRetryOnlyWhenConnected() {
		offline();
		// offline() leaves no active network and an empty network list, so the screen opens on its
		// no-network view.
		SearchActivity2 results = start(SearchActivity2.class, new Intent().putExtra("KEY_WORD", "chess"));
		assertEquals(View.VISIBLE, results.noNetworkLayout.getVisibility());
		// While offline, retry only shows the no_network toast and keeps the no-network view up.
		results.findViewById(R.id.retry_button).performClick();
		assertEquals(results.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, results.noNetworkLayout.getVisibility());
		setConnected(true);
		// Once connected, retry hides the no-network view and runs the search, which ends in the
		// error layout.
		results.findViewById(R.id.retry_button).performClick();
		assertEquals(View.GONE, results.noNetworkLayout.getVisibility());
		assertTrue(idleUntil(() -> results.errorLayout.getVisibility() == View.VISIBLE));
	}

	@Test
	public void resultRowOpensTheDetailScreen() {
		SearchActivity2 results = start(SearchActivity2.class, new Intent());
		AppItem app = new AppItem();
		app.code = "7";
		app.category = "Chess Pro";
		app.name = "Board Games Ltd";
		app.price = "0";
		app.url = server.baseUrl() + "api/icon?id=7";
		ArrayList<AppItem> items = new ArrayList<AppItem>();
		items.add(app);
		// The row comes straight from a ResultAdapter over one hand-made item, so no server search
		// is involved.
		View row = new ResultAdapter(results, items).getView(0, null, null);
		// The name view shows the item's category field, and the provider view shows its name
		// field.
		assertEquals("Chess Pro", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		assertEquals("Board Games Ltd", ((TextView) row.findViewById(R.id.tvProvider)).getText().toString());
		row.performClick();
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The Id extra carries the item's code.
		assertEquals("7", detail.getStringExtra("Id"));
	}

	@Test
	public void keywordIsPercentEncodedForTheRequest() throws Exception {
		// Mixes spaces, reserved URL characters and non-ASCII letters.
		String keyword = "Angry birds +&=/?# ti\u1ebfng Vi\u1ec7t";
		String encoded = SearchActivity2.encodeKeyword(keyword);
		// Each space becomes %20 rather than +, each reserved character is escaped, and each
		// non-ASCII letter becomes its UTF-8 bytes in percent form.
		assertEquals("Angry%20birds%20%2B%26%3D%2F%3F%23%20ti%E1%BA%BFng%20Vi%E1%BB%87t", encoded);
		// URLDecoder restores the exact keyword, so encoding loses nothing.
		assertEquals(keyword, URLDecoder.decode(encoded, "UTF-8"));
		// Letters, digits, hyphen, underscore, dot and tilde pass through unchanged.
		assertEquals("a-Z_0.9~", SearchActivity2.encodeKeyword("a-Z_0.9~"));
	}

	@Test
	public void promotionPageLoadsBackWalksHistoryAndCloses() throws Exception {
		// A temporary HTML page with a single link; deleteOnExit removes it when the JVM ends.
		File page = File.createTempFile("promo", ".html");
		page.deleteOnExit();
		FileWriter writer = new FileWriter(page);
		writer.write("<html><body><a href=\"next.html\">More</a></body></html>");
		writer.close();
		String url = page.toURI().toString();
		PromotionActivity promo = start(PromotionActivity.class, new Intent().putExtra("qclink", url));
		WebView web = (WebView) promo.findViewById(R.id.mywebView);
		// The screen loads its qclink extra into the WebView and turns JavaScript on.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The page's link opened the next page in the same view.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(url.replace(page.getName(), "next.html"));
		back(promo);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(promo.isFinishing());
		// The back call left the pushed history as it was, so this press is counted as the
		// screen's own back and finishes it.
		back(promo);
		assertTrue(promo.isFinishing());

		PromotionActivity closed = start(PromotionActivity.class, new Intent().putExtra("qclink", url));
		closed.findViewById(R.id.myImgCloseButton).performClick();
		assertTrue(closed.isFinishing());
		// An empty qclink makes the screen finish as soon as it starts.
		assertTrue(start(PromotionActivity.class, new Intent().putExtra("qclink", "")).isFinishing());
	}

	/** The banner screen's cover-flow gallery. */
	private static Gallery gallery(Activity screen) {
		// Scans only the layout's direct children and keeps the last Gallery among them; returns
		// null when there is none.
		ViewGroup banner = (ViewGroup) screen.findViewById(R.id.layoutWithBanner_main);
		Gallery gallery = null;
		for (int i = 0; i < banner.getChildCount(); i++)
			gallery = banner.getChildAt(i) instanceof Gallery ? (Gallery) banner.getChildAt(i) : gallery;
		return gallery;
	}

	private static void daemon(Runnable job) {
		// Daemon threads do not keep the JVM alive, so the endless accept loop cannot hold up the
		// end of the run.
		Thread thread = new Thread(job);
		thread.setDaemon(true);
		thread.start();
	}

	private static void back(Activity activity) {
		// Sends the down and up halves of a single back press, as the hardware key does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** No active network and none in the list SearchActivity2 reads. */
	private static void offline() {
		setConnected(false);
		// clearAllNetworks also empties the network list, which setConnected(false) on its own
		// leaves unchanged.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
	}
}
