/*
 * Tests the install table kept by AppDatabaseHelper under Robolectric. One test saves repeated
 * rows and a row with an empty id, then reads them back with getInstalledApps. The other makes
 * some packages launchable through install and checks which saved rows getUpdatableApps returns
 * and what it leaves in AppConfig.updatableApps.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

	/**
	 * The Robolectric application is shared by the helper and the shadow package manager, so
	 * packages made launchable through it are visible to getUpdatableApps.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Makes the package launchable, as an installed app is. */
	static void install(Context context, String packageName) {
		// Setting the package ties this entry to that package's launcher query; the activity name
		// is the package plus ".Main", e.g. com.example.old.Main.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, info);
	}

	@Test
	public void saveInstallStoresOneRowPerIdAndUserAndUpdatesIt() {
		AppDatabaseHelper db = new AppDatabaseHelper(context);
		// Four saves must read back as two rows, and row 0 must carry "1.2", not "1.1", so the
		// later save for id 7 is what gets stored.
		db.saveInstall("7", "icon", "com.example.game", "Game", "12", "Prov", "1.1", "bob", "1.0");
		db.saveInstall("7", "icon", "com.example.game", "Game", "12", "Prov", "1.2", "bob", "1.0");
		db.saveInstall("7", "icon", "com.example.game", "Game", "12", "Prov", "1.2", "ann", "1.0");
		db.saveInstall("", "icon", "com.example.none", "None", "12", "Prov", "1.0", "bob", "1.0");
		ArrayList<AppDetail> rows = db.getInstalledApps();
		assertEquals(2, rows.size());
		assertEquals("1.2", rows.get(0).rating);
		// The package name passed as the third argument comes back in the category field.
		assertEquals("com.example.game", rows.get(0).category);
	}

	@Test
	public void updatableAppsAreLaunchableRowsWithAnotherServerVersion() {
		install(context, "com.example.old");
		install(context, "com.example.current");
		AppDatabaseHelper db = new AppDatabaseHelper(context);
		// The seventh argument is 2.0 for old and removed but 1.0 for current, against 1.0 in the
		// last argument, and removed is never made launchable. The expected list is old
		// (installed) followed by removed (not installed). AppConfig.updatableApps keeps only the
		// installed one, id "1".
		db.saveInstall("1", "icon", "com.example.old", "Old", "12", "Prov", "2.0", "bob", "1.0");
		db.saveInstall("2", "icon", "com.example.current", "Current", "12", "Prov", "1.0", "bob", "1.0");
		db.saveInstall("3", "icon", "com.example.removed", "Removed", "12", "Prov", "2.0", "bob", "1.0");
		ArrayList<AppDetail> apps = db.getUpdatableApps(context);
		assertEquals(2, apps.size());
		assertTrue(apps.get(0).installed);
		assertFalse(apps.get(1).installed);
		assertEquals(1, AppConfig.updatableApps.size());
		assertEquals("1", AppConfig.updatableApps.get(0).id);
	}
}
