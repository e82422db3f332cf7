/*
 * Tests the updates tab, its badge, the background sync service, the update notification service,
 * the error dialog for uncaught exceptions, and BaseActivity's single-instance rule and stored
 * guid. store() installs a package and saves its tbl_install row, and the list and badge treat a
 * row as an update when its server version differs from the installed one. tab() picks a tab by
 * clicking its indicator and returns that tab's child activity. The static update state in
 * AppConfig is reset before each test, because the screens read and write it.
 */
package app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import vn.ca.cstore.client.R;

public class UpdateTest extends StoreTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clearUpdateState() {
		// The chained assignment sets all three fields to the empty string.
		AppConfig.updateMode = AppConfig.pendingReload = AppConfig.badgeRefresh = "";
	}

	/** An installed package with a tbl_install row of bob's, as the sync stores it. */
	private void store(String id, String pkg, String serverVersion, String version) {
		// The package is installed before its row is saved; a row without an installed package is
		// not listed, as updateTabWithoutInstalledRowsShowsTheEmptyView shows.
		AppDatabaseHelperTest.install(context, pkg);
		new AppDatabaseHelper(context).saveInstall(id, "", pkg, "App " + id, "1 MB", "Prov", serverVersion, "bob", version);
	}

	private static Activity tab(MainActivity main, int index) {
		// The click makes the tab host switch tabs, which TabShadows.TabChildren handles by
		// starting or resuming the tab's activity.
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		return main.getCurrentActivity();
	}

	private static ListView updateList(UpdateActivity update) {
		// The list is read only once the loading dialog has closed.
		assertTrue(idleUntil(() -> !update.loadingDialog.isShowing()));
		return (ListView) update.findViewById(R.id.lvUpdate);
	}

	private static void awaitDownloadEnd(UpdateActivity update) {
		assertTrue(idleUntil(() -> {
			// downloadDialog is private and read by reflection; it is null until a download
			// starts, so the wait cannot end before one has begun.
			Dialog dialog = ReflectionHelpers.getField(update, "downloadDialog");
			return dialog != null && !dialog.isShowing();
		}));
	}

	@Test
	public void updateTabListsInstalledAppsWithUpdateButtonsAndOpensDetail() {
		store("1", "com.samplesoft.notekeeper", "1.2", "1.0");
		store("3", "org.pixelfield.movienight", "3.1", "3.1");
		store("4", "com.samplesoft.wordgarden", "1.0.4", "1.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateActivity update = (UpdateActivity) tab(main, 3);
		ListView list = updateList(update);
		// All three installed rows are listed, including the up-to-date one, whose update button
		// is hidden.
		assertEquals(3, list.getCount());
		layOut(main.getWindow().getDecorView()); // drawn at 480x800, both buttons have a size to tap
		assertTrue(list.getChildAt(0).findViewById(R.id.btupdate).getWidth() > 0);
		assertTrue(update.findViewById(R.id.ivUpdateall).getHeight() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("App 1", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		// The version label shows the installed version, not the server's.
		assertEquals("Version : 1.0", ((TextView) row.findViewById(R.id.version)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btupdate).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.btupdate).getVisibility());
		assertEquals(View.VISIBLE, update.findViewById(R.id.ivUpdateall).getVisibility());
		assertEquals(View.GONE, update.findViewById(R.id.layout_no_update).getVisibility());

		// Position 1 is the second stored row, so the detail opens with its id, 3.
		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(update).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("Id"));
	}

	@Test
	public void updateTabWithoutInstalledRowsShowsTheEmptyView() {
		new AppDatabaseHelper(context).saveInstall("1", "", "com.samplesoft.notekeeper", "App 1", "1 MB", "Prov", "1.2", "bob", "1.0");
		UpdateActivity update = (UpdateActivity) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 3);
		assertEquals(View.VISIBLE, update.findViewById(R.id.layout_no_update).getVisibility());
		assertEquals(0, ((ListView) update.findViewById(R.id.lvUpdate)).getCount());
		assertEquals(View.INVISIBLE, update.findViewById(R.id.ivUpdateall).getVisibility());
	}

	@Test
	public void updateOneAndUpdateAllEndInTheirErrorPath() {
		store("1", "com.samplesoft.notekeeper", "1.2", "1.0");
		store("4", "com.samplesoft.wordgarden", "1.0.4", "1.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateActivity update = (UpdateActivity) tab(main, 3);
		ListView list = updateList(update);
		// Updating the first row runs a download that ends in its error path, after which
		// pendingReload reads update.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btupdate).performClick();
		awaitDownloadEnd(update);
		assertEquals("update", UpdateHelper.pendingReload);

		View updateAll = update.findViewById(R.id.ivUpdateall);
		// Update all queues both listed rows: the mode becomes all and the queue size 2.
		updateAll.performClick();
		assertEquals("all", UpdateHelper.updateMode);
		assertEquals(2, UpdateHelper.updateAllSize);
		awaitDownloadEnd(update);
		// Leaving the tab and coming back resumes UpdateActivity, which is what moves the queue
		// forward.
		tab(main, 0);
		tab(main, 3); // back on the tab: the next app of the queue
		assertEquals(1, UpdateHelper.updateAllIndex);
		awaitDownloadEnd(update);
		tab(main, 0);
		tab(main, 3); // the queue is done: the list is reloaded with both updates still pending
		assertEquals(2, UpdateHelper.updateAllIndex);
		assertTrue(idleUntil(() -> updateAll.getVisibility() == View.VISIBLE));
		// Both apps are still behind their server versions, so both rows come back and the
		// update-all button shows again.
		assertEquals(2, list.getCount());
		// Nothing in this flow started an activity from the main screen.
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
	}

	@Test
	public void badgeCountsUpdatesAtStartAndRecountsOnRefresh() {
		store("1", "com.samplesoft.notekeeper", "1.2", "1.0");
		store("3", "org.pixelfield.movienight", "3.1", "3.1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View indicator = controller.get().getTabHost().getTabWidget().getChildTabViewAt(3);
		TextView count = (TextView) indicator.findViewById(R.id.number_update);
		View badge = indicator.findViewById(R.id.frame_numberupdate);
		// Of the two stored apps, only app 1 differs from its server version.
		assertEquals("1", count.getText().toString());

		store("4", "com.samplesoft.wordgarden", "1.0.4", "1.0");
		// The updateTag broadcast makes the main screen recount, and app 4 raises the count to 2.
		context.sendBroadcast(new Intent(AppConfig.updateTag));
		shadowOf(getMainLooper()).idle();
		assertEquals("2", count.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Saving the rows again with matching versions leaves no update pending.
		store("1", "com.samplesoft.notekeeper", "1.2", "1.2");
		store("4", "com.samplesoft.wordgarden", "1.0.4", "1.0.4");
		AppConfig.badgeRefresh = "refresh"; // as an install sets it: the main screen recounts on resume
		// Pause and resume run the recount that badgeRefresh asks for; with no updates left the
		// badge is hidden.
		controller.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void syncRegistersTheDeviceAndReportsInstalledApps() throws Exception {
		// Logs the test user in through the session preferences that the sync reads.
		context.getSharedPreferences("session", 0).edit().putBoolean("isLogin", true).putString("isUsername", "bob").commit();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a6b7c"); // the device id
		store("1", "com.samplesoft.notekeeper", "1.2", "1.0");
		// App 3 has a row but no installed package.
		new AppDatabaseHelper(context).saveInstall("3", "", "org.pixelfield.movienight", "App 3", "1 MB", "Prov", "3.1", "bob", "3.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the tab at index 2 starts the PackageContext service.
		tab(main, 2);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PackageContext.class.getName(), started.getComponent().getClassName());
		// Clears the record so the next read returns the service that the referrer broadcast
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		// The store's referrer broadcast on install reaches the app's receiver, which starts the sync with it.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", "utm_source%3Dtest"));
		shadowOf(getMainLooper()).idle();
		// Robolectric only records a started service, so it is built from that intent and given
		// its start command here.
		ServiceController<PackageContext> controller = Robolectric.buildService(PackageContext.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		PackageContext service = controller.get();
		String imei = AppConfig.deviceId;
		assertTrue(idleUntil(() -> server.device(imei) != null));
		// The first three fields the server stored for the device; the third is the referrer
		// passed in the broadcast.
		assertArrayEquals(new String[] { "STORE_TOKEN", "9999999999", "utm_source%3Dtest" }, Arrays.copyOf(server.device(imei), 3));
		assertTrue(new File(context.getFilesDir(), "FirstTimeLauching").exists());
		assertTrue(idleUntil(() -> new File(context.getFilesDir(), "SynLogin.txt").exists()));
		View badge = main.getTabHost().getTabWidget().getChildTabViewAt(3).findViewById(R.id.frame_numberupdate);
		assertTrue(idleUntil(() -> badge.getVisibility() == View.VISIBLE));

		// Later starts pass the first-launch gate through its marker file, with no referrer.
		controller.withIntent(new Intent(started)).startCommand(0, 2);
		// The second start carries no referrer, so the server stores the string null in its place.
		assertTrue(idleUntil(() -> "null".equals(server.device(imei)[2])));

		// The report that follows a fetched install list, for the launchable rows only.
		service.installedApps = service.dbHelper.getInstalledApps();
		service.postSyncTask.run();
		assertEquals("refresh", AppConfig.badgeRefresh);
		// The task asks for a badge refresh and stops the service.
		assertTrue(service.stopped);
		ArrayList<BasicNameValuePair> user = new ArrayList<BasicNameValuePair>();
		user.add(new BasicNameValuePair("user", "bob"));
		user.add(new BasicNameValuePair("pass", "p"));
		user.add(new BasicNameValuePair("email", "bob@example.com"));
		// Registers the test user with the server before the apps request is built.
		ApiRequest.postJson(AppConfig.serverUrl + "api/register", user);
		JSONObject apps = ApiClient.buildUserAppsRequest("bob", 1);
		// Only app 1 is counted: its package is installed, while app 3's is not.
		assertEquals(1, apps.getInt("count"));
		assertEquals("1", apps.getJSONArray("app").getJSONObject(0).getString("id"));
	}

	@Test
	public void syncAfterSixHoursStoresItsTimeForTheNextStart() throws Exception {
		// The marker file makes this a later start, past the first-launch gate.
		assertTrue(new File(context.getFilesDir(), "FirstTimeLauching").createNewFile());
		// SynImei.txt holds the time of the last sync; a value of 1000 lies far enough back for a
		// sync to be due.
		Files.write(new File(context.getFilesDir(), "SynImei.txt").toPath(), "1000".getBytes());
		long start = System.currentTimeMillis();
		Robolectric.buildService(PackageContext.class).create().startCommand(0, 1);
		assertTrue(idleUntil(() -> {
			try {
				// The test passes once the stored time is no earlier than the test's own start,
				// which proves the service wrote a fresh one.
				return Long.parseLong(new String(Files.readAllBytes(new File(context.getFilesDir(), "SynImei.txt").toPath()))) >= start;
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@Test
	public void notificationServiceEndsQuietlyBehindItsHiddenAddress() {
		store("1", "com.samplesoft.notekeeper", "1.2", "1.0");
		// Sets both periods to 0.
		UpdateHelper.notifyPeriodSeconds = UpdateHelper.scheduledPeriodSeconds = 0;
		Robolectric.buildService(UpdateNotificationService.class).create().startCommand(0, 1);
		// Neither a notification nor an alarm follows.
		assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void uncaughtErrorInAScreenShowsTheErrorDialog() throws Exception {
		// A screen is set up first, and the dialog is expected to appear for an exception thrown
		// on a separate thread.
		Robolectric.buildActivity(UpdateActivity.class).setup();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		worker.join();
		// The message starts with Error, the exception's class and its message, and the stack
		// trace follows.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error java.lang.IllegalStateException: boom: ")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("at app.ui.UpdateTest")); // the stack trace
		assertTrue(dialog.isShowing());
		// The dialog cannot be cancelled.
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void secondInstanceAndQuitBroadcastFinishScreensAndGuidIsKept() {
		// Clears the cached static guid, so getUserGuid has to read it again or create it.
		ReflectionHelpers.setStaticField(BaseActivity.class, "userGuid", null);
		UpdateActivity first = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		String guid = BaseActivity.getUserGuid();
		// The guid is kept in the FStorePref preferences under UserGUID.
		assertEquals(guid, context.getSharedPreferences("FStorePref", 0).getString("UserGUID", null));
		ReflectionHelpers.setStaticField(BaseActivity.class, "userGuid", null); // as after a restart
		UpdateActivity second = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		// Started after the guid was cleared, the second screen reads the same guid from the
		// preferences and finishes the first screen.
		assertEquals(guid, BaseActivity.getUserGuid());
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());

		// The QUIT broadcast finishes the screen that is still open.
		context.sendBroadcast(new Intent("QUIT"));
		shadowOf(getMainLooper()).idle();
		assertTrue(second.isFinishing());
	}
}
