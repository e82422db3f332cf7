/*
 * TabChildren keeps one ActivityController per tab id, in insertion order, and remembers the
 * current id. startActivity pauses the tab being left, builds and creates a tab's activity on its
 * first visit with the tab host's activity as its parent, and resumes it on every visit. The
 * dispatch methods other than dispatchDestroy do nothing, so the children's lifecycle follows only
 * tab switches and the parent's destroy.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec record tabs without starting the
 * tab activities. These let the real framework code run, and start each tab's activity through
 * Robolectric's activity controller, as LocalActivityManager does on a device.
 */
public class TabShadows {

	/**
	 * These four shadows declare no methods, so Robolectric runs the real methods of the classes
	 * they shadow.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabChildren {
		private Activity parent;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String currentId;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> child = children.get(id);
			// Only a switch to another id pauses the tab being left; starting the current id again
			// pauses nothing.
			if (currentId != null && !currentId.equals(id)) {
				children.get(currentId).pause();
			}
			if (child == null) {
				// The activity class comes from the intent's explicit component, so each tab's
				// intent has to name its class.
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				child = Robolectric.buildActivity(type, intent);
				// Sets both Activity.mParent and the shadow's parent, so getParent answers the tab
				// host's activity in real and in shadowed code alike.
				ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
				Shadows.shadowOf(child.get()).setParent(parent);
				children.put(id, child);
				// A tab's activity is created once; later visits reuse the same controller and
				// only resume it.
				child.create().start().postCreate(null);
			}
			currentId = id;
			child.resume();
			// The real TabHost shows this window's decor view as the tab's content.
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until the first tab has been started.
			return currentId == null ? null : children.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.get(id) == null ? null : children.get(id).get();
		}

		/**
		 * Left empty because children are created in startActivity and no child state is saved or
		 * restored.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Takes each child through pause, stop and destroy, then forgets them all so that a
			// later getActivity returns null.
			for (ActivityController<? extends Activity> child : children.values()) {
				child.pause().stop().destroy();
			}
			children.clear();
		}
	}
}
