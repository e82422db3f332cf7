/*
 * Background service that fetches a JSON feed from a built-in address on each start. It may post
 * one summary notification for installed apps that have updates, and it posts one notification per
 * app the server lists, each opening that app's detail screen. The feed's duration field sets how
 * often an alarm restarts the service, and the alarm is rebuilt only when that period changes.
 * State between runs lives in the instance lists, the static sharedNotification and UpdateHelper's
 * static fields. Errors at every stage are swallowed, so the rescheduling step still runs.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ca.cstore.client.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateNotificationService extends Service {

    /**
     * Source bytes for decodeString, read as a chain of running differences rather than as text.
     */
    private static final byte[] encodedData = {76, 65, 9, 86, -9, 3, 7, 57, 14, 3, -47,
            0, -6, 7, -2, 67, -50, -6, 10, -14, 20, -10, 2, 2, 8, 0, 16, 58, -69, 11, 55, 12, 4, -5, 11,
            4, -47, 0, -6, 7, -2, 67, -63, 11, -5, 68, -15, -44, 10, 25, -22, 6, 8, 2, 57, -16, -42, 3, 5, 7,
            -2, 10, 33, -33, 15, -3, 5, 41, -50, -2, 12, 14, 43, -45, 74, -74, 2, 22, -16, 2, 5, 57, 9};

    /**
     * First holds the database update candidates, then the server list. The list is reused across
     * starts of the same instance.
     */
    private ArrayList<AppDetail> appItems = new ArrayList<AppDetail>();
    private ArrayList<AppDetail> updateItems = new ArrayList<AppDetail>();
    /**
     * The summary text and the count are reset at the start of every onStart so earlier runs do
     * not add to them.
     */
    private String updateNames = "";
    private int updateCount = 0;
    /**
     * Static, so it holds the last per-app notification built by any instance.
     */
    private static Notification sharedNotification;
    private AppDatabaseHelper dbHelper;
    private RemoteViews notificationView;
    /**
     * Shared by buildNotification and the summary branch; each overwrites it before use.
     */
    private Intent intent;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; returning null means clients cannot bind to it.
        return null;
    }

    /**
     * A failed icon download leaves the large icon null, and the notification is still built. The
     * third argument becomes the content text. Tapping opens AppDetailActivity with appId
     * under "Id".
     */
    private Notification buildNotification(String url, String appId, String contentText, String appName) {
        Bitmap bmImg = null;
        try {
            URL sourceUrl = new URL(url);
            // getContent blocks on the network, and this runs on the thread that calls onStart,
            // which for a service is the main thread.
            bmImg = BitmapFactory.decodeStream((InputStream) sourceUrl.getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }
        intent = new Intent(this, AppDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("Id", appId);
        intent.putExtras(extras);
        // The request code differs per app: extras alone would not tell the pending intents apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, appId.hashCode(), intent, 0);
        // getNotification is the builder's older build call. The title is the app name and the
        // ticker is the shared update string.
        return new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo_appstore_small).setAutoCancel(true)
                .setLargeIcon(bmImg).setContentIntent(pendingIntent).setContentTitle(appName)
                .setTicker(getResources().getString(R.string.updateinfo)).setContentText(contentText).getNotification();
    }


    /**
     * Entry point for each start. It resets the per-run state, fetches and parses the feed, posts
     * notifications, then checks whether the alarm period must change.
     */
    @Deprecated
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification);
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
            dbHelper = new AppDatabaseHelper(getApplicationContext());
            appItems.clear();
            updateCount = 0;
            updateNames = "";
            try {
                HttpFetcher fetcher = new HttpFetcher();
                // The raw response text stays in UpdateHelper.notificationResponse after parsing.
                UpdateHelper.notificationResponse = fetcher.fetchContent(decodeString(encodedData[11], encodedData[11], encodedData[11]));
                JSONObject jObj = new JSONObject(UpdateHelper.notificationResponse);
                // getInt throws if a key is missing. That skips the whole block and leaves
                // notifyPeriodSeconds unchanged.
                int isShow = jObj.getInt("result");
                int updateType = jObj.getInt("type");
                UpdateHelper.notifyPeriodSeconds = jObj.getInt("duration");
                // Type 2 turns on a summary built from the local install database, separate from
                // the server's app list.
                if (updateType == 2) {
                    try {
                        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
                        // Rows in tbl_install without an id are removed before the updatable list
                        // is read. A failure here is swallowed so the summary still runs.
                        sqLiteDatabase.delete("tbl_install", "id IS NULL", null);
                        sqLiteDatabase.close();
                    } catch (Exception e) {
                    }
                    appItems = dbHelper.getUpdatableApps(getApplicationContext());
                    if (appItems.size() != 0) {
                        for (int i = 0; i < appItems.size(); ++i) {
                            AppDetail appInfoItem = appItems.get(i);
                            // Only entries flagged installed are counted. Their descriptions are
                            // joined with ", " and keep a trailing separator, e.g. apps A and B
                            // give "A, B, ".
                            if (appInfoItem.installed) {
                                ++updateCount;
                                updateNames += appInfoItem.description + ", ";
                            }
                        }
                    }
                    if (updateCount > 0) {
                        Notification notification = new Notification(R.drawable.logo_appstore_small,
                                updateCount + " " + getResources().getString(R.string.updateinfo),
                                System.currentTimeMillis());
                        notification.icon = R.drawable.icon_new;
                        intent = new Intent(this, MainActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("updatenotify", "100");
                        intent.putExtras(extras);
                        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
                        notification.setLatestEventInfo(this, updateCount +
                                " " + getResources().getString(R.string.updateinfo), updateNames, pending);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        NotificationManager notificationManager2 = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
                        // The fixed id 1330 makes each new summary replace the previous one
                        // instead of stacking.
                        notificationManager2.notify(1330, notification);
                    }
                }
                // The database list is dropped here, so only server-sent entries reach the per-app
                // notifications below.
                appItems.clear();
                // Only result 1 reads the "list" array; any other value leaves appItems empty.
                if (isShow != 0 && isShow == 1) {
                    JSONArray jsonArr = jObj.getJSONArray("list");
                    for (int i = 0; i < jsonArr.length(); ++i) {
                        try {
                            JSONObject entry = jsonArr.getJSONObject(i);
                            AppDetail appInfoItem = new AppDetail();
                            // Fields hold other data than their names suggest: size holds the
                            // image URL, description the title and icon the body text. installed
                            // marks the entry for display.
                            appInfoItem.id = entry.getString("application_id");
                            appInfoItem.size = entry.getString("url_img");
                            appInfoItem.installed = true;
                            appInfoItem.description = entry.getString("title");
                            appInfoItem.icon = entry.getString("description");
                            appItems.add(appInfoItem);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (appItems.size() != 0) {
                for (int i = 0; i < appItems.size(); ++i) {
                    AppDetail appInfoItem = appItems.get(i);
                    if (appInfoItem.installed) {
                        sharedNotification = new Notification();

                        String appDesc = appInfoItem.icon;
                        // A null image URL becomes "". new URL("") then throws
                        // MalformedURLException, an IOException that buildNotification catches, so
                        // the notification is posted without a large icon.
                        String imageUrl = appInfoItem.size != null ? appInfoItem.size : "";
                        sharedNotification = buildNotification(imageUrl, appInfoItem.id, appDesc, appInfoItem.description);
                        sharedNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                        // The list position is the notification id, so a later run replaces
                        // notifications at the same positions rather than adding new ones.
                        notificationManager.notify(i, sharedNotification);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Rescheduling happens only when the server's period differs from the one last
            // scheduled. A repeat start with the same duration leaves the alarm as it is.
            if (UpdateHelper.notifyPeriodSeconds != UpdateHelper.scheduledPeriodSeconds) {
                // stopSelf ends this instance, and the alarm set below starts the service again
                // later.
                this.stopSelf();
                Intent serviceIntent = new Intent(this, UpdateNotificationService.class);
                PendingIntent pending = PendingIntent.getService(this, 0, serviceIntent, 0);
                AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The first run is 5 seconds from now, then every notifyPeriodSeconds; e.g. a
                // duration of 3600 gives a repeat of 3,600,000 ms. The 1000L keeps the
                // multiplication in long arithmetic.
                calendar.add(Calendar.SECOND, 5);
                alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
                alarms.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), UpdateHelper.notifyPeriodSeconds * 1000L, pending);
                // Recording the scheduled period prevents the next start from rebuilding the same
                // alarm.
                UpdateHelper.scheduledPeriodSeconds = UpdateHelper.notifyPeriodSeconds;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds 4*length+80 bytes as a running chain. The first byte is what*3+104 truncated to a
     * byte, and each following byte is the previous one minus the next source byte plus 3. Source
     * reading starts right after position 3-2*index. The String(byte[], int) constructor with high
     * byte 0 maps each byte to one char in the range 0 to 255.
     */
    private static String decodeString(int index, int length, int what) {
        byte[] src = encodedData;
        int src_begin = 3 - (index * 2);
        int dst_begin = 4 * length + 80;
        byte[] dst = new byte[dst_begin];
        int dst_index = 0;
        int result = what * 3 + 104;
        while (true) {
            byte dst_tmp = (byte) result;
            dst[dst_index] = dst_tmp;
            dst_index++;
            if (dst_index == dst_begin) {
                return new String(dst, 0);
            }
            src_begin += 1;
            result = (result - src[src_begin]) + 3;
        }
    }

}
