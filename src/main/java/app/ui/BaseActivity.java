package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import java.util.UUID;

public final class BaseActivity
  extends Activity
{
  private static SingleActivityTracker exceptionHandler = new SingleActivityTracker();
  private static String androidId;
  private static String userGuid;
  private QuitReceiver networkReceiver;
  private NoOpCallbacks callbacksReceiver;
  private NoOpQuitReceiver quitReceiver;
  private ActivityConfig config = new ActivityConfig();
  private ActivityState state = new ActivityState();
  private boolean resumed;
  private boolean started = false;
  
  public static String getUserGuid()
  {
    return userGuid;
  }
  
  public final void onCreate(Bundle paramBundle)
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
  }
  
  public final void onLowMemory()
  {
    super.onLowMemory();
    System.gc();
  }
  
  protected final void onPause()
  {
    super.onPause();
    this.resumed = false;
  }
  
  protected final void onResume()
  {
    super.onResume();
    this.resumed = true;
    // androidId and userGuid are static, so they are filled once per process on the first resume.
    if (androidId == null) {
      androidId = Settings.Secure.getString(getContentResolver(), "android_id");
    }
    if (userGuid == null)
    {
      new PreferenceHelper();
      SharedPreferences localSharedPreferences = getSharedPreferences("FStorePref", 0);
      // A new random UUID is used only when none is stored. It is written back so the same GUID
      // survives restarts.
      String str = localSharedPreferences.getString("UserGUID", UUID.randomUUID().toString());
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      localEditor.putString("UserGUID", str);
      localEditor.commit();
      userGuid = str;
    }
    registerReceiver(this.networkReceiver, this.networkReceiver.filter);
    registerReceiver(this.quitReceiver, this.quitReceiver.filter);
    registerReceiver(this.callbacksReceiver, this.callbacksReceiver.filter);
    // Registered on resume; onDestroy unregisters.
    exceptionHandler.trackActivity(this);
  }
  
  protected final void onDestroy()
  {
    super.onDestroy();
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
}
