/*
 * Robolectric tests of the coin top-up, paid-purchase and free-coin screens, run against the test
 * server and helpers of StoreTestCase. Each test sets the login state in the "session"
 * preferences, opens a screen and clicks its views. It then waits with idleUntil until the
 * background work shows its result. Started screens are read from the application's queue of
 * started activities, popups from the latest dialog, and sent SMS from the shadow SmsManager.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;

import vn.ca.cstore.client.R;

/** Billing answers unpaid: only server.markPaid makes an app paid. */
public class CoinTest extends StoreTestCase {

	private static void session(String user, String id) {
		// Clearing the last sent SMS here makes lastSms report only an SMS sent after this call.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// isLogin follows whether a user is given, so session(null, null) logs out; commit writes
		// the values before the screen reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().putBoolean("isLogin", user != null)
				.putString("isUsername", user).putString("isID", id).commit();
	}

	private void register(String user) throws Exception {
		// Opening and closing the stream is enough to send the registration; the new account's
		// balance shows as 0 Coin in these tests.
		new URL(server.baseUrl() + "api/register?user=" + user + "&pass=p&email=" + user + "@mail.vn").openStream().close();
	}

	private static Intent next() {
		// Takes the next started intent off the queue, so each call sees a different one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails before building the screen if the intent was meant for another activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A text of the latest popup. */
	private static String popupText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static void clickPopup(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Runs the work the click posted to the main thread before the test reads its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Past the 30 s timeout; an answer already in still sleeps its 5 s before the timeout runs. */
	private static void thirtySecondsLater() {
		// Both steps are needed: advancing the clock makes the delayed timeout due, and idling the
		// main looper runs it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void topUpShowsBalanceWithRetryThenChecksCardAndShowsItsRejection() throws Exception {
		startHome();
		session("bob", "1");
		Robolectric.buildActivity(MenuCategoryActivity2.class).setup().get().findViewById(R.id.item_enter_coin).performClick();
		final CoinEnterActivity a = start(CoinEnterActivity.class, next());
		// bob is not registered yet, so the balance request fails and the error view with its
		// retry button appears.
		assertTrue(idleUntil(() -> a.layoutErrorReport.getVisibility() == View.VISIBLE));
		register("bob");
		a.findViewById(R.id.btnRetry).performClick();
		// After registration, the retry returns the new account's balance.
		assertTrue(idleUntil(() -> " 0 Coin".equals(text(a, R.id.tv_coin_info))));

		a.findViewById(R.id.btnCard).performClick();
		// The card checks run in order. With no number, the hint asks for a card; with a number
		// but no serial, it asks for the serial; with both, the confirmation names the serial.
		assertEquals(a.getString(R.string.no_choice_card), popupText(R.id.text_hint));
		type(a, R.id.etNumber, "123456789");
		a.findViewById(R.id.btnCard).performClick();
		assertEquals(a.getString(R.string.no_choice_card_serial), popupText(R.id.text_hint));
		type(a, R.id.etSerial, "SER42");
		a.findViewById(R.id.btnCard).performClick();
		assertTrue(popupText(R.id.text_card_hint).contains("SER42"));
		clickPopup(R.id.btn_yes);
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageError) != null));
		// The server rejects the card, and the message names the card type of the default spinner
		// choice and the serial.
		assertEquals("The VNP card with serial SER42 was not accepted", popupText(R.id.tvMessageError));

		type(a, R.id.etSerial, "");
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(5);
		a.findViewById(R.id.btnCard).performClick();
		clickPopup(R.id.btn_yes);
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageError) != null));
		assertEquals("The MGC card with serial  was not accepted", popupText(R.id.tvMessageError));
	}

	@Test
	public void smsTopUpSendsTheSmsAndItsCheckStopsUnpaidAfterThirtySeconds() throws Exception {
		register("bob");
		session("bob", "1");
		// selectedText is static, so a price chosen in an earlier test is cleared first; the first
		// SMS click then finds no choice and shows its hint.
		RadioTableLayout.selectedText = null;
		startHome();
		final CoinEnterActivity a = Robolectric.buildActivity(CoinEnterActivity.class).setup().get();
		a.findViewById(R.id.btnSMS).performClick();
		assertEquals(a.getString(R.string.no_choice_sms), popupText(R.id.text_hint));
		// The price table is the second child of the SMS button's parent. The first cell of its
		// first row is the 5,000 coin price that the confirmation shows.
		ViewGroup prices = (ViewGroup) ((ViewGroup) a.findViewById(R.id.btnSMS).getParent()).getChildAt(1);
		((ViewGroup) prices.getChildAt(0)).getChildAt(0).performClick();
		a.findViewById(R.id.btnSMS).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_hint_2) != null));
		assertEquals(a.getString(R.string.text_hint_1) + " 8577", popupText(R.id.text_hint_1));
		assertEquals(a.getString(R.string.text_hint_2) + " 5,000 " + a.getString(R.string.coint), popupText(R.id.text_hint_2));
		clickPopup(R.id.btn_yes);
		assertTrue(idleUntil(() -> lastSms() != null));
		assertEquals("8577", lastSms().getDestinationAddress());
		// The SMS body joins the command, the user name and the screen's transaction id.
		assertEquals("CS NAP bob " + a.fullTransactionId, lastSms().getText());
		// While the check runs, its task is held and the progress dialog shows.
		assertTrue(a.checkSmsTask != null && a.progressDialog.isShowing());
		thirtySecondsLater();
		// After the 30 s timeout, the check is dropped, the progress closes and the failure hint
		// shows.
		assertNull(a.checkSmsTask);
		assertFalse(a.progressDialog.isShowing());
		assertEquals(a.getString(R.string.sms_fail), popupText(R.id.text_hint));
		// A second timeout leaves the check stopped.
		thirtySecondsLater();
		assertNull(a.checkSmsTask);
	}

	private static PurchaseActivity purchase(String price) {
		startHome();
		// The extras give the name, provider, icon address, price, id and category the purchase
		// screen is opened with; the key "cataglog" is used as it stands.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("name", "Trip Planner")
				.putExtra("provider", "Road Map Ltd").putExtra("icon", AppConfig.serverUrl + "api/icon?id=14")
				.putExtra("price", price).putExtra("id", "14").putExtra("cataglog", "travel");
		return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
	}

	private static AlertDialog confirm(Activity a, int button) {
		a.findViewById(button).performClick();
		// Returns the confirmation alert that the click opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void loggedOutPurchaseOffersLoginAndSms() {
		session(null, null);
		final PurchaseActivity a = purchase("10000");
		// The waiting text shows the name of the first entry of HomeActivity.newestApps.
		assertEquals(HomeActivity.newestApps.get(0).name, text(a, R.id.tvnamewait1));
		assertTrue(idleUntil(() -> a.payAllLayout.getVisibility() == View.VISIBLE));
		// Even logged out, the pay panel appears and names the SMS number 8677.
		assertTrue(text(a, R.id.tvtelnumber).endsWith(" 8677"));
		a.findViewById(R.id.btCStore).performClick();
		// Paying with coins while logged out leads to the login screen.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		AlertDialog ask = confirm(a, R.id.btSms);
		assertTrue(shadowOf(ask).getMessage().toString().contains("8677"));
		// The negative button of the SMS question opens the detail screen for id 14 and closes
		// this one, with no download offered.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = next();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("14", detail.getStringExtra("Id"));
		assertTrue(a.isFinishing());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btdownload).getVisibility());
	}

	@Test
	public void loggedInPurchaseFindsTooFewCoinsAndOffersTopUp() throws Exception {
		register("bob");
		session("bob", "1");
		final PurchaseActivity a = purchase("10000");
		// Waits for the panel and also for the balance check's progress to close before paying
		// with coins.
		assertTrue(idleUntil(() -> a.payAllLayout.getVisibility() == View.VISIBLE && !a.progressDialog.isShowing()));
		a.findViewById(R.id.btCStore).performClick();
		assertTrue(idleUntil(() -> a.enterCoinLayout.getVisibility() == View.VISIBLE));
		// A price of 10000 is more than the balance of 0, so the top-up panel shows both amounts.
		assertEquals("10000Coin", text(a, R.id.tvappcoininput));
		assertEquals("0Coin", text(a, R.id.tvyourcoininput));
		a.findViewById(R.id.btEntercoi).performClick();
		assertEquals(CoinEnterActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btdownload).getVisibility());
	}

	@Test
	public void buyingWithCoinsIsRefusedUntilTheServerMarksItPaidThenTheDownloadIsOffered() throws Exception {
		register("bob");
		session("bob", "1");
		// The server's balance is 0 Coin, so only a price of 0 shows the buy panel.
		final PurchaseActivity a = purchase("0");
		assertTrue(idleUntil(() -> a.buyLayout.getVisibility() == View.VISIBLE));
		// The first buy is refused because the server still answers unpaid; the title of its error
		// popup ends in "mua app".
		confirm(a, R.id.btBuy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvtitle) != null));
		assertTrue(popupText(R.id.tvtitle).endsWith("mua app"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btdownload).getVisibility());

		server.markPaid("bob", "14");
		confirm(a, R.id.btBuy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After markPaid, the same buy succeeds and shows the download button.
		assertTrue(idleUntil(() -> a.findViewById(R.id.btdownload).getVisibility() == View.VISIBLE));
		File apk = new File(AppConfig.downloadDirectory, "Trip Planner.apk");
		// Removing any earlier file and creating the folder first lets the download write a fresh
		// apk whose size can be checked.
		apk.delete();
		apk.getParentFile().mkdirs();
		a.findViewById(R.id.btdownload).performClick();
		assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		// The installer intent points at the saved file, which is over 1 MiB.
		assertEquals(apk.getPath(), shadowOf(a).getNextStartedActivity().getData().getPath());
		assertTrue(apk.length() > 1024 * 1024);
		apk.delete();
	}

	@Test
	public void unpaidSmsPaymentSendsTheSmsAndStaysUnpaidUntilItsLinkIsMarkedPaid() throws Exception {
		register("bob");
		session("bob", "1");
		final PurchaseActivity a = purchase("10000");
		assertTrue(idleUntil(() -> a.payAllLayout.getVisibility() == View.VISIBLE));
		confirm(a, R.id.btSms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> lastSms() != null));
		assertEquals("8677", lastSms().getDestinationAddress());
		// The SMS to 8677 carries the app id and the screen's signature.
		assertEquals("CS 14 " + a.signature, lastSms().getText());
		thirtySecondsLater();
		// After 30 s, the poll is cancelled and the error view shows, still without a download.
		assertTrue(a.pollTask.isCancelled());
		assertEquals(View.VISIBLE, a.errorLayout.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btdownload).getVisibility());

		server.markPaid(a.signature, "14"); // the SMS of this app and device confirmed: reopened, the screen shows it paid
		assertEquals(View.VISIBLE, purchase("10000").findViewById(R.id.btdownload).getVisibility());
	}

	@Test
	public void freeCoinsListEndsInItsErrorViewWithRetry() {
		session(null, null);
		MenuCategoryActivity2 menu = Robolectric.buildActivity(MenuCategoryActivity2.class).setup().get();
		// Logged out, the free-coins item leads to login.
		menu.findViewById(R.id.idrecivercoin).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		session("bob", "1");
		menu.findViewById(R.id.idrecivercoin).performClick();
		final CoinReceiveActivity a = start(CoinReceiveActivity.class, next());
		// The list load fails, so the error view appears. Retry hides it at once, and the failed
		// reload shows it again.
		assertTrue(idleUntil(() -> a.errorLayout.getVisibility() == View.VISIBLE));
		a.findViewById(R.id.btnRetry).performClick();
		assertEquals(View.INVISIBLE, a.errorLayout.getVisibility());
		assertTrue(idleUntil(() -> a.errorLayout.getVisibility() == View.VISIBLE));
	}

	@Test
	public void downloadingAListedAppAsksForLoginThenDownloadsItWithItsOwnKey() {
		session("bob", "1");
		AppConfig.Banner banner = new AppConfig.Banner();
		// The single banner gives the screen's bitmaps exactly one entry.
		banner.id = "1";
		banner.imageUrl = AppConfig.serverUrl + "api/icon?id=1&banner=1";
		AppConfig.banners.clear();
		AppConfig.banners.add(banner);
		ActivityController<CoinReceiveActivity> screen = Robolectric.buildActivity(CoinReceiveActivity.class).setup();
		final CoinReceiveActivity a = screen.get();
		// The nanoTime suffix gives the apk a new file name in each run.
		String title = "Note Keeper " + System.nanoTime();
		View row = listedApp(a, title);
		assertEquals(1, a.bitmaps.size());
		// The listed app's description "50" becomes the +50 free coin label.
		assertEquals("+50 coin miễn phí", ((TextView) row.findViewById(R.id.numbercoin)).getText().toString());

		// Logging out before the tap makes the download ask for login instead of starting.
		session(null, null);
		row.findViewById(R.id.btdownload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("yeu cau ban dang nhap", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		session("bob", "1");
		File apk = new File(AppConfig.downloadDirectory, title + ".apk");
		apk.getParentFile().mkdirs();
		row.findViewById(R.id.btdownload).performClick();
		assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals(apk.getPath(), shadowOf(a).getNextStartedActivity().getData().getPath());
		assertTrue(apk.length() > 1024 * 1024);
		apk.delete();
		// Pausing and resuming after a finished download reopens the screen and finishes this one.
		screen.pause().resume();
		assertEquals(CoinReceiveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** The row of an app as LoadAppsTask parses it from the hidden address; the retry's failed request keeps it. */
	private static View listedApp(final CoinReceiveActivity a, String title) {
		// The app is added only after the first load has ended in the error view.
		assertTrue(idleUntil(() -> a.errorLayout.getVisibility() == View.VISIBLE));
		AppInfo app = new AppInfo();
		app.id = "1";
		app.title = title;
		app.description = "50";
		app.price = "4.3";
		a.apps.add(app);
		a.findViewById(R.id.btnRetry).performClick();
		final ListView list = (ListView) a.findViewById(R.id.lvRecivercoin);
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		// Builds the first row with no view to recycle, as the list itself would.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void aFailedDownloadOpensNoInstallerAndClaimsNoCoin() {
		session("bob", "1");
		AppConfig.banners.clear();
		ActivityController<CoinReceiveActivity> screen = Robolectric.buildActivity(CoinReceiveActivity.class).setup();
		final CoinReceiveActivity a = screen.get();
		View row = listedApp(a, "Note Keeper " + System.nanoTime());
		server.stop(); // the connection is lost
		row.findViewById(R.id.btdownload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The download's dialog closes on the failure and no installer starts. Resuming does not
		// finish the screen, so no coin is claimed.
		assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertNull(shadowOf(a).getNextStartedActivity());
		screen.pause().resume();
		assertFalse(a.isFinishing());
	}

	@Test
	public void aClosedFreeCoinsScreenTakesNoLaterDownloadTap() {
		session("bob", "1");
		AppConfig.banners.clear();
		ActivityController<CoinReceiveActivity> closed = Robolectric.buildActivity(CoinReceiveActivity.class).setup();
		// The first screen goes through its whole close before the second opens.
		closed.pause().stop().destroy();
		final CoinReceiveActivity a = Robolectric.buildActivity(CoinReceiveActivity.class).setup().get();
		String title = "Note Keeper " + System.nanoTime();
		File apk = new File(AppConfig.downloadDirectory, title + ".apk");
		apk.getParentFile().mkdirs();
		listedApp(a, title).findViewById(R.id.btdownload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap sets the app id on the open screen only; the destroyed one keeps null.
		assertEquals("1", a.appIdText);
		assertNull(closed.get().appIdText);
		assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		apk.delete();
	}
}
