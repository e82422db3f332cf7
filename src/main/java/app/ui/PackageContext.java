/*
 * Background service that is started, not bound. Each start reads the referrer and imei extras,
 * builds the update broadcast and the database helper, then runs SyncTask on a new thread.
 * SyncTask reads and writes this service's package-private fields as shared state: json,
 * installedApps, lastSyncTime, serverClient, broadcastIntent and the stopped flag. onDestroy sets
 * that flag so the sync loop can end early. getStoreToken and readFile are helpers that SyncTask
 * calls.
 */
package app.ui;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class PackageContext extends Service {
    AppDatabaseHelper dbHelper;

    JSONObject json;

    ArrayList<AppDetail> installedApps = new ArrayList<AppDetail>();

    /**
     * Set by onDestroy and checked by SyncTask before each app entry, from the sync thread.
     */
    boolean stopped = false;

    /**
     * The text "null" marks no referrer; SyncTask treats both empty and "null" as absent.
     */
    String referrer = "null";

    String imei = "";
    ApiClient serverClient;
    Intent broadcastIntent;
    long lastSyncTime = 0;

    private SyncTask syncTask = new SyncTask(this);

    /**
     * SyncTask starts this on a new thread after a sync has been applied.
     */
    ServerUpdateRunnable postSyncTask = new ServerUpdateRunnable(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through start intents.
        return null;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        // A null intent or bundle throws NullPointerException, and the catch resets both values; a
        // missing key only yields null, without reaching the catch.
        try {
            Bundle bundle = intent.getExtras();
            referrer = bundle.getString("referrer");
            imei = bundle.getString("imei");
        } catch (Exception ex) {
            referrer = "null";
            imei = "";
        }

        // Failures here are swallowed, so if AppDatabaseHelper construction throws, no sync thread is
        // started.
        try {
            // Built before the sync thread starts, because SyncTask sends this intent.
            broadcastIntent = new Intent(AppConfig.updateTag);
            dbHelper = new AppDatabaseHelper(this.getApplicationContext());
            // Every onStart starts another thread running the same SyncTask instance, so passes
            // can overlap.
            new Thread(null, syncTask).start();
            super.onStart(intent, startId);
        } catch (Exception ex) {
        }

    }

    final String getStoreToken() {
        ApplicationInfo ai;
        PackageManager pm;
        String apiToken = null;
        pm = this.getApplicationContext().getPackageManager();
        try {
            // Reads this app's own manifest meta-data. If the metaData bundle is null, getString
            // throws, the exception is caught and the token stays null.
            ai = pm.getApplicationInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            apiToken = ai.metaData.getString("cstore_token"); // ApiToken in AndroidManifest.xml
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Fallback used when the meta-data has no token or the lookup failed.
        if (apiToken == null) {
            apiToken = "STORE_TOKEN";
        }
        return apiToken;
    }

    // method to read from INTERNAL storage
    final String readFile(String fileName) {
        // Returned unchanged when the file is missing or unreadable, and SyncTask parses it as 0.
        String valueFromFile = "0";

        try {
            InputStream inputStream = openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without separators, so content spread over several lines
                // becomes one string.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                inputStream.close();
                valueFromFile = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return valueFromFile;
    }

    @Override
    public void onDestroy() {
        // Lets a running SyncTask loop stop at its next entry.
        stopped = true;
        Log.d("dongbo", "dong bo xong");
        super.onDestroy();
    }

}
