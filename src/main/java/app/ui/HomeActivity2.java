/*
 * Shows a personal page with two tabs, installed and favorite apps, for the user recorded in the
 * "session" preferences. When isLogin is set, onResume fills the header with the stored name and
 * avatar, starts the PackageContext service and runs LoadDataTask; otherwise showLoggedOut swaps
 * in login and register buttons. LoadDataTask fetches both lists through ApiClient on a background
 * thread and parses them with parseAppList into installedApps and favoriteApps. Its onPostExecute
 * then binds them to LazyAdapters or shows the error view. The loadFailed flag and both lists are
 * written in doInBackground and read on the UI thread in onPostExecute.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

/**
 * Serves as the click listener for the menu, account, logout, login, register and both tab views;
 * onClick tells them apart by view id.
 */
public class HomeActivity2 extends BaseActivity implements View.OnClickListener{
    private TextView tvInstalled;
    private TextView tvFavorite;
    private LinearLayout layoutInstalled;
    private LinearLayout layoutFavorite;
    private LinearLayout layoutMenu;
    private ListView listInstalled;
    private ListView listFavorite;
    private LinearLayout installedLayout;
    private LinearLayout noAppInstalledLayout;
    private LinearLayout noAppFavLayout;
    private LinearLayout favoriteLayout;
    private LinearLayout noAppLayout;
    private JSONObject installedResponse;
    private JSONObject favoriteResponse;
    private ArrayList<AppDetail> installedItems = new ArrayList<AppDetail>();
    private ArrayList<AppDetail> favoriteItems = new ArrayList<AppDetail>();
    TextView userName;
    private int page = 0;
    private int pageSize = 0;
    private String selectedTab = "";
    private ArrayList<AppDetail> pendingItems = new ArrayList<AppDetail>();
    private RelativeLayout loadingLayout;
    RelativeLayout layoutNoNetwork;
    RelativeLayout errorLayout;
    private TextView tvNoApp;
    private ImageView ivLogin;
    private ImageView ivRegister;
    private ImageView ivLogout;
    private ImageView ivAccount;
    private ImageView avatar;	
    ApiClient api;
    private Intent serviceIntent;
    /**
     * Each load replaces these lists rather than clearing them; they hold the RelatedApp entries
     * built by parseAppList.
     */
    private ArrayList installedApps = new ArrayList();
    private ArrayList favoriteApps = new ArrayList();
    /**
     * Set on any load failure in doInBackground and reset in onPostExecute, so one failed load
     * does not mark the next one as failed.
     */
    private boolean loadFailed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_personal_2);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_small);
        layoutNoNetwork = (RelativeLayout) findViewById(R.id.layout_no_net_work);
        errorLayout = (RelativeLayout) findViewById(R.id.layout_error_report);
        noAppLayout = (LinearLayout) findViewById(R.id.layout_no_app);
        noAppInstalledLayout = (LinearLayout) findViewById(R.id.layout_no_app_installed);
        noAppFavLayout = (LinearLayout) findViewById(R.id.layout_no_app_fav);
        // The no-app text lives inside noAppLayout, so it is looked up there.
        tvNoApp = (TextView) noAppLayout.findViewById(R.id.tv_no_app);
        layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        layoutMenu.setOnClickListener(this);
        userName = (TextView) findViewById(R.id.user_name);
        ivLogin = (ImageView) findViewById(R.id.ivLogin);
        ivRegister = (ImageView) findViewById(R.id.ivRegister);
        ivAccount =  (ImageView) findViewById(R.id.ivAccount);
        ivLogout =  (ImageView) findViewById(R.id.ivLogout);
        avatar =  (ImageView) findViewById(R.id.avatar);
        ivAccount.setOnClickListener(this);
        ivLogout.setOnClickListener(this);
        ivLogin.setOnClickListener(this);
        ivRegister.setOnClickListener(this);
        installedLayout = (LinearLayout) findViewById(R.id.installed);
        favoriteLayout = (LinearLayout) findViewById(R.id.favorite);
        listInstalled = (ListView) installedLayout.findViewById(R.id.mListViewInstalled);
        listFavorite = (ListView) favoriteLayout.findViewById(R.id.mListViewFavorite);
        // The installed tab starts shown; favorites start INVISIBLE here, while later tab switches
        // use GONE.
        installedLayout.setVisibility(View.VISIBLE);
        favoriteLayout.setVisibility(View.INVISIBLE);
        
        tvInstalled = (TextView) findViewById(R.id.tvInstalled);
        tvFavorite = (TextView) findViewById(R.id.tvFavorite);
        layoutInstalled = (LinearLayout) findViewById(R.id.layoutInstalled);
        layoutFavorite = (LinearLayout) findViewById(R.id.layoutFavorite);
        layoutInstalled.setOnClickListener(this);
        layoutFavorite.setOnClickListener(this);
        highlight(layoutInstalled);
        tvInstalled.setTextColor(Color.parseColor("#FFFFFF"));
        serviceIntent = new Intent(HomeActivity2.this, PackageContext.class);
        // Raised for this page's lifetime; onDestroy lowers it again.
        AppConfig.installing = true;
        // When offline, nothing is loaded, and the no-network view stays until its retry button's
        // NetworkRetryListener acts. When online, loadSession runs here, and onResume, which
        // follows onCreate, also starts a load for a logged-in user.
        boolean online = isNetworkAvailable(HomeActivity2.this);
        if (online) {
            loadSession();
        } else {
            layoutNoNetwork.setVisibility(View.VISIBLE);
            Button retryButton = (Button) layoutNoNetwork.findViewById(R.id.retry_button);
            retryButton.setOnClickListener(new NetworkRetryListener(this));
        }	
    }
    /**
     * Reads isLogin from the private "session" preferences. If logged in, it starts the
     * PackageContext service and a LoadDataTask; if logged out, it opens LoginActivity on top of
     * this page.
     */
    void loadSession() {
        SharedPreferences appSession = getSharedPreferences("session", 0);
        boolean isLogin = appSession.getBoolean("isLogin", false);
        if (isLogin) {
            startService(serviceIntent);
            new LoadDataTask().execute();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutMenu:
                Intent intent = new Intent(HomeActivity2.this, MenuCategoryActivity2.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
                break;
            case R.id.ivAccount:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.ivLogout:
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The logout popup is inflated without a parent and shown in a title-less
                // translucent dialog. Its no button only dismisses it, and its yes button goes to
                // LogoutClickListener.
                @SuppressLint("InflateParams") View popupView = inflater.inflate(R.xml.popup_logout_2, null);
                Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.addContentView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The buttons are found through the dialog, which works because addContentView has
                // already attached the popup.
                Button btnCancel = (Button)dialog.findViewById(R.id.btn_no);
                Button btnLogout = (Button)dialog.findViewById(R.id.btn_yes);
                btnCancel.setOnClickListener(new DismissDialogClickListener(this, dialog));
                btnLogout.setOnClickListener(new LogoutClickListener(this, dialog));
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.ivLogin:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.ivRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;	
            // Restyles the tabs and, when logged in, shows the installed list. When logged out,
            // both lists are hidden and noAppLayout keeps whatever visibility it had.
            case R.id.layoutInstalled:
                highlight(layoutInstalled);
                unhighlight(layoutFavorite);
                tvInstalled.setTextColor(Color.parseColor("#FFFFFF"));
                tvFavorite.setTextColor(Color.parseColor("#000000"));
                SharedPreferences appSession = getSharedPreferences("session", 0);
                boolean isLogin = appSession.getBoolean("isLogin", false);
                if (isLogin) {
                    installedLayout.setVisibility(View.VISIBLE);
                    favoriteLayout.setVisibility(View.GONE);
                    noAppLayout.setVisibility(View.GONE);
                } else {
                    installedLayout.setVisibility(View.GONE);
                    favoriteLayout.setVisibility(View.GONE);
                }
                break;
            // A fresh LazyAdapter is set on every switch, so the tab shows whatever favoriteApps
            // holds at the moment of the click.
            case R.id.layoutFavorite:
                unhighlight(layoutInstalled);
                highlight(layoutFavorite);
                tvFavorite.setTextColor(Color.parseColor("#FFFFFF"));
                tvInstalled.setTextColor(Color.parseColor("#000000"));
                selectedTab = "Favorite";
                SharedPreferences appSession1 = getSharedPreferences("session", 0);
                boolean isLogin1 = appSession1.getBoolean("isLogin", false);
                if (isLogin1) {
                    favoriteLayout.setVisibility(View.VISIBLE);
                    installedLayout.setVisibility(View.GONE);
                    noAppLayout.setVisibility(View.GONE);
                    LazyAdapter adapter = new LazyAdapter(HomeActivity2.this, favoriteApps);
                    listFavorite.setAdapter(adapter);
                } else {
                    installedLayout.setVisibility(View.GONE);
                    favoriteLayout.setVisibility(View.GONE);	
                } 
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {		
        // Sends a screen-view hit naming the device model; this is skipped when there is no
        // tracker or no model string.
        if (tracker != null) {
            if (Build.MODEL != null)
                tracker.sendView("CleverStore/Version 2.0" + "/Trang Ca Nhan/" + Build.MODEL);
        }
        SharedPreferences appSession = getSharedPreferences("session", 0);
        final boolean isLogin = appSession.getBoolean("isLogin", false);
        // Every resume of a logged-in user resets the page to the installed tab, whatever tab was
        // open before, and reloads both lists.
        if (isLogin) {
            // A pendingReload of "person" is cleared once a logged-in user reaches this page.
            if (AppConfig.pendingReload.equals("person"))
                AppConfig.pendingReload = "";
            noAppLayout.setVisibility(View.GONE);
            highlight(layoutInstalled);
            unhighlight(layoutFavorite);
            tvInstalled.setTextColor(Color.parseColor("#FFFFFF"));
            tvFavorite.setTextColor(Color.parseColor("#000000"));
            favoriteLayout.setVisibility(View.GONE);
            SharedPreferences appSession1 = getSharedPreferences("session", 0);
            userName.setText(appSession1.getString("isUsername", ""));
            // An empty isAvatar value means no picture. Otherwise the decoded bytes are shown, and
            // BitmapFactory returns null for bytes that are not an image.
            if (getSharedPreferences("session", 0).getString("isAvatar", "").equals("")) {
                avatar.setImageResource(R.drawable.no_avatar);
            } else {
                // the stored avatar is a Base64 encoded image
                byte[] decodedString = Base64.decode(getSharedPreferences("session", 0).getString("isAvatar", ""), Base64.DEFAULT);
                Bitmap avatarBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                avatar.setImageBitmap(avatarBitmap);
            }
            ivAccount.setVisibility(View.VISIBLE);
            ivLogout.setVisibility(View.VISIBLE);
            ivLogin.setVisibility(View.INVISIBLE);
            ivRegister.setVisibility(View.INVISIBLE);	
            // Starting the service while it runs only delivers another start request; the data is
            // refetched on every resume.
            startService(serviceIntent);
            new LoadDataTask().execute();
        } else {
            showLoggedOut();
        }
        super.onResume();
    }
    /**
     * Puts the page in its logged-out state: the no-app message is shown, both lists are hidden,
     * the avatar is reset, and login and register are offered in place of account and logout.
     */
    final void showLoggedOut() {
        noAppLayout.setVisibility(View.VISIBLE);
        installedLayout.setVisibility(View.GONE);
        favoriteLayout.setVisibility(View.GONE);	
        avatar.setImageResource(R.drawable.no_avatar);
        ivAccount.setVisibility(View.INVISIBLE);
        ivLogout.setVisibility(View.INVISIBLE);
        ivLogin.setVisibility(View.VISIBLE);
        ivRegister.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lowers installing and raises downloading, then stops the PackageContext service started
        // by loadSession or onResume.
        AppConfig.downloading = true;
        AppConfig.installing = false;
        stopService(serviceIntent);
    }

    /**
     * Runs the fetch off the UI thread. The loading view is visible from onPreExecute until
     * onPostExecute, which AsyncTask calls on the UI thread after doInBackground returns.
     */
    final class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);		
        }

        protected Void doInBackground(Void... params) {
            try {
                api = new ApiClient();
                String user = getSharedPreferences("session", 0).getString("isUsername", "");
                // The same request is made twice for the stored user name: type 1 fills the
                // installed list and type 2 the favorite list.
                installedResponse = ApiClient.buildUserAppsRequest(user, 1);
                favoriteResponse = ApiClient.buildUserAppsRequest(user, 2);
                // A failure is a null response, or a result other than 1 in either response. For
                // example, an installed result of 1 with a favorite result of 0 sets loadFailed
                // and leaves both lists as the previous load left them.
                if (installedResponse == null || favoriteResponse == null) {
                    loadFailed = true;
                } else if (!(installedResponse.getInt("result") == 1 && favoriteResponse.getInt("result") == 1)) {
                    loadFailed = true;
                }  else {
                    int installedCount = installedResponse.getInt("count");
                    int favoriteCount = favoriteResponse.getInt("count");
                    // A count of 0 empties the list, so items from an earlier load are not shown.
                    if (installedCount == 0) {
                        installedApps = new ArrayList();
                    } else {
                        installedApps = parseAppList(installedResponse);
                        // A list that fails to parse counts as a failure but is replaced by an
                        // empty list, so onPostExecute can still read its size.
                        if (installedApps == null) {
                            loadFailed = true;
                            installedApps = new ArrayList();
                        }
                    }
                    if (favoriteCount == 0) {
                        favoriteApps = new ArrayList();
                    } else {
                        favoriteApps = parseAppList(favoriteResponse);
                        if (favoriteApps == null) {
                            loadFailed = true;
                            favoriteApps = new ArrayList();
                        }
                    }
                } 
            } catch (Exception e) {
                loadFailed = true;
                Log.e("DEVLOG", "Error : " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingLayout.setVisibility(View.GONE);
            // On failure, the error view and its retry button are shown and the installed list
            // keeps its old adapter. The favorite list below is still rebound from whatever
            // favoriteApps holds.
            if (loadFailed == true) {
                loadFailed = false;
                errorLayout.setVisibility(View.VISIBLE);
                Button retryButton = (Button) errorLayout.findViewById(R.id.btnRetry);
                retryButton.setOnClickListener(new HideAndRefreshClickListener(HomeActivity2.this));
            } else {
                // An empty installed list only shows its placeholder; a non-empty one also shows
                // the installed list and hides favorites.
                if (installedApps.size() == 0) {
                    noAppInstalledLayout.setVisibility(View.VISIBLE);		
                } else {
                    noAppInstalledLayout.setVisibility(View.GONE);
                    installedLayout.setVisibility(View.VISIBLE);
                    favoriteLayout.setVisibility(View.GONE);
                }
                LazyAdapter adapter = new LazyAdapter(HomeActivity2.this, installedApps);
                listInstalled.setAdapter(adapter);
            }
            // The favorite placeholder and adapter are updated after both success and failure.
            if (favoriteApps.size() == 0) {
                noAppFavLayout.setVisibility(View.VISIBLE);		
            } else {
                noAppFavLayout.setVisibility(View.GONE);
            }
            LazyAdapter adapter = new LazyAdapter(HomeActivity2.this, favoriteApps);
            listFavorite.setAdapter(adapter);
        }
    } 

    /**
     * Returns true when any network the system reports is CONNECTED; a missing connectivity
     * service or network list gives false.
     */
    public static boolean isNetworkAvailable(HomeActivity2 activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] netInfoArr = cm.getAllNetworkInfo();
        if (netInfoArr != null) {
            for (int i = 0; i < netInfoArr.length; i++) {
                if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the "app" value as text and parses it as a JSON array; each element must carry id,
     * name, icon, provider and price. One bad element discards the whole list: with three entries
     * where the second lacks price, the result is null, not a one-entry list.
     */
    public static  ArrayList parseAppList(JSONObject jsonObject) {
        ArrayList appList = new ArrayList();
        try {
            String app = jsonObject.getString("app");

            JSONArray jsonArray = new JSONArray(app);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject appInfo = jsonArray.getJSONObject(i);
                RelatedApp relatedApp = new RelatedApp();

                relatedApp.id = appInfo.getString("id");
                // The JSON name becomes title and icon becomes iconUrl.
                relatedApp.title = appInfo.getString("name");
                relatedApp.iconUrl = appInfo.getString("icon");
                relatedApp.provider = appInfo.getString("provider");
                relatedApp.price = appInfo.getString("price");

                appList.add( relatedApp);
            }
        } catch (Exception e) {
            // a list that can't be parsed is reported as null
            Log.e("DEVLOG", "Error : " + e.getMessage());
            return null;
        }

        return appList;
    }
}
