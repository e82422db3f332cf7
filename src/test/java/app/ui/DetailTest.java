/*
 * Robolectric tests of the app detail screen. open starts the screen for an app id and waits until
 * its load has failed. loaded then puts a parsed app into the screen's fields. The test clicks the
 * download, cancel, install, uninstall, like, share, comment and payment views and checks the
 * resulting files, database rows, popups, toasts and started activities. The controller of the
 * screen opened last is kept so a test can pause and resume that screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vn.ca.cstore.client.R;

/**
 * The detail load's addresses are hidden, so every load ends in the error view. Tests that need the
 * loaded screen set only what parseAppXml would set (appInfo, linkEnable, shareLink...) on the screen.
 */
public class DetailTest extends StoreTestCase {

	private ActivityController<AppDetailActivity> controller;

	private AppDetailActivity open(String id) {
		// pendingReload is static and the install test leaves "refresh" in it, so each opening
		// starts from the empty value.
		AppConfig.pendingReload = "";
		controller = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("Id", id)).setup();
		final AppDetailActivity a = controller.get();
		assertTrue(idleUntil(() -> a.errorLayout.getVisibility() == View.VISIBLE));
		return a;
	}

	/** What parseAppXml sets from the detail of the server's app id (name made unique: it names the apk). */
	private static AppInfo loaded(AppDetailActivity a, String id, String price) {
		a.appInfo = new AppInfo();
		a.appInfo.id = id;
		a.appInfo.name = "App " + id + " " + System.nanoTime();
		a.appInfo.price = price;
		// The package name is what the uninstall intent names.
		a.appInfo.packageName = "com.example.app" + id;
		a.appInfo.iconUrl = AppConfig.serverUrl + "api/icon?id=" + id + "&width=128";
		// linkEnable is private, so it is set by reflection.
		ReflectionHelpers.setField(a, "linkEnable", "0");
		return a.appInfo;
	}

	private void login(String user) throws Exception {
		new URL(server.baseUrl() + "api/register?user=" + user + "&pass=p&email=" + user + "@mail.vn").openStream().close();
		// Besides registering, the user is written into the "session" preferences that the screen
		// reads for its login checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().putBoolean("isLogin", true)
				.putString("isUsername", user).putString("isID", "1").commit();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** A view of the latest popup, or null. */
	private static View popup(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null while no popup exists, so idleUntil can poll it before the popup appears.
		return dialog == null ? null : dialog.findViewById(id);
	}

	private static File apk(AppInfo info) {
		return new File(AppConfig.downloadDirectory, info.name + ".apk");
	}

	@Test
	public void loadEndsInErrorViewAndRetryLoadsAgain() {
		final AppDetailActivity a = open("1");
		// After the failed load, the small loading mark is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loading_small).getVisibility());
		View root = layOut(a.getWindow().getDecorView()); // a tap on the error view over the share icon stays there
		int[] at = new int[2];
		a.findViewById(R.id.ivShareGooglePlus).getLocationInWindow(at);
		// A press and release two pixels inside the share icon, sent through the laid-out window.
		// The error view on top takes it, so no share screen starts.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.btnRetry).performClick();
		// Retry hides the error view and shows the loading mark at once; the reload then fails
		// again.
		assertEquals(View.INVISIBLE, a.errorLayout.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_small).getVisibility());
		assertTrue(idleUntil(() -> a.errorLayout.getVisibility() == View.VISIBLE));
	}

	@Test
	public void backAndMenu() {
		AppDetailActivity a = open("1");
		a.findViewById(R.id.layoutMenu).performClick();
		assertEquals(MenuCategoryActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.layoutBack).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadedScreenShowsTheParsedDetailAndItsTabs() {
		AppDetailActivity a = open("5");
		AppInfo info = loaded(a, "5", "Miễn phí");
		// 3145728 bytes is 3 × 1048576, shown as 3.00 MB.
		info.size = 3145728;
		// The bold tags are read as HTML, so only their text is shown.
		ReflectionHelpers.setField(a, "description", "Line one\nLine <b>two</b>");
		ReflectionHelpers.setField(a, "commentCount", "1");
		Comment c = new Comment();
		c.createdBy = "bob";
		c.createDate = "01/01/2024";
		ReflectionHelpers.<ArrayList<Comment>>getField(a, "comments").add(c);
		RelatedApp r = new RelatedApp();
		r.id = "7";
		r.title = "Go";
		r.iconUrl = "";
		ReflectionHelpers.setField(a, "relatedApps", new ArrayList<RelatedApp>(Arrays.asList(r)));
		// Calling onPostExecute directly fills the views from the fields set above.
		a.new LoadDetailTask().onPostExecute(null);
		assertEquals(info.name, text(a.findViewById(R.id.title)));
		assertEquals("3.00 MB", text(a.findViewById(R.id.size)));
		assertEquals("1 bình luận", text(a.findViewById(R.id.totalComment)));
		assertEquals("Line one\nLine two", text(a.findViewById(R.id.bar_background_product_description_text)));
		// A free app offers the download button.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDownload).getVisibility());

		a.findViewById(R.id.layoutComment).performClick();
		ListView comments = (ListView) a.findViewById(R.id.lvComment);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("bob - 01/01/2024", text(row.findViewById(R.id.createBy)));
		a.findViewById(R.id.layoutRelated).performClick();
		// Switching to the related tab hides the comments.
		assertEquals(View.GONE, a.findViewById(R.id.detailComment).getVisibility());
		ListView related = (ListView) a.findViewById(R.id.lvRelated);
		row = related.getAdapter().getView(0, null, related);
		assertEquals("Go", text(row.findViewById(R.id.tvTitle)));
		row.performClick();
		// A related app opens its own detail with its id.
		assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra("Id"));
	}

	@Test
	public void freeDownloadSavesTheApkAndRowsAndStartsTheInstaller() {
		final AppDetailActivity a = open("1");
		AppInfo info = loaded(a, "1", "Miễn phí");
		a.findViewById(R.id.btnDownload).performClick();
		// The progress layout shows as soon as the download starts.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutprosess).getVisibility());
		assertTrue(idleUntil(() -> a.findViewById(R.id.layoutInstall).getVisibility() == View.VISIBLE));
		assertEquals("100%", text(a.findViewById(R.id.tvprosess)));
		assertTrue(apk(info).length() > 1024 * 1024);
		// The installer is opened with the apk MIME type and the saved file's path.
		Intent installer = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk(info).getPath(), installer.getData().getPath());
		AppDatabaseHelper db = new AppDatabaseHelper(a);
		// The download and the install are both recorded under the app id with the app name.
		for (String table : new String[] { "tbl_download", "tbl_install" }) {
			Cursor cursor = db.getReadableDatabase().rawQuery("SELECT name FROM " + table + " WHERE id=?", new String[] { "1" });
			assertTrue(cursor.moveToFirst());
			assertEquals(info.name, cursor.getString(0));
			cursor.close();
		}
		apk(info).delete();
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoFile() {
		final AppDetailActivity a = open("3");
		AppInfo info = loaded(a, "3", "Miễn phí");
		a.findViewById(R.id.btnDownload).performClick();
		// Cancel comes right after the start, before the task can finish.
		a.findViewById(R.id.btcancel).performClick();
		// downloadTask is private and is read by reflection so the test can wait for it.
		final AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(a, "downloadTask");
		assertTrue(idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		// The screen goes back to the download button, with no file left and no installer started.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDownload).getVisibility());
		assertFalse(apk(info).exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void replyUnderOneKilobyteGivesBackTheDownloadButtonAndRecordsNothing() {
		final AppDetailActivity a = open("1");
		loaded(a, "99", "Miễn phí"); // the server has no app 99: its reply is a short error
		a.findViewById(R.id.btnDownload).performClick();
		final AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(a, "downloadTask");
		assertTrue(idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		// Runs what the finished task posted to the main thread before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDownload).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layoutprosess).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layoutInstall).getVisibility());
		Cursor cursor = new AppDatabaseHelper(a).getReadableDatabase().rawQuery("SELECT id FROM tbl_download WHERE id=?", new String[] { "99" });
		// A failed reply records no download row.
		assertEquals(0, cursor.getCount());
		cursor.close();
	}

	@Test
	public void installOpensOnlyAFileOfTheServedSize() throws Exception {
		AppDetailActivity a = open("4");
		AppInfo info = loaded(a, "4", "Miễn phí");
		apk(info).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk(info));
		// A 2048 byte file matches the served size of 2048, so install opens it and sets
		// pendingReload to "refresh".
		out.write(new byte[2048]);
		out.close();
		info.size = 2048;
		a.findViewById(R.id.btnInstall).performClick();
		assertEquals(apk(info).getPath(), shadowOf(a).getNextStartedActivity().getData().getPath());
		assertEquals("refresh", AppConfig.pendingReload);

		// With a served size of 4096 the file is too short: it is deleted and the screen asks to
		// download again.
		info.size = 4096;
		a.findViewById(R.id.btnInstall).performClick();
		assertEquals(a.getString(R.string.downloadagain), text(popup(R.id.tvtitle)));
		assertFalse(apk(info).exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDownload).getVisibility());
	}

	@Test
	public void uninstallAsksTheSystemAndReopensTheScreenOnReturn() {
		AppDetailActivity a = open("1");
		loaded(a, "1", "Miễn phí");
		a.findViewById(R.id.btnUninstall).performClick();
		Intent delete = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.app1", delete.getDataString());
		// On return from the uninstaller, the screen finishes and opens itself again for the same
		// id.
		controller.pause().resume();
		assertTrue(a.isFinishing());
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("Id"));
	}

	@Test
	public void likeAndUnlikeAreStoredForTheUser() throws Exception {
		AppDetailActivity a = open("1");
		final ImageView like = (ImageView) a.findViewById(R.id.ivlike);
		like.performClick();
		// Logged out, a like only shows a toast.
		assertEquals("Bạn chưa đăng nhập", ShadowToast.getTextOfLatestToast());

		login("bob");
		like.performClick();
		// The icon changes once the like is stored, and the like state for bob and app 1 then
		// reads current 1.
		assertTrue(idleUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.btn_like_touch));
		assertEquals(1, ApiClient.buildLikeStateRequest("bob", "1").getInt("current"));
		like.performClick();
		// A second click turns the icon back at once.
		assertEquals(R.drawable.btn_like, shadowOf(like.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareBuildsTheIntentOfEachService() {
		AppDetailActivity a = open("1");
		// shareLink is private and set by reflection; every share text must start with it.
		ReflectionHelpers.setField(a, "shareLink", "Look: http://store/1");
		String[] targets = { "com.facebook.katana.ShareActivity", "com.twitter.android.PostActivity", null };
		// Only the first two names are registered as handlers of plain-text ACTION_SEND; subList
		// skips the null.
		for (String name : Arrays.asList(targets).subList(0, 2)) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.name = name;
			info.activityInfo.packageName = name.substring(0, name.lastIndexOf('.'));
			info.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
			shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		int[] buttons = { R.id.ivShareFacebook, R.id.ivShareTwiter, R.id.ivShareGooglePlus };
		for (int i = 0; i < 3; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look: http://store/1"));
			// The first two intents go to the registered handler classes, and the third has no
			// component.
			assertEquals(targets[i], sent.getComponent() == null ? null : sent.getComponent().getClassName());
		}
	}

	@Test
	public void commentPopupChecksItsFieldsAndSendingEndsInItsError() {
		AppDetailActivity a = open("1");
		a.findViewById(R.id.comment).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		int[] fields = { R.id.popup_rating_displayname, R.id.popup_rating_comment, R.id.popup_rating_title };
		int[] messages = { R.string.error_displayname_empty, R.string.error_desc_empty, R.string.error_title_empty };
		// Each send with an empty field shows that field's error and keeps the popup open. The
		// fields are checked in the order display name, comment, title.
		for (int i = 0; i < 3; i++) {
			popup.findViewById(R.id.popup_rating_btn_right).performClick();
			assertEquals(a.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(popup.isShowing());
			((TextView) popup.findViewById(fields[i])).setText("Bình luận");
		}
		popup.findViewById(R.id.popup_rating_btn_right).performClick();
		// With all three filled, the popup closes and the send fails, which ends in the failure
		// toast.
		assertFalse(popup.isShowing());
		assertTrue(idleUntil(() -> "Gửi bình luận thất bại".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void unpaidAppOffersPaymentAndDownloadsNothing() throws Exception {
		startHome();
		AppDetailActivity a = open("14");
		login("bob");
		AppInfo info = loaded(a, "14", "10000");
		// Unpaid, the download opens the payment popup instead of downloading.
		a.findViewById(R.id.btnDownload).performClick();
		assertTrue(idleUntil(() -> popup(R.id.btSms) != null));
		// The popup shows the price in VND, and its SMS choice names 8677.
		assertEquals("10000 VND", text(popup(R.id.tvtelnumber)));
		popup(R.id.btSms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(popup(R.id.text_hint)).contains("8677"));

		a.findViewById(R.id.btnDownload).performClick();
		assertTrue(idleUntil(() -> popup(R.id.btCStore) != null));
		popup(R.id.btCStore).performClick();
		assertTrue(idleUntil(() -> popup(R.id.btEntercoi) != null));
		// The coin path shows the price with a thousands separator and leads to the top-up screen.
		assertEquals("10,000 Coin", text(popup(R.id.tvappcoininput)));
		popup(R.id.btEntercoi).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CoinEnterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// No file is saved and nothing else starts.
		assertFalse(apk(info).exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unpaidSmsPaymentSendsItsSmsAndItsPollEndsAfterThirtySeconds() throws Exception {
		startHome();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		AppDetailActivity a = open("14");
		login("bob");
		loaded(a, "14", "10000");
		a.findViewById(R.id.btnDownload).performClick();
		assertTrue(idleUntil(() -> popup(R.id.btSms) != null));
		popup(R.id.btSms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming sends the payment SMS and opens a waiting popup.
		popup(R.id.btn_yes).performClick();
		assertTrue(idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null));
		assertEquals("8677", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(popup(R.id.imgwait1) != null);
		// Thirty seconds of main-thread time cancel the poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(a.pollTask.isCancelled());
		assertTrue(idleUntil(() -> a.pollTask.getStatus() == AsyncTask.Status.FINISHED));
		// No other popup replaces the waiting one after the timeout.
		assertTrue(ShadowDialog.getLatestDialog() == waiting);
	}
}
