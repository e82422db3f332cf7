/*
 * Base class for the app's activities. onCreate installs a crash handler, requests progress window
 * features and starts analytics tracking. The first onResume registers three broadcast receivers,
 * which onDestroy unregisters. The device id, the stored user GUID and the activity tracker live
 * in static fields, so every subclass instance in the process shares them. Subclasses must call
 * through to these lifecycle methods, or the receivers and the tracking are skipped.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.UUID;

public abstract class BaseActivity
  extends Activity
{
  public Tracker tracker;
  private ImageLoader2 imageLoader = ImageLoader2.getInstance();
  private static SingleActivityTracker activityTracker = new SingleActivityTracker();
  /**
   * Read from the secure settings on the first resume in the process, then reused by later
   * activities.
   */
  private static String androidId;
  private static String userGuid;
  private QuitReceiver quitReceiver;
  private NoOpCallbacks callbacksReceiver;
  private NoOpQuitReceiver noOpQuitReceiver;
  private boolean resumed;
  private boolean started = false;
  
  /**
   * Returns null until some BaseActivity has been resumed, because only onResume fills userGuid;
   * ImageDownloader sends this value as a request header.
   */
  public static String getUserGuid()
  {
    return userGuid;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // These must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_PROGRESS);
    // Each onCreate replaces the process-wide handler, so the CrashHandler always holds the most
    // recently created activity.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(activityTracker, this));
    this.quitReceiver = new QuitReceiver(this);
    this.noOpQuitReceiver = new NoOpQuitReceiver(this);
    this.callbacksReceiver = new NoOpCallbacks(this);
    EasyTracker.getInstance().activityStart(this);
    EasyTracker.getInstance().setContext(getApplicationContext());

    tracker = EasyTracker.getTracker();
  }
  
  public void onLowMemory()
  {
    super.onLowMemory();
    System.gc();
  }
  
  protected void onPause()
  {
    super.onPause();
    this.resumed = false;
  }
  
  protected void onResume()
  {
    super.onResume();
    this.resumed = true;
    if (androidId == null) {
      androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    if (userGuid == null)
    {
      SharedPreferences preferences = getSharedPreferences("FStorePref", Context.MODE_PRIVATE);
      // The random UUID is only a default. On first run nothing is stored, so a new GUID is saved;
      // on later runs the saved value is read back, which keeps the GUID the same across launches.
      String guid = preferences.getString("UserGUID", UUID.randomUUID().toString());
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("UserGUID", guid);
      editor.commit();
      userGuid = guid;
    }
    // Registered on the first resume only, so a screen that is paused, such as a tab in the
    // background, still gets QUIT; onDestroy unregisters.
    if (!this.started)
    {
      registerReceiver(this.quitReceiver, this.quitReceiver.filter);
      registerReceiver(this.noOpQuitReceiver, this.noOpQuitReceiver.filter);
      registerReceiver(this.callbacksReceiver, this.callbacksReceiver.filter);
      this.started = true;
    }
    activityTracker.trackActivity(this);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    EasyTracker.getInstance().activityStop(this);
    // Each unregister has its own try, so if the activity is destroyed before its first resume,
    // the exception thrown for one receiver does not skip the others.
    try
    {
      unregisterReceiver(this.quitReceiver);
    }
    catch (Exception e) {}
    try
    {
      unregisterReceiver(this.noOpQuitReceiver);
    }
    catch (Exception e) {}
    try
    {
      unregisterReceiver(this.callbacksReceiver);
    }
    catch (Exception e) {}
    System.gc();
  }

  /**
   * Shows the view as pressed and selected while making it unclickable and unfocusable;
   * unhighlight reverses the same four flags.
   */
  public static void highlight(View anchor) {
    anchor.setFocusable(false);
    anchor.setClickable(false);
    anchor.setPressed(true);
    anchor.setSelected(true);
  }

  public static void unhighlight(View anchor) {
    anchor.setFocusable(true);
    anchor.setClickable(true);
    anchor.setPressed(false);
    anchor.setSelected(false);
  }
}
