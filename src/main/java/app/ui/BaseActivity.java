package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.UUID;

/**
 * Base for the screens. It starts analytics on create and exposes the tracker, which subclasses
 * null-check before sending.
 */
public abstract class BaseActivity
  extends Activity
{
  public Tracker tracker;
  private ImageLoader2 appPreferences = ImageLoader2.getInstance();
  private static SingleActivityTracker exceptionHandler = new SingleActivityTracker();
  private static String androidId;
  private static String userGuid;
  private QuitReceiver networkReceiver;
  private NoOpCallbacks callbacksReceiver;
  private NoOpQuitReceiver quitReceiver;
  private boolean resumed;
  private boolean started = false;
  
  public static String getUserGuid()
  {
    return userGuid;
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // These must be requested before any content view is set. 5 is FEATURE_INDETERMINATE_PROGRESS
    // and 2 is FEATURE_PROGRESS.
    requestWindowFeature(5);
    requestWindowFeature(2);
    // Replaces the process-wide default handler each time any BaseActivity is created.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(exceptionHandler, this));
    this.networkReceiver = new QuitReceiver(this);
    this.quitReceiver = new NoOpQuitReceiver(this);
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
    // androidId and userGuid are static, so they are filled once per process on the first resume.
    if (androidId == null) {
      androidId = Settings.Secure.getString(getContentResolver(), "android_id");
    }
    if (userGuid == null)
    {
      SharedPreferences localSharedPreferences = getSharedPreferences("FStorePref", 0);
      // A new random UUID is used only when none is stored. It is written back so the same GUID
      // survives restarts.
      String str = localSharedPreferences.getString("UserGUID", UUID.randomUUID().toString());
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      localEditor.putString("UserGUID", str);
      localEditor.commit();
      userGuid = str;
    }
    // Registered on the first resume only, so a screen that is paused, such as a tab in the
    // background, still gets QUIT; onDestroy unregisters.
    if (!this.started)
    {
      registerReceiver(this.networkReceiver, this.networkReceiver.filter);
      registerReceiver(this.quitReceiver, this.quitReceiver.filter);
      registerReceiver(this.callbacksReceiver, this.callbacksReceiver.filter);
      this.started = true;
    }
    exceptionHandler.trackActivity(this);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    EasyTracker.getInstance().activityStop(this);
    try
    {
      // Each unregister is guarded on its own, because unregisterReceiver throws if the receiver
      // is not registered. One failure then cannot skip the others.
      unregisterReceiver(this.networkReceiver);
    }
    catch (Exception localException1) {}
    try
    {
      unregisterReceiver(this.quitReceiver);
    }
    catch (Exception localException2) {}
    try
    {
      unregisterReceiver(this.callbacksReceiver);
    }
    catch (Exception localException3) {}
    System.gc();
  }

  /**
   * Shows the anchor as pressed and selected while blocking focus and clicks. unhighlight
   * reverses all four flags.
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
