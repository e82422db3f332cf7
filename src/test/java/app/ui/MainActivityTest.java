/*
 * Checks MainActivity's start in both network states, on top of the server and the connected
 * network that StoreTestCase sets up. When connected, the activity builds four tabs titled Home,
 * Top apps, Personal and Updates, shows the home tab's activity and raises no dialog. When
 * offline, it raises a dialog: the positive button starts the wireless settings screen, and the
 * negative button closes the dialog and starts nothing.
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
import android.widget.TabWidget;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.ca.cstore.client.R;

public class MainActivityTest extends StoreTestCase {

	@Test
	public void connectedStartShowsFourTabsWithHomeInside() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// tabs and the first tab's child activity exist before the asserts run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] labels = { "Home", "Top apps", "Personal", "Updates" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text_title)).getText().toString());
		}
		// getCurrentActivity answers with the child that TabShadows.TabChildren started for the
		// selected tab.
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineStartOffersWirelessSettings() {
		setConnected(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click posted, so the started intent is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals("android.settings.WIRELESS_SETTINGS", started.getAction());

		// A second start, still offline, checks the negative button; getLatestAlertDialog now
		// returns this start's dialog.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
	}
}
