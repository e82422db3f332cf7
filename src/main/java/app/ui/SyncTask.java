/*
 * Runs one sync pass for PackageContext on a background thread. It checks a first-launch marker
 * file, broadcasts the update intent and registers device info through ApiClient. Passes started
 * without an imei then post a request, at most once per six hours, and apply the returned app list
 * to the local tbl_install table. Logged-in and anonymous sessions use separate timestamp files
 * and different request keys. After applying the list it reloads installedApps, broadcasts again
 * and starts the service's postSyncTask. Most errors are swallowed inside; the rest end the pass
 * with a log line.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class SyncTask implements Runnable {

    private PackageContext service;

    SyncTask(PackageContext service) {
        this.service = service;
    }

    @Override
    public final void run() {

        try {

            Log.e("SYNC", " THREAD : =======> Get from Server");

            try {
                // Without the marker file, a pass with a referrer creates it and goes on. A pass
                // without one waits and checks again.
                File f = new File(service.getFilesDir(), "FirstTimeLauching");
                if (!f.exists()) {
                    if (!TextUtils.isEmpty(service.referrer) && !service.referrer.equals("null")) {

                        // Referrer existed
                        f = new File(service.getFilesDir(), "FirstTimeLauching");
                        if (!f.exists()) {
                            // The marker is created only here, when a real referrer came with the
                            // start intent.
                            f.createNewFile();
                        }
                    } else {
                        try {
                            // A 30 s wait gives an overlapping pass started with a referrer time
                            // to create the marker before the recheck.
                            Thread.sleep(30000);
                        } catch (Exception ex) {
                        }
                        f = new File(service.getFilesDir(), "FirstTimeLauching");
                        if (!f.exists()) {
                            // Still no marker, so a fixed referrer is stored and broadcast as an
                            // install-referrer intent to the named package. This pass then ends
                            // without syncing and without creating the marker.
                            service.referrer = "utm_source%3Dwapnewdirect%26utm_medium%3Dwapnewcpc%26utm_term%3Dcstore2014%26utm_campaign%3Dcstore2014";
                            Intent referralIntent = new Intent(
                                    "com.android.vending.INSTALL_REFERRER");
                            referralIntent.setPackage("vn.ca.cstore.client");
                            referralIntent.putExtra("referrer", service.referrer);
                            service.sendBroadcast(referralIntent);
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
            } // errors in the first launch check are ignored

            // First update broadcast, sent before anything has been fetched.
            service.sendBroadcast(service.broadcastIntent);
            // The device id falls back to the imei passed to the service.
            if (TextUtils.isEmpty(AppConfig.deviceId)) {
                // On every path that syncs, service.imei is empty, so this fallback can leave the
                // device id empty.
                AppConfig.deviceId = service.imei;
            }
            // Fixed user id sent with the device info request, whatever the login state.
            long userId = 9999999999L;
            service.serverClient = new ApiClient();
            // A failed device info request is ignored and the pass goes on.
            try {
                String apiToken = service.getStoreToken();
                service.serverClient.buildDeviceInfoRequest(apiToken, "" + userId, AppConfig.deviceId,
                        service.referrer, service.getApplicationContext());
            } catch (Exception ex) {
            }
            // A pass started with a non-empty imei ends here after registering; only passes with
            // an empty imei sync the app list.
            if (!TextUtils.isEmpty(service.imei)) {
                return;
            }

            // A missing isLogin flag counts as logged out, which selects the imei branch.
            boolean loggedIn = service.getApplicationContext()
                    .getSharedPreferences("session", Context.MODE_PRIVATE)
                    .getBoolean("isLogin", false);

            if (loggedIn) {
                // Logged-in users and anonymous devices keep separate timestamp files. Each run
                // that syncs, the first one included, stores the current time in it.
                File f = new File(service.getApplicationContext().getFilesDir(), "SynLogin.txt");

                if (f.exists()) {

                    // A "0" from readFile parses to 0 and always allows a sync. Non-numeric
                    // content throws and ends the run.
                    service.lastSyncTime = Long.parseLong(service.readFile("SynLogin.txt"));

                    // Example: a last sync at 1,000,000 ms allows a sync once the clock passes
                    // 22,600,000 (6 h = 21,600,000 ms).
                    if (!((service.lastSyncTime + (6 * 60 * 60 * 1000)) > System.currentTimeMillis())) {
                        // sync only when the last sync is more than 6 hours old
                    } else {
                        return;
                    }

                }

                // The timestamp is stored before the request is sent, so a failed request still
                // blocks another sync for six hours.
                service.lastSyncTime = System.currentTimeMillis();
                // making the file and writing the current time into that
                // file
                OutputStreamWriter outputStreamWriter = null;
                try {
                    outputStreamWriter = new OutputStreamWriter(
                            service.openFileOutput("SynLogin.txt", Context.MODE_PRIVATE));
                    outputStreamWriter.write(Long.toString(service.lastSyncTime));
                    // The close in finally covers a failed write; closing again after this close
                    // has no effect.
                    outputStreamWriter.close();
                } catch (IOException ex) {
                    Log.e("Exception", "File write failed: " + ex.toString());
                } finally {
                    try {
                        if (outputStreamWriter != null)
                            outputStreamWriter.close();
                    } catch (IOException ex) {
                    }
                }

                // An unset username becomes "", which is both appended to the decoded address and
                // sent as the user parameter.
                String username  = service.getSharedPreferences("session", Context.MODE_PRIVATE).getString("isUsername", "");
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user", username));
                // Stores the server's JSON reply on the service; it is applied below only if it is
                // not null.
                service.json = ApiRequest.postJson(ApiClient.decodeString(ApiClient.encodedBytes[22], ApiClient.encodedBytes[22] | 0x1b, 661)
                        + username, nameValuePairs);
            } else {
                File f;

                f = new File(service.getApplicationContext().getFilesDir(), "SynImei.txt");

                if (f.exists()) {
                    // As in the login branch, a "0" from readFile allows a sync, and non-numeric
                    // content throws and ends the pass.
                    service.lastSyncTime = Long.parseLong(service.readFile("SynImei.txt"));

                    if (!((service.lastSyncTime + (6 * 60 * 60 * 1000)) > System.currentTimeMillis())) {
                        // sync only when the last sync is more than 6 hours old
                    } else {
                        return;
                    }
                }
                // Written before the request here as well, so a failure still counts as this
                // branch's last sync.
                service.lastSyncTime = System.currentTimeMillis();
                // making the file and writting the current time into that
                // file
                OutputStreamWriter outputStreamWriter = null;
                try {
                    outputStreamWriter = new OutputStreamWriter(
                            service.openFileOutput("SynImei.txt", Context.MODE_PRIVATE));
                    outputStreamWriter.write(Long.toString(service.lastSyncTime));
                    outputStreamWriter.close();
                } catch (IOException ex) {
                    Log.e("Exception", "File write failed: " + ex.toString());
                } finally {
                    try {
                        if (outputStreamWriter != null)
                            outputStreamWriter.close();
                    } catch (IOException ex) {
                    }
                }

                // The device id sent here may be empty when neither AppConfig nor the start intent
                // supplied one.
                String imei = AppConfig.deviceId;
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("imei", imei));

                // Same request as the login branch, keyed by the device id instead of the
                // username.
                service.json = ApiRequest.postJson(ApiClient.decodeString(ApiClient.encodedBytes[22], ApiClient.encodedBytes[22] | 0x1b, 305)
                        + imei, nameValuePairs);
            }


            // With no reply, the pass ends without reloading, without a second broadcast and
            // without starting postSyncTask.
            if (service.json != null) {
                try {

                    // save the packages to the database

                    Log.e("SYNC", " THREAD : =======> Insert to database");

                    // A missing "app" array throws and skips the loop, but the reload, the
                    // broadcast and postSyncTask below still run.
                    JSONArray app = service.json.getJSONArray("app");
                    JSONObject c;

                    for (int i = 0; i < app.length(); i++) {
                        try {
                            // Checked once per entry, so onDestroy stops the loop between entries;
                            // entries already applied stay in the database.
                            if (service.stopped) {
                                break;
                            }

                            c = app.getJSONObject(i);

                            // The key is read as spelled in the reply; an entry without it throws
                            // and is skipped.
                            String packageName = c.getString("packge");
                            // The locally installed version name of that package is stored with
                            // the entry.
                            String installedSystemVersionName = AppConfig.getAppVersionName(service, packageName);

                            String status = c.getString("status");

                            // After trimming, status "1" saves the entry. Any other status deletes
                            // the row with that id from tbl_install, so an entry with status " 1 "
                            // is kept.
                            if (status.trim().equals("1")) {
                                // save into database
                                service.dbHelper.saveInstall(c.getString("id"), c.getString("icon"),
                                        c.getString("packge"), c.getString("name"), c.getString("contentSize"),
                                        c.getString("provider"), c.getString("version"),
                                        c.getString("username"), installedSystemVersionName);

                            } else {
                                AppDatabaseHelper dbHelper = service.dbHelper;
                                String id = c.getString("id");
                                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                                readableDatabase.execSQL("delete from tbl_install where ID=?", new Object[] { id });
                                // The database is opened and closed again for each deleted entry.
                                readableDatabase.close();

                            }
                        } catch (Exception ex) {
                        }

                    }

                } catch (Exception ex) {
                }

                // installedApps is reloaded from the database, so it covers all rows, not only the
                // ones just received.
                service.installedApps = service.dbHelper.getInstalledApps();
                service.sendBroadcast(service.broadcastIntent);

                // sync the server with the local database
                new Thread(null, service.postSyncTask).start();
            }

        } catch (Exception ex) {
            // Non-numeric timestamp files and any other uncaught error end the pass here, after
            // the timestamp check.
            Log.e("SYNC", "Sync failed: " + ex.toString());
        }
    }
}
