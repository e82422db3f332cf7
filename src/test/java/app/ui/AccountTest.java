/*
 * Robolectric tests that drive the account screens end to end: registering and logging in through
 * their forms, the personal tab's installed and favourite lists, logout from the tab and from the
 * menu, the profile and edit screens, avatar picking through a chooser, and the contact form.
 * Helpers type into fields, click, and wait with idleUntil for a toast or a state. The started
 * activities are popped from the application's queue one by one. Session state is read back from
 * the "session" preferences.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.ca.cstore.client.R;

public class AccountTest extends StoreTestCase {

	/**
	 * Session state the screens write; the keys isLogin, isUsername, isEMAIL, isID and isAvatar
	 * are read from it below.
	 */
	private static SharedPreferences session() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("session", 0);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Types into the fields (id, text pairs), clicks the button, returns the toast. */
	private static String submit(Activity a, int button, Object... fields) {
		// fields alternates view id and text. Fields left out keep the text of an earlier call,
		// which the edit-screen tests rely on.
		for (int i = 0; i < fields.length; i += 2)
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		// Reset first, so the wait below sees only a toast raised by this click and not one left
		// over from an earlier call.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// The click may hand work to a background task; the assert fails if idleUntil gives up
		// before any toast appears.
		assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent next() {
		// Pops the next recorded activity start; it is null when none is pending, as the profile
		// test checks.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected screen before building that screen from it,
		// so a wrong navigation fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static String register(RegisterActivity a, String name, String pass, String retype, String email) {
		return submit(a, R.id.buttonRegister, R.id.etFullName, name, R.id.etPassword, pass, R.id.etRePassword, retype,
				R.id.etEmail, email);
	}

	private static String login(LoginActivity a, String name, String pass) {
		return submit(a, R.id.buttonLogin, R.id.edittextUser, name, R.id.edittextPass, pass);
	}

	private static void registerAndLogIn(String name) {
		register(start(RegisterActivity.class), name, "pw", "pw", name + "@example.com");
		assertEquals(text(R.string.login_success), login(start(LoginActivity.class), name, "pw"));
	}

	private static HomeActivity2 personalTab() {
		// Tab index 2 is the personal tab, and getCurrentActivity returns the activity the TabHost
		// shows for it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		return (HomeActivity2) main.getCurrentActivity();
	}

	@Test
	public void loggedOutPersonalTabLeadsToRegisterAndLogin() {
		HomeActivity2 tab = personalTab();
		// Logged out, the tab starts a login screen on its own; that intent is kept and used after
		// registration.
		Intent loginIntent = next();
		tab.findViewById(R.id.ivRegister).performClick();
		RegisterActivity register = start(RegisterActivity.class, next());
		assertEquals(text(R.string.register_success), register(register, "ann", "secret", "secret", "ann@example.com"));
		// A successful registration finishes the register screen. The login that follows also
		// finishes its screen and writes the session, with isID "1" expected for ann as the first
		// user stored.
		assertTrue(register.isFinishing());

		LoginActivity login = start(LoginActivity.class, loginIntent);
		assertEquals(text(R.string.login_success), login(login, "ann", "secret"));
		assertTrue(login.isFinishing());
		assertTrue(session().getBoolean("isLogin", false));
		assertEquals("ann", session().getString("isUsername", null));
		assertEquals("ann@example.com", session().getString("isEMAIL", null));
		assertEquals("1", session().getString("isID", null));
	}

	@Test
	public void registerAndLoginRejectBadInput() {
		RegisterActivity a = start(RegisterActivity.class);
		// The cases run in order: a retype that does not match, an email like bob@example, a
		// success, and then a second account with the same email, which the local table refuses
		// with a literal message.
		assertEquals(text(R.string.retype_password), register(a, "bob", "a", "b", "bob@example.com"));
		assertEquals(text(R.string.invalid_email), register(a, "bob", "a", "a", "bob@example"));
		assertEquals(text(R.string.register_success), register(a, "bob", "a", "a", "bob@example.com"));
		assertEquals("Email này đã được đăng kí", register(a, "bob2", "a", "a", "bob@example.com"));
		// Another device: the local table does not know the email, the server refuses it.
		new AppDatabaseHelper(a).getWritableDatabase().delete("tbl_user", null, null);
		assertEquals(text(R.string.register_fail), register(a, "bob2", "a", "a", "bob@example.com"));

		LoginActivity login = start(LoginActivity.class);
		// A wrong password gives login_fail and an empty user name gives login_error; neither
		// finishes the screen or sets isLogin.
		assertEquals(text(R.string.login_fail), login(login, "bob", "b"));
		assertEquals(text(R.string.login_error), login(login, "", "a"));
		assertFalse(login.isFinishing());
		assertFalse(session().getBoolean("isLogin", false));
	}

	/** Two likes and one install report for the user, then the personal tab. */
	private static HomeActivity2 seededTab(String user) {
		registerAndLogIn(user);
		ApiClient.buildLikeRequest(user, "3", "dev");
		ApiClient.buildLikeRequest(user, "4", "dev");
		// The install report is for app "1", which the row click later expects as the detail Id.
		new ApiClient().reportInstalled(user, "1", "imei", "null", RuntimeEnvironment.getApplication());
		return personalTab();
	}

	private static int rows(Activity a, int list) {
		ListView view = (ListView) a.findViewById(list);
		// -1 marks a list that has no adapter yet, so a wait for 0 rows cannot pass before the tab
		// has loaded.
		return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
	}

	private static View row(Activity a, int list, int position) {
		ListView view = (ListView) a.findViewById(list);
		// The row view is built straight from the adapter, so performClick works only through a
		// click listener set on the row itself.
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void personalTabShowsTheUsersListsAndRowsOpenTheDetail() {
		HomeActivity2 tab = seededTab("cid");
		assertTrue(idleUntil(() -> rows(tab, R.id.mListViewInstalled) == 1 && rows(tab, R.id.mListViewFavorite) == 2));
		assertEquals("cid", ((TextView) tab.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ivLogout).getVisibility());
		View installed = row(tab, R.id.mListViewInstalled, 0);
		assertEquals("Note Keeper", ((TextView) installed.findViewById(R.id.tvTitle)).getText().toString());
		installed.performClick();
		Intent detail = next();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("Id"));
		// The favourite list appears once its tab row is tapped. Its row 1 is expected to be app
		// 4, the second like.
		tab.findViewById(R.id.layoutFavorite).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.favorite).getVisibility());
		row(tab, R.id.mListViewFavorite, 1).performClick();
		assertEquals("4", next().getStringExtra("Id"));

		// Another user, with neither installs nor likes, logs in: back on the tab, both lists are empty.
		tab.findViewById(R.id.ivLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		registerAndLogIn("dee");
		// The tab's parent is the MainActivity that hosts it. Switching to tab 0 and back brings
		// the tab up again, and the test expects it to reload both lists for dee at that point.
		MainActivity main = (MainActivity) tab.getParent();
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(2);
		assertTrue(idleUntil(() -> rows(tab, R.id.mListViewInstalled) == 0 && rows(tab, R.id.mListViewFavorite) == 0));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_no_app_installed).getVisibility());
	}

	@Test
	public void personalTabLoadFailureShowsErrorViewWhoseRetryReloads() {
		// serverUrl is a shared static. It points at a closed local port so that every load fails,
		// and it is set back before the retry.
		String good = AppConfig.serverUrl;
		registerAndLogIn("dan");
		AppConfig.serverUrl = "http://127.0.0.1:1/";
		HomeActivity2 tab = personalTab();
		View error = tab.findViewById(R.id.layout_error_report);
		// The tab loads on create and again on resume: both loads must have failed before retrying.
		CountDownLatch loadsDone = new CountDownLatch(1);
		// AsyncTasks started with execute() run one at a time through SERIAL_EXECUTOR, so this
		// countDown runs only after the tasks queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(loadsDone::countDown);
		assertTrue(idleUntil(() -> loadsDone.getCount() == 0 && error.getVisibility() == View.VISIBLE
				&& tab.findViewById(R.id.loading_small).getVisibility() == View.GONE));
		assertEquals(0, rows(tab, R.id.mListViewFavorite));
		AppConfig.serverUrl = good;
		// The like is added only after the failure, so one favourite row after the retry shows
		// that the retry fetched again.
		ApiClient.buildLikeRequest("dan", "3", "dev");
		error.findViewById(R.id.btnRetry).performClick();
		assertTrue(idleUntil(() -> rows(tab, R.id.mListViewFavorite) == 1));
		assertEquals(View.GONE, error.getVisibility());
	}

	private static void assertLoggedOut() {
		// The default is true, so a missing key fails the check. Logout must write false and empty
		// strings rather than delete the keys.
		assertFalse(session().getBoolean("isLogin", true));
		for (String key : new String[] { "isUsername", "isEMAIL", "isID" })
			assertEquals("", session().getString(key, null));
	}

	@Test
	public void logoutFromThePersonalTabAndFromTheMenuClearsTheSession() {
		registerAndLogIn("eve");
		HomeActivity2 tab = personalTab();
		// Logout asks for confirmation in a dialog; btn_yes confirms, after which the dialog is
		// closed and a toast is shown.
		tab.findViewById(R.id.ivLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(text(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		assertLoggedOut();
		assertEquals("", ((TextView) tab.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ivLogin).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.ivLogout).getVisibility());

		// eve logs back in so the menu's own logout can be checked; the toast of this login is not
		// asserted.
		login(start(LoginActivity.class), "eve", "pw");
		tab.findViewById(R.id.layoutMenu).performClick();
		MenuCategoryActivity2 menu = start(MenuCategoryActivity2.class, next());
		TextView name = (TextView) menu.findViewById(R.id.tvUsername);
		assertEquals("eve", name.getText().toString());
		// item_register is the menu row that logs out here, through the same confirm dialog.
		// Afterwards the name label reads log_in and the coin row is hidden.
		menu.findViewById(R.id.item_register).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertLoggedOut();
		assertEquals(text(R.string.log_in), name.getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.item_enter_coin).getVisibility());
	}

	@Test
	public void profileAndItsEditScreensCheckFormsThenEndInTheirErrorPaths() {
		registerAndLogIn("gus");
		personalTab().findViewById(R.id.ivAccount).performClick();
		ProfileActivity profile = start(ProfileActivity.class, next());
		View error = profile.findViewById(R.id.layout_error_report);
		// The profile load is expected to fail and show the error view. Retry hides that view at
		// once as INVISIBLE, and the new load shows it again.
		assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
		error.findViewById(R.id.btnRetry).performClick();
		assertEquals(View.INVISIBLE, error.getVisibility());
		assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
		profile.findViewById(R.id.layoutEdit).performClick();
		// While the profile is not loaded, the edit row starts nothing.
		assertNull(next());

		int[] ids = { R.id.etDate, R.id.etMonth, R.id.etYear, R.id.etFullName, R.id.etWebsite, R.id.etPhone,
				R.id.etAddress, R.id.etJob, R.id.etICQ, R.id.etAIM, R.id.etMSNID, R.id.etYahooID,
				R.id.etSecretQuestion, R.id.etAbout };
		EditProfileActivity edit = start(EditProfileActivity.class);
		for (int id : ids)
			((EditText) edit.findViewById(id)).setText("x");
		// A blank About counts as empty input. With text in About, the update ends in the literal
		// failure message.
		assertEquals(text(R.string.no_input), submit(edit, R.id.update, R.id.etAbout, " "));
		assertEquals("Cập nhật thông tin thất bại", submit(edit, R.id.update, R.id.etAbout, "about me"));

		ChangeEmailActivity email = start(ChangeEmailActivity.class);
		// Fields keep their text between submits. Current and retype set with no new email give
		// no_input. A new email that differs from retype gives re_confirm_email. A matching pair
		// without a dot in the domain gives invalid_new_email, and a valid pair gives email_2.
		assertEquals(text(R.string.no_input), submit(email, R.id.updateEmail, R.id.currEmail, "gus@example.com",
				R.id.retypeEmail, "g@example.com"));
		assertEquals(text(R.string.re_confirm_email), submit(email, R.id.updateEmail, R.id.newEmail, "h@example.com"));
		assertEquals(text(R.string.invalid_new_email), submit(email, R.id.updateEmail, R.id.newEmail, "g@example",
				R.id.retypeEmail, "g@example"));
		assertEquals(text(R.string.email_2), submit(email, R.id.updateEmail, R.id.newEmail, "g@example.com",
				R.id.retypeEmail, "g@example.com"));

		ChangePasswordActivity pass = start(ChangePasswordActivity.class);
		// The same pattern holds for the password: only the current one set gives no_input, new
		// "a" with retype "b" gives pass_1, and a matching retype gives pass_2.
		assertEquals(text(R.string.no_input), submit(pass, R.id.updatePassword, R.id.etCurrPassword, "pw"));
		assertEquals(text(R.string.pass_1), submit(pass, R.id.updatePassword, R.id.etNewPassword, "a",
				R.id.etRetypePassword, "b"));
		assertEquals(text(R.string.pass_2), submit(pass, R.id.updatePassword, R.id.etRetypePassword, "a"));
	}

	/** The gallery behind the chooser: every image's DATA column is the file made by the test. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can set it before registering the provider; every query returns one
		 * row with this path, whatever the uri or projection.
		 */
		static String path;

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A document provider whose cursor holds the given column and no row. */
	public static class Documents extends Gallery {
		final String column;

		Documents(String column) { this.column = column; }

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return new MatrixCursor(new String[] { column });
		}
	}

	private static int shownWidth(Activity a) {
		// The width of the bitmap shown in the avatar ImageView; the cast expects a BitmapDrawable
		// there.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.avatar)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void avatarPickedThroughTheChooserIsScaledStoredAndShown() throws Exception {
		registerAndLogIn("hal");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 640x480 PNG written to the cache directory; each screen below is expected to show it
		// 200 pixels wide.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.path = file.getPath();
		ShadowContentResolver.registerProviderInternal("media", new Gallery());

		AvatarActivity avatar = start(AvatarActivity.class);
		avatar.findViewById(R.id.avatar).performClick();
		ShadowActivity shadow = shadowOf(avatar);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feeding the chooser's result back runs the activity's result handling. The avatar is
		// then stored in isAvatar and shown on the avatar, profile and personal screens.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(200, shownWidth(avatar));
		assertFalse(session().getString("isAvatar", "").isEmpty());
		assertEquals(200, shownWidth(start(ProfileActivity.class)));
		assertEquals(200, shownWidth(personalTab()));
	}

	@Test
	public void avatarPickedWithoutAFilePathLeavesTheAvatarAsItWas() {
		// One cursor has no _data column and the other has that column but no row. Neither gives a
		// file path, so the screen stays open and isAvatar stays empty.
		ShadowContentResolver.registerProviderInternal("docs", new Documents("_display_name"));
		ShadowContentResolver.registerProviderInternal("empty", new Documents("_data"));
		AvatarActivity avatar = start(AvatarActivity.class);
		avatar.findViewById(R.id.avatar).performClick();
		ShadowActivity shadow = shadowOf(avatar);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/document/7")));
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://empty/images/7")));
		assertFalse(avatar.isFinishing());
		assertEquals("", session().getString("isAvatar", ""));
	}

	@Test
	public void settingsRowsOpenTheFourEditScreens() {
		SettingsActivity settings = start(SettingsActivity.class);
		int[] rows = { R.id.layout_change_information, R.id.layout_change_password, R.id.layout_change_mail,
				R.id.layout_change_avatar };
		Class<?>[] screens = { EditProfileActivity.class, ChangePasswordActivity.class, ChangeEmailActivity.class,
				AvatarActivity.class };
		// rows and screens pair by index: each row click must start the screen at the same
		// position.
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void contactChecksItsFormThenEndsInItsErrorMessage() {
		personalTab().findViewById(R.id.layoutMenu).performClick();
		start(MenuCategoryActivity2.class, next()).findViewById(R.id.layoutContact).performClick();
		ContactActivity contact = start(ContactActivity.class, next());
		// A malformed email and an empty message both give contact_error before any request is
		// made.
		assertEquals(text(R.string.contact_error), submit(contact, R.id.bt_submit_contact, R.id.contact_email,
				"kim@example", R.id.contact_text, "hello"));
		assertEquals(text(R.string.contact_error), submit(contact, R.id.bt_submit_contact, R.id.contact_email,
				"kim@example.com", R.id.contact_text, ""));
		// The address is hidden: the request fails and the form stays, its button back in place.
		assertFalse(text(R.string.contact_sent).equals(submit(contact, R.id.bt_submit_contact, R.id.contact_text, "hi")));
		assertFalse(contact.isFinishing());
		assertEquals(View.VISIBLE, contact.findViewById(R.id.bt_submit_contact).getVisibility());
	}
}
