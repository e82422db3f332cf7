/*
 * Shows the details of one store app and runs its download, install, uninstall, like, comment,
 * share and paid-purchase flows. LoadDetailTask fetches the detail XML, related apps and like
 * state in the background, then binds the views. Purchase steps chain through AsyncTask
 * subclasses, each of which writes a JSON reply into an activity field in doInBackground and reads
 * it in onPostExecute. ActionReceiver turns five custom broadcast actions into further steps. The
 * "session" SharedPreferences (isLogin, isUsername, isID), linkId and the SMS fields are state
 * shared by these steps.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.plus.PlusShare;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.ca.cstore.client.R;

public class AppDetailActivity extends BaseActivity
    implements android.view.View.OnClickListener
{
    /**
     * Receiver registered in onCreate for the five custom actions; each action starts one step of
     * the purchase flow on the activity captured in its constructor.
     */
    public final class ActionReceiver extends BroadcastReceiver
    {

        /**
         * Same object as AppDetailActivity.this, kept so the branches can reach the activity's
         * package-private and private fields.
         */
        private AppDetailActivity activity;

        /**
         * Matches the action string against each known action in turn; an action outside the five
         * filter entries falls through every branch and does nothing.
         */
        public final void onReceive(Context context, Intent intent)
        {
            // The action text must match the spelling registered in onCreate exactly; the intent
            // must carry a "tellnumber" extra, and the confirm dialog is tagged with the action
            // "SendSmS".
            if(intent.getAction().equals("Comfirm"))
                activity.showSmsQuestion((new StringBuilder("B\u1EA1n c\u00F3 mu\u1ED1n g\u1EEDi tin nh\u1EAFn t\u1EDBi \u0111\u1EA7u s\u1ED1 ")).append(intent.getExtras().getString("tellnumber")).append(" kh\u00F4ng?").toString(), "SendSmS");
            else
            if(intent.getAction().equals("PayBySystem"))
                activity.new PaymentCheckTask().execute(new Void[0]);
            else
            if(intent.getAction().equals("BuyApp"))
                activity.showSmsQuestion("B\u1EA1n c\u00F3 mu\u1ED1n th\u1EF1c s\u1EF1 mua app n\u00E0y kh\u00F4ng?", "BuyApp");
            else
            if(intent.getAction().equals("InputCoin")){
                // Opens the coin entry screen on top of this activity; nothing waits for its
                // result here.
                Intent intent1 = new Intent(activity, CoinEnterActivity.class);
                activity.startActivity(intent1);
            } else
            if(intent.getAction().equals("EnterCoin"))
                if(activity.getSharedPreferences("session", 0).getBoolean("isLogin", false))
                {
                    // The dialog is stored before TransferTask starts because
                    // TransferTask.onPostExecute dismisses activity.progressDialog in both of its
                    // branches.
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog.setMessage("\u0111ang chuy\u1EC3n ti\u1EC1n v\u00E0o t\u00E0i kho\u1EA3n....");
                    activity.progressDialog.show();
                    activity.new TransferTask().execute(new Void[0]);
                } else
                {
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog.setMessage("\u0110ang ki\u1EC3m tra t\u00E0i kho\u1EA3n v\u00E0 chuy\u1EC3n ti\u1EC1n....");
                    activity.progressDialog.show();
                    new ApiClient();
                    // The login request runs inside onReceive, before any task starts; the
                    // password is sent as md5() of the "pass" extra, which is unpadded hex.
                    activity.loginJson = ApiClient.buildLoginRequest(intent.getExtras().getString("username"), md5(intent.getExtras().getString("pass")));
                    if(activity.loginJson != null)
                        try
                        {
                            // A result of 1 means the login succeeded and the reply carries a
                            // "user" object with "name" and "id".
                            if(activity.loginJson.getInt("result") == 1)
                            {
                                JSONObject jsonobject = activity.loginJson.getJSONObject("user");
                                String s = jsonobject.getString("name");
                                // The name, login flag and id are the three session keys that
                                // TransferTask, BuyAppTask, LikeTask and the others read later, so
                                // all three are stored before the transfer starts.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("session", 0).edit();
                                editor.putString("isUsername", s);
                                editor.commit();
                                SharedPreferences.Editor editor1 = activity.getSharedPreferences("session", 0).edit();
                                editor1.putBoolean("isLogin", true);
                                editor1.commit();
                                String s1 = jsonobject.getString("id");
                                SharedPreferences.Editor editor2 = activity.getSharedPreferences("session", 0).edit();
                                editor2.putString("isID", s1);
                                editor2.commit();
                                // TransferTask reads isID and isUsername from the preferences in
                                // doInBackground, so it is started only after the commits above
                                // have run.
                                activity.new TransferTask().execute(new Void[0]);
                            } else
                            {
                                // Any result other than 1 counts as wrong credentials, and the
                                // progress dialog is closed before the message is shown.
                                activity.progressDialog.dismiss();
                                activity.dialogHost.showMessage("B\u1EA1n \u0111\u00E3 nh\u1EADp userName ho\u1EB7c password sai y\u00EAu c\u1EA7u nh\u1EADp l\u1EA1i!");
                            }
                        }
                        catch(JSONException jsonexception)
                        {
                            // On a JSON error only the stack trace is printed; no message is shown
                            // and the progress dialog is not dismissed in this branch.
                            jsonexception.printStackTrace();
                        }
                    else
                    {
                        // A null reply is treated as bad credentials.
                        activity.progressDialog.dismiss();
                        activity.dialogHost.showMessage("B\u1EA1n \u0111\u00E3 nh\u1EADp sai username hay password y\u00EAu c\u1EA7u nh\u1EADp l\u1EA1i");
                    }
                }
        }

        /**
         * Binds the receiver to the enclosing activity; it has to be created from inside an
         * instance, as onCreate does.
         */
        public ActionReceiver()
        {
            super();
            activity = AppDetailActivity.this;
        }
    }

    /**
     * Reads the purchase result for linkId after PollTask has seen status 1, and shows the success
     * dialog with the balance.
     */
    public final class BalanceTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            // linkId is set by the download click before any purchase step runs, so this request
            // relies on that click having happened.
            activity.balanceJson = ApiClient.buildTransactionIdRequest(activity.linkId);
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            // doInBackground returns null, so obj is null and the cast is only there to satisfy
            // the Void signature.
            super.onPostExecute((Void)obj);
            if(activity.balanceJson != null)
                try
                {
                    // "balance" is read before the status is checked, so a reply without it throws
                    // and the catch block prints the trace without showing any dialog.
                    int i = activity.balanceJson.getInt("status");
                    activity.balance = activity.balanceJson.getInt("balance");
                    // Status 1 and status 2 both count as success, e.g. status 2 with balance
                    // 15000 calls showSuccess(15000).
                    if(i == 2 || i == 1)
                    {
                        activity.dialogHost.showSuccess(activity.balance);
                        return;
                    }
                    // Status 0 is reported as a data error; every other status falls to the
                    // generic exception message.
                    if(i == 0)
                    {
                        (new DialogHost(activity)).showMessage("l\u1ED7i d\u1EEF li\u00EAu");
                        return;
                    } else
                    {
                        (new DialogHost(activity)).showMessage("l\u1ED7i ngo\u1EA1i l\u1EC7");
                        return;
                    }
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                    return;
                }
            else
                return;
        }

        public BalanceTask()
        {
            super();
            activity = AppDetailActivity.this;
        }
    }

    /**
     * Buys the app from the user's coin balance once the user has confirmed through the "BuyApp"
     * dialog.
     */
    public final class BuyAppTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            // Missing session values are sent as empty strings; the app id is converted to text
            // and the price is sent as the raw string from the detail XML.
            activity.buyAppJson = ApiClient.buildPurchaseRequest(activity.getSharedPreferences("session", 0).getString("isID", ""), activity.getSharedPreferences("session", 0).getString("isUsername", ""), AppConfig.deviceId, (new StringBuilder()).append(activity.appInfo.id).toString(), activity.appInfo.price);
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            if(activity.buyAppJson != null)
                try
                {
                    // Status 1 means bought; 0 data error, 2 locked account, 3 balance too low, 4
                    // purchase failed, 5 exception; any other value shows nothing.
                    int i = activity.buyAppJson.getInt("status");
                    if(i == 1)
                    {
                        // Duration 1 is Toast.LENGTH_LONG; showSuccess(0) is called with a zero
                        // balance because this reply carries none.
                        Toast.makeText(activity, "ban da mua app thanh cong", 1).show();
                        (new DialogHost(activity)).showSuccess(0);
                    } else
                    if(i == 0)
                        (new DialogHost(activity)).showMessage("l\u1ED7i d\u1EEF li\u00EAu");
                    else
                    if(i == 2)
                        (new DialogHost(activity)).showLockedAccount();
                    else
                    if(i == 3)
                        (new DialogHost(activity)).showMessage("T\u00E0i kho\u1EA3n kh\u00F4ng \u0111\u1EE7 \u0111\u1EC3 mua app");
                    else
                    if(i == 4)
                        (new DialogHost(activity)).showMessage("qu\u00E1 tr\u00ECnh mua app th\u1EA5t b\u1EA1i h\u00E3y th\u1EED l\u1EA1i");
                    else
                    if(i == 5)
                        (new DialogHost(activity)).showMessage("l\u1ED7i ngo\u1EA1i l\u1EC7");
                    return;
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                    return;
                }
            else
                return;
        }

        public BuyAppTask()
        {
            super();
            activity = AppDetailActivity.this;
        }
    }

    /**
     * Asks the server whether the logged-in user's coins cover the app price, then offers a coin
     * purchase or a top-up.
     */
    final class CoinStatusTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            // The same request is also made by PhoneNumberTask; this task is started from
            // PaymentCheckTask when the transaction status is 2.
            activity.coinJson = ApiClient.buildUserPurchaseRequest(activity.getSharedPreferences("session", 0).getString("isID", ""), activity.appInfo.price);
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            if(activity.coinJson != null)
                try
                {
                    // All five fields are read before branching, so a reply missing any of them
                    // throws and nothing is shown.
                    int i = activity.coinJson.getInt("status");
                    int j = activity.coinJson.getInt("user_id");
                    int k = activity.coinJson.getInt("money_app");
                    int l = activity.coinJson.getInt("amount");
                    String s = activity.coinJson.getString("msg");
                    if(i == 1)
                    {
                        // Status 1 shows the coin balance, the price and the remainder; e.g.
                        // amount 50000 and money_app 20000 give "50,000 Coin", "20,000 Coin" and
                        // "30,000 Coin" through priceFormat.
                        activity.dialogHost.showBuyApp((new StringBuilder()).append(activity.priceFormat.format(l)).append(" Coin").toString(), (new StringBuilder()).append(activity.priceFormat.format(k)).append(" Coin").toString(), (new StringBuilder()).append(activity.priceFormat.format(l - k)).append(" Coin").toString());
                        return;
                    }
                    if(i == 2)
                    {
                        // Status 2 means the balance is too low, so the top-up dialog gets the
                        // current balance and the price.
                        activity.dialogHost.showInputCoin((new StringBuilder()).append(activity.priceFormat.format(l)).append(" Coin").toString(), (new StringBuilder()).append(activity.priceFormat.format(k)).append(" Coin").toString());
                        return;
                    }
                    if(i == 0)
                    {
                        (new DialogHost(activity)).showMessage("l\u1ED7i d\u1EEF li\u00EAu");
                        return;
                    }
                    // Status 5 shows the exception message; statuses other than 0, 1, 2 and 5 end
                    // without any dialog.
                    if(i == 5)
                        (new DialogHost(activity)).showMessage("l\u1ED7i ngo\u1EA1i l\u1EC7");
                    return;
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                    return;
                }
            else
                return;
        }

        private CoinStatusTask()
        {
            super();
            activity = AppDetailActivity.this;
        }

    }

    /**
     * Sends a like for appId; its constructor already shows a progress dialog, which onPostExecute
     * closes.
     */
    final class LikeTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            activity.apiClient = new ApiClient();
            // Builds a new ApiClient into the shared apiClient field, though the request itself is
            // made through a static method; the device id comes from getDeviceId.
            activity.likeJson = ApiClient.buildLikeRequest(activity.getSharedPreferences("session", 0).getString("isUsername", ""), activity.appId, getDeviceId(activity));
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            // The dialog is closed first so that every outcome below, including the null reply,
            // leaves no spinner behind.
            activity.progressDialog.dismiss();
            if(activity.likeJson == null)
            {
                Toast.makeText(activity, "Like th\u1EA5t b\u1EA1i", Toast.LENGTH_SHORT).show();
                return;
            }
            try
            {
                // The key is the static field result, which holds "result"; only the value 1 marks
                // the app as liked and switches the icon.
                if(activity.likeJson.getInt(AppDetailActivity.result) == 1)
                {
                    activity.likeState = 1;
                    activity.likeButton.setImageResource(R.drawable.btn_like_touch);
                    return;
                }
                // Both the 0 branch and the fallback show the same failure toast, so any value
                // other than 1 reads as a failed like.
                if(activity.likeJson.getInt(AppDetailActivity.result) == 0)
                {
                    Toast.makeText(activity, "Like th\u1EA5t b\u1EA1i", Toast.LENGTH_SHORT).show();
                    return;
                } else
                {
                    Toast.makeText(activity, "Like th\u1EA5t b\u1EA1i", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            catch(JSONException jsonexception)
            {
                // A JSON error is only logged; likeState and the icon stay as they were.
                Log.e("KHOA", (new StringBuilder("ERROR : ")).append(jsonexception.getMessage()).toString());
            }
        }

        public LikeTask()
        {
            super();
            activity = AppDetailActivity.this;
            // The dialog is created and shown as the task object is built, which happens on the UI
            // thread in onClick.
            AppDetailActivity.this.progressDialog = new ProgressDialog(AppDetailActivity.this);
            progressDialog.show();
        }
    }

    /**
     * Fetches the comments again from detailUrl after a rating has been posted, and shows them in
     * the comment list.
     */
    final class LoadCommentsTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            // parseComments returns true on failure, so commentsLoadFailed holds the failure
            // state, not a success flag.
            activity.commentsLoadFailed = parseComments(detailUrl);
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            activity.progressDialog.dismiss();
            // On failure the flag is reset so the next reload starts clear; no message is shown.
            if(commentsLoadFailed)
            {
                commentsLoadFailed = false;
            } else
            {
                // Binds pendingComments, the list parseComments fills, rather than comments, which
                // the comment tab shows from the first load.
                commentList.setAdapter(new CommentAdapter(activity, pendingComments));
                return;
            }
        }

        protected final void onPreExecute()
        {
            super.onPreExecute();
            // This dialog is the one closed in onPostExecute; it replaces any dialog the field
            // held before.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.show();
        }

        private LoadCommentsTask()
        {
            super();
            activity = AppDetailActivity.this;
        }

    }

    /**
     * Started by the "PayBySystem" broadcast; checks the account first and then the payment state
     * of linkId.
     */
    public final class PaymentCheckTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            // Keyed only by the session user id; an absent id is sent as an empty string.
            activity.paymentStatusJson = ApiClient.buildUserIdRequest(activity.getSharedPreferences("session", 0).getString("isID", ""));
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            if(activity.paymentStatusJson != null)
                try
                {
                    int i = activity.paymentStatusJson.getInt("status");
                    // Status 1 here means the account is locked; status 2 means it is active and
                    // the payment check goes on.
                    if(i == 1)
                    {
                        activity.dialogHost.showLockedAccount();
                    } else
                    if(i == 2)
                    {
                        Toast.makeText(activity, "acount van hoat dong", 1).show();
                        new ApiClient();
                        // This second request runs in onPostExecute on the UI thread; it uses the
                        // userName and userId that the download click stored.
                        activity.paymentJson = ApiClient.buildTransactionStatusRequest(activity.linkId, activity.userName, activity.userId);
                        if(activity.paymentJson != null)
                            try
                            {
                                int j = activity.paymentJson.getInt("status");
                                // j 1 means the app is already paid for; j 2 means unpaid and
                                // hands over to CoinStatusTask; other values show nothing.
                                if(j == 1)
                                {
                                    Toast.makeText(activity, "App n\u00E0y \u0111\u00E3 \u0111\u01B0\u1EE3c thanh to\u00E1n", 1).show();
                                    activity.dialogHost.showSuccess(0);
                                } else
                                if(j == 2)
                                    activity.new CoinStatusTask().execute(new Void[0]);
                                // Returns after the inner branch, so the outer status checks below
                                // run only when status was not 2.
                                return;
                            }
                            catch(JSONException jsonexception)
                            {
                                jsonexception.printStackTrace();
                            }
                    } else
                    if(i == 0)
                    {
                        (new DialogHost(activity)).showMessage("l\u1ED7i d\u1EEF li\u00EAu");
                    } else
                    if(i == 5)
                    {
                        (new DialogHost(activity)).showMessage("l\u1ED7i ngo\u1EA1i l\u00EA");
                        return;
                    }
                }
                catch(JSONException jsonexception1)
                {
                    jsonexception1.printStackTrace();
                    return;
                }
        }

        public PaymentCheckTask()
        {
            super();
            activity = AppDetailActivity.this;
        }
    }

    /**
     * Used on the paid path for logged-in users: it fetches both the coin status and the SMS
     * short-number details, then picks coin or SMS payment.
     */
    final class PhoneNumberTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            // Both requests run one after the other in the background, so onPostExecute can decide
            // without further network calls.
            activity.coinJson = ApiClient.buildUserPurchaseRequest(activity.getSharedPreferences("session", 0).getString("isID", ""), activity.appInfo.price);
            new ApiClient();
            // Asks for the SMS number and syntax for this linkId, price and app id; the first two
            // arguments are fixed values.
            activity.phoneInfoJson = ApiClient.buildTransactionRequest("1", "", activity.linkId, activity.appInfo.price, (new StringBuilder()).append(activity.appInfo.id).toString());
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            if(activity.phoneInfoJson != null)
                try
                {
                    // The SMS fields are stored on the activity before branching, because the SMS
                    // payment dialog and SendSmsTask read them later.
                    int i = activity.phoneInfoJson.getInt("status");
                    String s = activity.phoneInfoJson.getString("msg");
                    activity.smsSyntax = activity.phoneInfoJson.getString("syntax");
                    activity.smsTelNumber = activity.phoneInfoJson.getString("telnumber");
                    activity.telMoney = activity.phoneInfoJson.getInt("telmoney");
                    activity.amount = activity.phoneInfoJson.getInt("amount");
                    // Phone status 1 means a short number matching the price was found; the coin
                    // status then decides which dialog to show.
                    if(i == 1)
                    {
                        if(activity.coinJson != null)
                        {
                            try
                            {
                                // i is reused for the coin status from here on.
                                i = activity.coinJson.getInt("status");
                                int j = activity.coinJson.getInt("user_id");
                                int k = activity.coinJson.getInt("money_app");
                                int l = activity.coinJson.getInt("amount");
                                String s1 = activity.coinJson.getString("msg");
                                if(i == 1)
                                {
                                    // Coin status 1 means the balance covers the price, so the
                                    // coin purchase dialog is shown, e.g. 80000 and 30000 give a
                                    // remainder of "50,000 Coin".
                                    activity.dialogHost.showBuyApp((new StringBuilder()).append(activity.priceFormat.format(l)).append(" Coin").toString(), (new StringBuilder()).append(activity.priceFormat.format(k)).append(" Coin").toString(), (new StringBuilder()).append(activity.priceFormat.format(l - k)).append(" Coin").toString());
                                } else
                                if(i == 2)
                                    activity.dialogHost.showSmsPayment((new StringBuilder()).append(activity.telMoney).toString(), activity.smsTelNumber);
                                else
                                if(i == 0)
                                    (new DialogHost(activity)).showMessage("l\u1ED7i d\u1EEF li\u1EC7u");
                                else
                                if(i == 5)
                                    (new DialogHost(activity)).showMessage("l\u1ED7i ngo\u1EA1i l\u1EC7");
                            }
                            catch(JSONException jsonexception)
                            {
                                jsonexception.printStackTrace();
                            }
                            // The progress dialog that onClick opened is closed after whichever
                            // dialog was chosen, including after a JSON error inside.
                            activity.progressDialog.dismiss();
                            return;
                        } else
                        {
                            activity.progressDialog.dismiss();
                            return;
                        }
                    }
                    // Phone status 2 means no short number fits the price, so the user is told to
                    // pay through the account.
                    if(i == 2)
                    {
                        activity.progressDialog.dismiss();
                        activity.dialogHost.showMessage("Kh\u00F4ng t\u00ECm th\u1EA5y \u0111\u1EA7u s\u1ED1 th\u00EDch h\u1EE3p v\u1EDBi s\u1ED1 ti\u1EC1n. B\u1EA1n h\u00E3y thanh to\u00E1n qua t\u00E0i kho\u1EA3n");
                        return;
                    }
                    if(i == 5)
                    {
                        activity.progressDialog.dismiss();
                        (new DialogHost(activity)).showMessage("l\u1ED7i ngo\u1EA1i l\u1EC7");
                    }
                    return;
                }
                catch(JSONException jsonexception2)
                {
                    // A reply missing syntax, telnumber, telmoney or amount lands here and leaves
                    // the progress dialog open.
                    jsonexception2.printStackTrace();
                    return;
                }
            // Reached only when phoneInfoJson is null; every non-null path returns above.
            activity.progressDialog.dismiss();
            (new DialogHost(activity)).showMessage("Khong xac dinh duoc dau so");
        }

        private PhoneNumberTask()
        {
            super();
            activity = AppDetailActivity.this;
        }

    }

    /**
     * Used on the paid path when nobody is logged in: only the SMS details are fetched and the SMS
     * payment dialog is shown.
     */
    final class PhoneSyntaxTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            activity.phoneInfoJson = ApiClient.buildTransactionRequest("1", "", activity.linkId, activity.appInfo.price, (new StringBuilder()).append(activity.appInfo.id).toString());
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            if(activity.phoneInfoJson != null)
                try
                {
                    // The status is read but not used for branching, so any reply that has all the
                    // fields leads to the SMS payment dialog.
                    int i = activity.phoneInfoJson.getInt("status");
                    String s = activity.phoneInfoJson.getString("msg");
                    activity.smsSyntax = activity.phoneInfoJson.getString("syntax");
                    activity.smsTelNumber = activity.phoneInfoJson.getString("telnumber");
                    activity.telMoney = activity.phoneInfoJson.getInt("telmoney");
                    activity.amount = activity.phoneInfoJson.getInt("amount");
                    // telMoney is turned into text for the dialog, e.g. 15000 is passed as "15000"
                    // without grouping.
                    activity.dialogHost.showSmsPayment((new StringBuilder()).append(activity.telMoney).toString(), activity.smsTelNumber);
                    return;
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                    return;
                }
            else
                (new DialogHost(activity)).showMessage("Khong xac dinh duoc dau so");
        }

        private PhoneSyntaxTask()
        {
            super();
            activity = AppDetailActivity.this;
        }

    }

    // Polls the payment status every 5 seconds until the purchase is confirmed.
    final class PollTask extends AsyncTask
    {

        /**
         * Set in the constructor; every follow-up PollTask is also created through this activity.
         */
        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            // Waits 5 seconds here, off the main thread, before each check.
            try
            {
                Thread.sleep(5000L);
            }
            catch(InterruptedException interruptedexception)
            {
                // An interrupt, as from cancel(true), returns without a request; AsyncTask then
                // calls onCancelled instead of onPostExecute, so polling stops.
                return null;
            }
            new ApiClient();
            // Same status request as the download click, keyed by linkId, userName and userId.
            activity.paymentJson = ApiClient.buildTransactionStatusRequest(activity.linkId, activity.userName, activity.userId);
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            Void void1 = (Void)obj;
            if(activity.paymentJson != null)
                try
                {
                    // Status 1 hands over to BalanceTask; any other status schedules another poll
                    // 5 seconds later.
                    if(activity.paymentJson.getInt("status") == 1)
                        activity.new BalanceTask().execute(new Void[0]);
                    else
                    {
                        // This task has already finished, so cancel has no effect on it; a new
                        // instance is needed because an AsyncTask can run only once.
                        activity.pollTask.cancel(true);
                        activity.pollTask = activity.new PollTask();
                        activity.pollTask.execute(new Void[0]);
                    }
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
            else
            {
                // A null reply also schedules another poll, so the loop ends only on status 1, on
                // a JSON error or when the task is cancelled.
                activity.pollTask = activity.new PollTask();
                activity.pollTask.execute(new Void[0]);
            }
            // super is called after the next poll has been queued; the base class does nothing
            // with the value.
            super.onPostExecute(void1);
        }

        private PollTask()
        {
            super();
            activity = AppDetailActivity.this;
        }
    }


    private RelativeLayout loadingLayout;
    /**
     * Filled by parseAppXml from the last app element in the detail XML; it is null until
     * LoadDetailTask has run.
     */
    AppInfo appInfo;
    /**
     * The "Id" extra of the starting intent; it keys the detail URL, the like requests and the
     * related-app lookup.
     */
    String appId;
    /**
     * Filled by DownloadTask from appInfo while fetching the icon.
     */
    AppDetail appUpdate;
    private LinearLayout backLayout;
    Bitmap icon;
    /**
     * Created in onCreate; most success dialogs use it, while many error messages use a new
     * DialogHost instead.
     */
    DialogHost dialogHost;
    /**
     * The linkdownload attribute; the external-link path opens it.
     */
    String downloadLink;
    private LinearLayout menuLayout;
    private LinearLayout downloadLayout;
    private LinearLayout installLayout;
    private LinearLayout uninstallLayout;
    private RelativeLayout progressLayout;
    RelativeLayout errorLayout;
    private TextView descriptionText;
    private TextView titleText;
    private TextView versionText;
    private TextView sizeText;
    private TextView priceText;
    private TextView providerText;
    private TextView viewCountText;
    private TextView progressText;
    private TextView commentCountText;
    private TextView commentTabText;
    private TextView relatedText;
    private IntentFilter packageFilter;
    private LinearLayout descriptionLayout;
    private LinearLayout commentLayout;
    private LinearLayout relatedLayout;
    private LinearLayout descriptionContainer;
    private ImageView iconView;
    private ImageView downloadButton;
    private ImageView uninstallButton;
    private ImageView installButton;
    private ImageView likeButton;
    private LinearLayout relatedContainer;
    /**
     * appInfo.id + "." + md5(device id), set on each download click and used as the transaction
     * key by every payment request.
     */
    private String linkId;
    private ImageView facebookButton;
    private ImageView googlePlusButton;
    private ImageView twitterButton;
    private Button commentButton;
    private ListView commentList;
    private ListView relatedList;
    private ImageLoader imageLoader;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    /**
     * JSON key for the like reply; urlEncode declares a local variable with the same name that
     * hides it there.
     */
    private static String result = "result";
    /**
     * Shared by LikeTask, LoadCommentsTask, RatingPostTask, TransferTask, PhoneNumberTask and the
     * receiver; each overwrites it, so dismiss acts on the last dialog stored.
     */
    ProgressDialog progressDialog;
    private ProgressDialog downloadProgressDialog;
    /**
     * Null until startDownload runs; the cancel button calls cancel on it.
     */
    private DownloadTask downloadTask;
    private String description;
    /**
     * The src attributes of every img element in the detail XML, shown by the gallery.
     */
    private ArrayList imageUrls;
    private LinearLayout commentContainer;
    private ArrayList extraImages;
    /**
     * Comments from the first detail load, shown when the comment tab is opened.
     */
    private ArrayList comments;
    /**
     * Comments from reloads after posting, appended by parseComments and shown by
     * LoadCommentsTask.
     */
    private ArrayList pendingComments;
    /**
     * Raw reply to the rating post; null or blank counts as failure.
     */
    private String postResponse;
    /**
     * Number and message text for SMS payment, set by PhoneNumberTask or PhoneSyntaxTask and used
     * by SendSmsTask.
     */
    private String smsTelNumber;
    private String smsSyntax;
    /**
     * Amount charged by SMS, from "telmoney"; sent to the server as text by SendSmsTask.
     */
    private int telMoney;
    private int balance;
    private String commentCount;
    private String shareLink;
    private int amount;
    /**
     * "#,###,##0" pattern; DecimalFormat groups every three digits, so 1234567 prints as
     * "1,234,567".
     */
    private DecimalFormat priceFormat;
    private JSONObject smsJson;
    private JSONObject paymentJson;
    private JSONObject paymentStatusJson;
    private JSONObject coinJson;
    private JSONObject phoneInfoJson;
    private JSONObject transferJson;
    private JSONObject buyAppJson;
    private JSONObject loginJson;
    private JSONObject balanceJson;
    /**
     * The current poll; PollTask replaces it with a new instance on each round.
     */
    PollTask pollTask;
    /**
     * Related apps for the related tab; null when the lookup failed, which also makes
     * LoadDetailTask show the error layout.
     */
    private List<RelatedApp> relatedApps;
    private ActionReceiver receiver;
    /**
     * True means parseAppXml failed; LoadDetailTask resets it after showing the error layout.
     */
    private boolean loadFailed;
    private AQuery aq;
    /**
     * Set on the download click from the session; used together with userId and linkId for status
     * checks.
     */
    private String userName;
    String userId;
    /**
     * "1" sends the download button to the external link, "0" uses the in-store download; read
     * from the detail XML.
     */
    private String linkEnable;
    /**
     * With linkEnable also "1", parseAppXml opens the external link as soon as the detail has been
     * parsed.
     */
    private String openAlways;
    private AppDatabaseHelper db;
    private boolean commentsLoadFailed;
    /**
     * Detail endpoint built in onCreate; LoadDetailTask and LoadCommentsTask both request it.
     */
    private String detailUrl;
    ApiClient apiClient;
    private JSONObject appStatusJson;
    private JSONObject likeJson;
    private Bundle extras;
    String extraQuery;
    String postUrl;
    String title;
    String comment;
    String displayName;
    float rating;
    String pendingUrl;
    String pendingTitle;
    /**
     * 1 when the logged-in user has liked the app; set from the "current" field of the like-state
     * and unlike replies, or to 1 after a successful like.
     */
    private int likeState;
    protected float textScale;
    private LinearLayout progressPercentLayout;
    private TextView cancelText;
    
    /**
     * Byte table read by decodeText; onCreate and loadRelatedApps also take decodeText's arguments
     * from its entries.
     */
    private static final byte encodedData[] = {
        22, 21, -62, -111, -12, 0, 4, 54, 11, 0, 
        -50, -3, -9, 4, -5, 64, -53, -9, 7, -17, 
        17, -13, -1, -1, 5, -3, 13, 55, -72, 8, 
        52, 9, 1, -8, 8, 1, -50, -3, -9, 4, 
        -5, 64, -66, 8, -8, 65, -68, 14, -13, -4, 
        13, 6, -2, 54, -35, -19, -7, 11, -19, 15, 
        1, 35, -47, 0, -3, 52, -42, 5, 39, 24, 
        -78, 77, -67, -11, 15, -8, -6, 35, -21, -13, 
        34, -17, -6, 2, 40, 7, 16, -74, 15, -6, 
        2, 28, -37, 10, -1, -19, 59, 13, -12, 0, 
        4, 54, 11, 0, -50, -3, -9, 4, -5, 64, 
        -53, -9, 7, -17, 17, -13, -1, -1, 5, -3, 
        13, 55, -72, 8, 52, 9, 1, -8, 8, 1, 
        -50, -3, -9, 4, -5, 64, -66, 8, -8, 65, 
        -68, 14, -13, -4, 13, 6, -2, 54, -18, -47, 
        0, 44, -33, -15, 19, -8, -3, -7, 52, -42, 
        5, 39, 24, -78, 77, -78, 2, 17, -13, -5, 
        18, -2, -17, 11, -6, 1, 15, -10, 5, 39, 
        24, -78
    };
    
    // Rebuilds a string from the encoded byte table.
    private static String decodeText(int seed, int index, int alg)
    {
        // The table read starts at index alg * 94 + 4, so alg picks which block of the table is
        // used.
        int j = alg * 94 + 4;
        byte abyte0[] = encodedData;
        // The first output byte is seed * 3 + 104 cast to a byte; every later byte is derived from
        // it.
        int k = seed * 3 + 104;
        int i = 0;
        // The output has index * 10 + 85 bytes, e.g. index 1 gives 95; the loop reads one fewer
        // table entry than that, so the table must reach j + length - 1.
        int length = index * 10 + 85;
        byte abyte1[] = new byte[length];
        int l = length - 1;
        while(true)
        {
            // Each step stores the running value, then subtracts the next table entry from it to
            // get the following byte.
            abyte1[i] = (byte)k;
            if(i == l)
                return new String(abyte1, 0);
            byte b = abyte0[j];
            i++;
            k -= b;
            j++;
        }
    }
    String statusText;

    /**
     * Sets up the lists and flags before onCreate; userName, userId and the SMS fields start as
     * empty strings rather than null.
     */
    public AppDetailActivity()
    {
        loadFailed = false;
        commentsLoadFailed = false;
        userName = "";
        userId = "";
        imageLoader = new ImageLoader(this);
        downloadTask = null;
        description = null;
        imageUrls = new ArrayList();
        extraImages = new ArrayList();
        comments = new ArrayList();
        pendingComments = new ArrayList();
        smsSyntax = "";
        smsTelNumber = "";
        postUrl = "";
        extraQuery = "";
        likeState = 0;
    }

    /**
     * Chooses which of the download, install and uninstall layouts to show from the device state;
     * any exception, such as appInfo still being null, leaves the layouts unchanged.
     */
    private void updateButtons()
    {
        try
        {
            Log.d("logpackg", appInfo.packageName);
            String s = appInfo.packageName;
            boolean flag;
            // A non-null launch intent is taken to mean the app is installed, so uninstall is
            // shown and download is hidden.
            if(getPackageManager().getLaunchIntentForPackage(s) != null)
                flag = true;
            else
                flag = false;
            if(flag)
            {
                uninstallLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.INVISIBLE);
            } else
            {
                boolean flag1;
                // An APK already in the download directory offers install instead of a new
                // download.
                if(apkFile().exists())
                    flag1 = true;
                else
                    flag1 = false;
                if(flag1)
                    installLayout.setVisibility(View.VISIBLE);
                else
                    downloadLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Returns the APK path built from appInfo.name under AppConfig.downloadDirectory, e.g. "Chess"
     * gives downloadDirectory/Chess.apk.
     */
    private File apkFile() throws IOException
    {
        // The directory is made canonical so the check below compares resolved paths, not raw
        // text.
        File base = new File(AppConfig.downloadDirectory, ".").getCanonicalFile();
        File file = new File(AppConfig.downloadDirectory, (new StringBuilder()).append(appInfo.name).append(".apk").toString());
        // A name whose resolved parent is not the download directory, e.g. one containing "../",
        // throws IOException instead of returning a path outside it.
        if(!base.equals(file.getCanonicalFile().getParentFile()))
            throw new IOException((new StringBuilder("Invalid file name: ")).append(appInfo.name).toString());
        return file;
    }

    /**
     * Fetches and parses the detail XML into description, commentCount, comments, the link flags,
     * appInfo and imageUrls; returns true on failure and false on success.
     */
    private boolean parseAppXml(String s)
    {
        boolean flag = false;
        new XmlHttpParser();
        String s1 = XmlHttpParser.postRequest(s);
        // A null or blank reply is a failure and nothing is parsed.
        if(s1 != null && !s1.trim().equals(""))
        {
            Document document = XmlHttpParser.parseXml(s1);
            if(document == null)
            {
                flag = true;
            } else
            {
                XPath xpath = XPathFactory.newInstance().newXPath();
                try
                {
                    // Text of the first description node under any app element, trimmed; an
                    // expression error marks failure but parsing goes on.
                    description = xpath.evaluate("//app/description/text()", document).trim();
                }
                catch(XPathExpressionException xpathexpressionexception)
                {
                    flag = true;
                    xpathexpressionexception.printStackTrace();
                }
                // Only the first applicationComments element supplies the totalComment count.
                Node node = document.getElementsByTagName("applicationComments").item(0);
                if(node instanceof Element)
                {
                    commentCount = ((Element)node).getAttribute("totalComment");
                }
                // Comments are read only when the count is above zero; the text must be a number
                // for parseInt to succeed.
                if(Integer.parseInt(commentCount) > 0)
                {
                    NodeList nodelist = document.getElementsByTagName("applicationComment");
                    for(int l = 0; l < nodelist.getLength(); l++)
                    {
                        Element element = (Element)nodelist.item(l);
                        // Each applicationComment element is expected to contain titleComment and
                        // userComment children.
                        Element titleElement = (Element)element.getElementsByTagName("titleComment").item(0);
                        Element userElement = (Element)element.getElementsByTagName("userComment").item(0);
                        // The same node as element; createdBy and createDate are read from its
                        // attributes.
                        Element commentElement = (Element)nodelist.item(l);
                        Comment commentitem = new Comment();
                        commentitem.title = titleElement.getTextContent().trim();
                        commentitem.createdBy = commentElement.getAttribute("createdBy");
                        commentitem.createDate = commentElement.getAttribute("createDate");
                        commentitem.content = userElement.getTextContent().trim();
                        // Appended, so comments grows with every parse.
                        comments.add(commentitem);
                    }

                }
                // Every app element overwrites the links, flags and appInfo in document order, so
                // the last one wins.
                NodeList apps = document.getElementsByTagName("app");
                for(int k = 0; k < apps.getLength(); k++)
                {
                    Node appNode = apps.item(k);
                    if(!(appNode instanceof Element))
                        continue;
                    Element element = (Element)appNode;
                    downloadLink = element.getAttribute("linkdownload");
                    shareLink = element.getAttribute("linkshare");
                    linkEnable = element.getAttribute("linkenable");
                    openAlways = element.getAttribute("openalways");
                    // Both flags "1" open downloadLink in a viewer right away, from the background
                    // thread, before the page is bound.
                    if(linkEnable.equals("1") && openAlways.equals("1"))
                    {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(downloadLink));
                        startActivity(intent);
                    }
                    Log.e("KHOA", (new StringBuilder("linkdownload : ")).append(downloadLink).toString());
                    Log.e("KHOA", (new StringBuilder("linkEnable : ")).append(linkEnable).toString());
                    // A new AppInfo for each element; if an attribute fails to parse, the failure
                    // flag is set and the partly filled object is kept.
                    appInfo = new AppInfo();
                    try
                    {
                        // Parsing and re-printing the id drops leading zeros, e.g. "007" becomes
                        // "7"; a non-numeric id is a failure.
                        appInfo.id = String.valueOf(Integer.parseInt(element.getAttribute("id")));
                        // "&" becomes a space and ":" is removed, e.g. "Tom & Jerry: Run" becomes
                        // "Tom   Jerry Run"; this name also names the APK file.
                        appInfo.name = element.getAttribute("name").replace("&", " ").replace(":", "");
                        appInfo.provider = element.getAttribute("provider");
                        // An empty or non-numeric averageRating throws here and sets the failure
                        // flag.
                        appInfo.rating = Float.valueOf(element.getAttribute("averageRating"));
                        appInfo.price = element.getAttribute("price");
                        appInfo.downloadCount = Integer.parseInt(element.getAttribute("downloadCount"));
                        // Adds a width parameter by appending "&width=128", which expects the icon
                        // URL to carry a query string already.
                        appInfo.iconUrl = element.getAttribute("icon").concat("&width=128");
                        appInfo.description = element.getAttribute("description");
                        appInfo.website = element.getAttribute("website");
                        appInfo.supportUrl = element.getAttribute("supportingUrl");
                        // parseDate returns null for a bad date instead of throwing, so a bad date
                        // does not mark failure.
                        appInfo.updatedDate = parseDate(element.getAttribute("updatedDate"));
                        appInfo.version = element.getAttribute("version");
                        appInfo.downloadUrl = element.getAttribute("downloadUrl");
                        // Size in bytes; it drives the MB label and the file-length check before
                        // install.
                        appInfo.size = Integer.parseInt(element.getAttribute("contentSize"));
                        appInfo.breadcrumb = element.getAttribute("breadcrumb");
                        appInfo.packageName = element.getAttribute("packageName");
                        appInfo.directory = element.getAttribute("directory");
                        appInfo.contactStatus = Integer.parseInt(element.getAttribute("statusContactCp"));
                    }
                    catch(Exception exception)
                    {
                        flag = true;
                        Log.e("KHOA", exception.getMessage());
                    }
                }

                // All img elements in the document are collected in document order and appended to
                // imageUrls.
                NodeList images = document.getElementsByTagName("img");
                for(int k = 0; k < images.getLength(); k++)
                {
                    Node imageNode = images.item(k);
                    if(imageNode instanceof Element)
                    {
                        String src = ((Element)imageNode).getAttribute("src");
                        imageUrls.add(src);
                    }
                }
            }
        } else
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Repeats the detail request for a comment reload; it also refreshes description and
     * commentCount but stores comments in pendingComments. Returns true on failure.
     */
    private boolean parseComments(String s)
    {
        boolean flag = false;
        new XmlHttpParser();
        String s1 = XmlHttpParser.postRequest(s);
        if(s1 != null && !s1.trim().equals(""))
        {
            Document document = XmlHttpParser.parseXml(s1);
            if(document == null)
            {
                flag = true;
            } else
            {
                XPath xpath = XPathFactory.newInstance().newXPath();
                try
                {
                    description = xpath.evaluate("//app/description/text()", document).trim();
                }
                catch(XPathExpressionException xpathexpressionexception)
                {
                    flag = true;
                    xpathexpressionexception.printStackTrace();
                }
                Node node = document.getElementsByTagName("applicationComments").item(0);
                if(node instanceof Element)
                {
                    commentCount = ((Element)node).getAttribute("totalComment");
                }
                // As in parseAppXml, the comment count must be numeric text; zero skips the loop.
                if(Integer.parseInt(commentCount) > 0)
                {
                    NodeList nodelist = document.getElementsByTagName("applicationComment");
                    for(int i = 0; i < nodelist.getLength(); i++)
                    {
                        Element element = (Element)nodelist.item(i);
                        Element titleElement = (Element)element.getElementsByTagName("titleComment").item(0);
                        Element userElement = (Element)element.getElementsByTagName("userComment").item(0);
                        Element commentElement = (Element)nodelist.item(i);
                        Comment commentitem = new Comment();
                        commentitem.title = titleElement.getTextContent().trim();
                        commentitem.createdBy = commentElement.getAttribute("createdBy");
                        commentitem.createDate = commentElement.getAttribute("createDate");
                        commentitem.content = userElement.getTextContent().trim();
                        // Appended to pendingComments, which is never cleared in this class.
                        pendingComments.add(commentitem);
                    }

                }
            }
        } else
        {
            flag = true;
        }
        return flag;
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Every view bound below comes from this layout, so it has to be set first.
        setContentView(R.layout.page_detail);
        aq = new AQuery(this);
        // Used by the coin dialogs to group amounts by thousands.
        priceFormat = new DecimalFormat("#,###,##0");
        db = new AppDatabaseHelper(getApplicationContext());
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_small);
        errorLayout = (RelativeLayout)findViewById(R.id.layout_error_report);
        downloadLayout = (LinearLayout)findViewById(R.id.layoutDownload);
        installLayout = (LinearLayout)findViewById(R.id.layoutInstall);
        uninstallLayout = (LinearLayout)findViewById(R.id.layoutUninstall);
        progressLayout = (RelativeLayout)findViewById(R.id.layoutprosess);
        progressPercentLayout = (LinearLayout)findViewById(R.id.layoutpersen);
        downloadButton = (ImageView)findViewById(R.id.btnDownload);
        uninstallButton = (ImageView)findViewById(R.id.btnUninstall);
        installButton = (ImageView)findViewById(R.id.btnInstall);
        commentCountText = (TextView)findViewById(R.id.totalComment);
        progressText = (TextView)findViewById(R.id.tvprosess);
        commentButton = (Button)findViewById(R.id.comment);
        commentButton.setOnClickListener(this);
        cancelText = (TextView)findViewById(R.id.btcancel);
        cancelText.setOnClickListener(this);
        facebookButton = (ImageView)findViewById(R.id.ivShareFacebook);
        facebookButton.setOnClickListener(this);
        googlePlusButton = (ImageView)findViewById(R.id.ivShareGooglePlus);
        googlePlusButton.setOnClickListener(this);
        twitterButton = (ImageView)findViewById(R.id.ivShareTwiter);
        twitterButton.setOnClickListener(this);
        likeButton = (ImageView)findViewById(R.id.ivlike);
        likeButton.setOnClickListener(this);
        progressBar = (ProgressBar)findViewById(R.id.prodownload);
        downloadButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        // The starting intent must carry extras with an "Id" string; missing extras would make the
        // next line throw.
        extras = getIntent().getExtras();
        appId = extras.getString("Id");
        Log.i("KHOA", (new StringBuilder("id : ")).append(appId).toString());
        String s = "";
        try
        {
            // Same id "." md5(device id) form that linkId and startDownload use; on an exception
            // the key stays empty.
            s = (new StringBuilder(String.valueOf(appId))).append(".").append(md5(AppConfig.deviceId)).toString();
        }
        catch(Exception exception) { }
        // The pattern and its arguments both come from the byte table; the result is filled with
        // the app id and the key.
        byte b = encodedData[5];
        detailUrl = String.format(decodeText(b, b, encodedData[32]), new Object[] {
            appId, s
        });
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the activity.
        receiver = new ActionReceiver();
        packageFilter = new IntentFilter();
        packageFilter.addAction("Comfirm");
        packageFilter.addAction("PayBySystem");
        packageFilter.addAction("BuyApp");
        packageFilter.addAction("InputCoin");
        packageFilter.addAction("EnterCoin");
        registerReceiver(receiver, packageFilter);
        // dialogHost must exist before the first task or broadcast needs it.
        dialogHost = new DialogHost(this);
        (new LoadDetailTask()).execute();
    }

	/**
	 * Loads everything the page needs in the background, then binds the views or shows the error
	 * layout with a retry button.
	 */
	final class LoadDetailTask extends AsyncTask
    {
        /**
         * Holds the enclosing activity.
         */
        final AppDetailActivity outer = AppDetailActivity.this;

        protected final Object doInBackground(Object aobj[])
        {
            // true from parseAppXml means failure; onPostExecute checks it together with
            // relatedApps.
            loadFailed = parseAppXml(detailUrl);
            relatedApps = loadRelatedApps(appId);
            // The like state is requested only for logged-in users; for guests appStatusJson stays
            // as it was.
            if(getSharedPreferences("session", 0).getBoolean("isLogin", false))
            {
                apiClient = new ApiClient();
                appStatusJson = ApiClient.buildLikeStateRequest(getSharedPreferences("session", 0).getString("isUsername", ""), appId);
            }
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            loadingLayout.setVisibility(View.INVISIBLE);
            // The back and menu buttons are bound before the success check, so they work on the
            // error screen too.
            backLayout = (LinearLayout)findViewById(R.id.layoutBack);
            menuLayout = (LinearLayout)findViewById(R.id.layoutMenu);
            backLayout.setOnClickListener(AppDetailActivity.this);
            menuLayout.setOnClickListener(AppDetailActivity.this);
            // The page is bound only when the detail parsed and the related list is not null;
            // otherwise the error layout is shown.
            if(!loadFailed && relatedApps != null)
            {
                try
                {
                    if(getSharedPreferences("session", 0).getBoolean("isLogin", false) && appStatusJson != null)
                    {
                        // "current" 1 means liked; its value is stored in likeState, which the
                        // like button click then reads.
                        likeState = appStatusJson.getInt("current");
                        if(likeState == 1)
                            likeButton.setImageResource(R.drawable.btn_like_touch);
                        else
                            likeButton.setImageResource(R.drawable.btn_like);
                    }
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
                // A fresh filter for package-added and package-install events with the "package"
                // scheme; it is built here but not registered in this block.
                packageFilter = new IntentFilter();
                packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
                packageFilter.addAction("android.intent.action.PACKAGE_INSTALL");
                packageFilter.addDataScheme("package");
                descriptionLayout = (LinearLayout)findViewById(R.id.layoutDescription);
                commentLayout = (LinearLayout)findViewById(R.id.layoutComment);
                relatedLayout = (LinearLayout)findViewById(R.id.layoutRelated);
                descriptionText = (TextView)findViewById(R.id.tvDescription);
                commentTabText = (TextView)findViewById(R.id.tvComment);
                relatedText = (TextView)findViewById(R.id.tvRelated);
                descriptionContainer = (LinearLayout)findViewById(R.id.detailDescription);
                commentContainer = (LinearLayout)findViewById(R.id.detailComment);
                relatedContainer = (LinearLayout)findViewById(R.id.detailRelated);
                // commentCount is the raw totalComment text, e.g. "12" shows as "12 bình luận".
                commentCountText.setText((new StringBuilder(String.valueOf(commentCount))).append(" b\u00ecnh lu\u1eadn").toString());
                commentList = (ListView)commentContainer.findViewById(R.id.lvComment);
                relatedList = (ListView)relatedContainer.findViewById(R.id.lvRelated);
                descriptionLayout.setOnClickListener(AppDetailActivity.this);
                commentLayout.setOnClickListener(AppDetailActivity.this);
                relatedLayout.setOnClickListener(AppDetailActivity.this);
                // The description tab starts selected, and its container is the only one made
                // visible here.
                highlight(descriptionLayout);
                descriptionText.setTextColor(Color.parseColor("#FFFFFF"));
                commentTabText.setTextColor(Color.parseColor("#000000"));
                relatedText.setTextColor(Color.parseColor("#000000"));
                descriptionContainer.setVisibility(View.VISIBLE);
                iconView = (ImageView)findViewById(R.id.icon);
                imageLoader.displayImage(appInfo.iconUrl, iconView);
                titleText = (TextView)findViewById(R.id.title);
                titleText.setText(appInfo.name);
                providerText = (TextView)findViewById(R.id.provider);
                providerText.setText(appInfo.provider);
                viewCountText = (TextView)findViewById(R.id.view);
                viewCountText.setText((new StringBuilder()).append(appInfo.downloadCount).toString());
                priceText = (TextView)findViewById(R.id.price);
                priceText.setText(appInfo.price);
                versionText = (TextView)findViewById(R.id.version);
                versionText.setText(appInfo.version);
                sizeText = (TextView)findViewById(R.id.size);
                if(appInfo.size > 0)
                {
                    // Bytes to MB with 1048576 bytes per MB, e.g. 5242880 gives "5.00 MB";
                    // String.format uses the default locale, so the separator may be a comma.
                    float f = (float)appInfo.size / 1048576F;
                    sizeText.setText((new StringBuilder()).append(String.format("%.2f", new Object[] {
                        Float.valueOf(f)
                    })).append(" MB").toString());
                } else
                {
                    // A size of zero or less leaves the label empty.
                    sizeText.setText("");
                }
                scrollView = (ScrollView)findViewById(R.id.scroll);
                // 0x20000 is FOCUS_BEFORE_DESCENDANTS; with 33 (View.FOCUS_UP) the next line
                // scrolls the page to its top.
                scrollView.setDescendantFocusability(0x20000);
                scrollView.fullScroll(33);
                // Called after appInfo is set, since the button state depends on the package name
                // and the APK name.
                updateButtons();
                Gallery gallery = (Gallery)findViewById(R.id.gallery_item);
                if(gallery != null)
                {
                    gallery.setAdapter(new GalleryAdapter(AppDetailActivity.this, imageUrls));
                    int i = gallery.getAdapter().getCount();
                    // The gallery is shown only for three or more images and starts on the middle
                    // one, e.g. 5 images select index 2.
                    if(i > 2)
                    {
                        gallery.setSelection(i / 2);
                        gallery.setVisibility(View.VISIBLE);
                    }
                }
                setDescriptionHtml(description);
                try{
                	// linkEnable picks one of two backgrounds; a null value throws and is
                	// swallowed, leaving the default.
                	if(linkEnable.equals("1"))
                		downloadButton.setBackgroundResource(R.drawable.ggplay);
                	else
                		downloadButton.setBackgroundResource(R.drawable.taive);
                }catch(Exception e){}
            } else
            {
                // The flag is reset so a later load is not treated as failed.
                loadFailed = false;
                errorLayout.setVisibility(View.VISIBLE);
                Button button = (Button)errorLayout.findViewById(R.id.btnRetry);
                // The retry button gets HideAndReloadClickListener with this task.
                button.setOnClickListener(new HideAndReloadClickListener(this));
            }
        }

        protected final void onPreExecute()
        {
            super.onPreExecute();
            // The small loading layout shows until onPostExecute hides it.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        LoadDetailTask()
        {
            super();
        }
    }

    
    /**
     * Static, so it is shared by every instance; "kill" stops the copy loop and startDownload
     * resets it to "".
     */
    private static String downloadState = "";

    /**
     * Downloads the APK from the URL given by startDownload, reports percent progress, then opens
     * the system installer or deletes the partial file.
     */
    final class DownloadTask extends AsyncTask
    {

        protected final Object doInBackground(Object aobj[])
        {
        	// startDownload passes a String[], so the varargs array can be cast back.
        	return downloadFile((String[])aobj);
        }
        
        /*Download file image icon, file app*/
        @SuppressLint("SdCardPath")
        private String downloadFile(String... as)
        {
            // Before the APK, the icon is fetched into icon and appInfo is copied into appUpdate;
            // an IOException there is printed and the APK download still goes ahead.
            String s = appInfo.iconUrl;
    		URL url = null;
			try {
				url = new URL(s);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	        // The blank-URL test uses equalsIgnoreCase, and the null and reference tests after it
	        // add nothing because s was already dereferenced.
	        if(!s.equalsIgnoreCase("") && s != null && s != "")
	        {
	            try{
	    			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	    			connection.setDoInput(true);
	    			connection.connect();
	    			InputStream input = connection.getInputStream();
	    			icon = BitmapFactory.decodeStream(input);
	    			new BitmapDrawable(icon);
	    			
	    			appUpdate = new AppDetail();
	    			appUpdate.id = (new StringBuilder()).append(appInfo.id).toString();
	    			appUpdate.iconUrl = appInfo.iconUrl;
	    			appUpdate.name = appInfo.name;
	    			appUpdate.packageName = appInfo.packageName;
	    			appUpdate.provider = appInfo.provider;
	    			appUpdate.version = appInfo.version;
	    			appUpdate.size = (new StringBuilder()).append(appInfo.size).toString();
	    		}
	    		catch(IOException e)
	    		{e.printStackTrace();}
	        }
	    		
        	int j = -1;
            InputStream bufferedinputstream = null;
            OutputStream outputstream = null;
            try
            {
                URL url1 = new URL(as[0]);
                URLConnection urlconnection = url1.openConnection();
                urlconnection.connect();
                // Content length in bytes; -1 when the server does not send it.
                j = urlconnection.getContentLength();
            	// Files under 1024 bytes, including an unknown length, are not written;
            	// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute.
            	if(j >= 1024)
                {
                    File apkfile = apkFile();
                    // Creates the download directory if needed before the output stream opens the
                    // file.
                    apkfile.getParentFile().mkdirs();
                    // A second connection is opened for the body; the first one only supplied the
                    // length.
                    bufferedinputstream = new BufferedInputStream(url1.openStream());
                    outputstream = new FileOutputStream(apkfile);
                    byte abyte0[] = new byte[1024];
                    long k = 0L;   
                    int i;
                    while((i = bufferedinputstream.read(abyte0)) != -1)
                    {
                        k += i;
                        // Percent uses long arithmetic so large files do not overflow, e.g. 512000
                        // of 2048000 bytes gives 25.
                        publishProgress(new String[] {
                            (new StringBuilder()).append((int)((k * 100L) / (long)j)).toString()
                        });
                        outputstream.write(abyte0, 0, i);
                        // The kill flag is checked after each 1024-byte chunk has been written, so
                        // at most one more chunk lands after cancel.
                        if(downloadState.equals("kill"))
                        {
                            progressBar.setProgress(0);
                            break;
                        }
                    }
                    outputstream.flush();
                    outputstream.close();
                    bufferedinputstream.close();
                    // A finished copy opens the installer for the file; 0x10000000 is
                    // FLAG_ACTIVITY_NEW_TASK, which this start from a background thread uses.
                    if(!downloadState.equals("kill"))
                    {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                        intent.setFlags(0x10000000);
                        startActivity(intent);
                    } else
                    {
                        // A killed download leaves a partial file, which is deleted so
                        // updateButtons does not offer install.
                        apkfile.delete();
                    }
                } else
                {
                    cancel(false);
                }
            }
            catch(Exception exception)
            {
                // On any error the streams are closed and the activity restarts itself with its
                // original intent.
                try
                {
                    if(outputstream != null)
                        outputstream.close();
                    if(bufferedinputstream != null)
                        bufferedinputstream.close();
                }
                catch(IOException ioexception) { }
    			Intent intent = getIntent();
    			finish();
    			startActivity(intent);
    			exception.printStackTrace();
            }
            return null;
        }

        protected final void onProgressUpdate(Object aobj[])
        {
        	String[] as = (String[])aobj;
            // The percent arrives as text and is parsed back to an int for both the label and the
            // bar.
            progressText.setText((new StringBuilder(String.valueOf(Integer.parseInt(as[0])))).append("%").toString());
            progressBar.setProgress(Integer.parseInt(as[0]));
        }

        protected final void onPostExecute(Object obj)
        {
            // Runs only when the task was not cancelled; the event names the app with " download".
            tracker.sendEvent(appInfo.breadcrumb, (new StringBuilder()).append(appInfo.name).append(" download").toString(), (new StringBuilder()).append(appInfo.id).toString(), 1L);
            Log.d("killprosee", "killprosee");
            progressLayout.setVisibility(View.INVISIBLE);
            progressPercentLayout.setVisibility(View.INVISIBLE);
            // Install is offered next, and the download is recorded in the database.
            installLayout.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.VISIBLE);
            db.saveDownload((new StringBuilder()).append(appInfo.id).toString(), appInfo.iconUrl, appInfo.packageName, appInfo.name, (new StringBuilder()).append(appInfo.size).toString(), appInfo.provider, appInfo.version);
            // The install record is stored under the session username when logged in, otherwise
            // under "Guest".
            if(getSharedPreferences("session", 0).getBoolean("isLogin", false))
                db.saveInstall((new StringBuilder()).append(appInfo.id).toString(), appInfo.iconUrl, appInfo.packageName, appInfo.name, (new StringBuilder()).append(appInfo.size).toString(), appInfo.provider, appInfo.version, getSharedPreferences("session", 0).getString("isUsername", ""), appInfo.version);
            else
                db.saveInstall((new StringBuilder()).append(appInfo.id).toString(), appInfo.iconUrl, appInfo.packageName, appInfo.name, (new StringBuilder()).append(appInfo.size).toString(), appInfo.provider, appInfo.version, "Guest", appInfo.version);
        }

        protected final void onPreExecute()
        {
            super.onPreExecute();
            // Resets the bar in case an earlier download left it partly filled.
            progressBar.setProgress(0);
        }

        /**
         * Runs after cancel(true) from the cancel button or cancel(false) for a short file; the
         * buttons are recomputed from the device and file state.
         */
        protected final void onCancelled()
        {
            progressLayout.setVisibility(View.INVISIBLE);
            progressPercentLayout.setVisibility(View.INVISIBLE);
            updateButtons();
            super.onCancelled();
        }

        DownloadTask()
        {
            super();
        }
    }

    // Posts the comment and rating in postUrl (RatingSubmitListener), then reloads the comments.
    final class RatingPostTask extends AsyncTask
    {

        protected final Object doInBackground(Object aobj[])
        {
            new XmlHttpParser();
            // postUrl has to be filled before execute; a null or blank reply means the post
            // failed.
            postResponse = XmlHttpParser.postRequest(postUrl);
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            progressDialog.dismiss();
            // A non-blank reply counts as success and starts a comment reload.
            if(postResponse != null && !postResponse.trim().equals(""))
            {
                (new LoadCommentsTask()).execute();
            } else
                Toast.makeText(AppDetailActivity.this, "G\u1EEDi b\u00ECnh lu\u1EADn th\u1EA5t b\u1EA1i", Toast.LENGTH_SHORT).show();
        }

        protected final void onPreExecute()
        {
            super.onPreExecute();
            // Shown before the post and closed in onPostExecute whatever the outcome.
            progressDialog = new ProgressDialog(AppDetailActivity.this);
            progressDialog.show();
        }

        RatingPostTask()
        {
            super();
        }
    }


    /**
     * Dispatches on the view id; the tab, comment and share branches use fields that
     * LoadDetailTask sets, so they expect the page to have loaded.
     */
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.layoutBack: 
            finish();
            break;

        case R.id.layoutMenu: 
            startActivity(new Intent(this, MenuCategoryActivity2.class));
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
            break;

        case R.id.btnDownload: 
            // "0" uses the in-store download and the payment checks; "1" asks before opening the
            // external link; any other value does nothing.
            if(linkEnable.equals("0"))
            {
                userName = "";
                userId = "";
                try
                {
                    userName = getSharedPreferences("session", 0).getString("isUsername", "");
                    // userId is filled with the app id, not a value from the session.
                    userId = String.valueOf(appInfo.id);
                }
                catch(Exception exception) { }
                linkId = (new StringBuilder(String.valueOf(appInfo.id))).append(".").append(md5(AppConfig.deviceId)).toString();
                if(tracker != null)
                    tracker.sendEvent(appInfo.breadcrumb, (new StringBuilder(String.valueOf(appInfo.name))).append(" click").toString(), (new StringBuilder()).append(appInfo.id).toString(), 1L);
                // Only the exact price text "Miễn phí" counts as free and downloads at once.
                if(appInfo.price.equals("Mi\u1EC5n ph\u00ED"))
                {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressPercentLayout.setVisibility(View.VISIBLE);
                    // Marks the detail screen for reload; onResume reacts only to "refresh".
                    AppConfig.pendingReload = "detail";
                    startDownload((new StringBuilder()).append(appInfo.id).toString());
                } else
                {
                    new ApiClient();
                    // This status request runs on the UI thread inside the click.
                    paymentJson = ApiClient.buildTransactionStatusRequest(linkId, userName, userId);
                    if(paymentJson != null)
                        try
                        {
                            int j = paymentJson.getInt("status");
                            // Status 1 means already paid, so the download starts like a free app.
                            if(j == 1)
                            {
                                Toast.makeText(this, "App n\u00E0y \u0111\u00E3 \u0111\u01B0\u1EE3c thanh to\u00E1n", 1).show();
                                downloadLayout.setVisibility(View.INVISIBLE);
                                progressLayout.setVisibility(View.VISIBLE);
                                progressPercentLayout.setVisibility(View.VISIBLE);
                                AppConfig.pendingReload = "detail";
                                startDownload((new StringBuilder()).append(appInfo.id).toString());
                            } else
                            if(j == 2)
                            {
                                // Logged-in users get PhoneNumberTask with a progress dialog it
                                // later closes; guests get PhoneSyntaxTask, which shows no
                                // progress.
                                if(getSharedPreferences("session", 0).getBoolean("isLogin", false))
                                {
                                    progressDialog = new ProgressDialog(this);
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.show();
                                    (new PhoneNumberTask()).execute(new Void[0]);
                                } else
                                {
                                    (new PhoneSyntaxTask()).execute(new Void[0]);
                                }
                            } else
                            if(j == 0)
                                (new DialogHost(this)).showMessage("l\u1ed7i d\u1eef li\u1ec7u");
                            else
                            if(j == 5)
                                (new DialogHost(this)).showMessage("l\u1ed7i ngo\u1ea1i l\u1ec7");
                        }
                        catch(JSONException jsonexception1)
                        {
                            jsonexception1.printStackTrace();
                        }
                }
            } else
            if(linkEnable.equals("1"))
            {
                // The dialog cannot be dismissed by tapping outside; OK uses OpenUrlClickListener
                // and Cancel uses DialogDismissListener2.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("B\u1EA1n v\u1EEBa ch\u1ECDn t\u1EA3i \u1EE9ng d\u1EE5ng ?");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new OpenUrlClickListener(this));
                builder.setNegativeButton("Cancel", new DialogDismissListener2(this));
                builder.show();
            }
            break;

        case R.id.btnUninstall: 
            // Opens the system uninstall screen for the package; "refresh" makes onResume restart
            // this activity on return so the buttons are recomputed.
            Intent intent = new Intent("android.intent.action.DELETE", Uri.fromParts("package", appInfo.packageName, null));
            AppConfig.pendingReload = "refresh";
            startActivity(intent);
            try
            {
                SQLiteDatabase sqlitedatabase = db.getReadableDatabase();
                // Removes install rows whose id is null; any database error is ignored.
                sqlitedatabase.delete("tbl_install", "id IS NULL", null);
                sqlitedatabase.close();
            }
            catch(Exception exception1) { }
            break;

        case R.id.btnInstall: 
            try
            {
                // Records are saved before the file check, so they are written even if the file
                // turns out to be incomplete.
                db.saveDownload((new StringBuilder()).append(appInfo.id).toString(), appInfo.iconUrl, appInfo.packageName, appInfo.name, (new StringBuilder()).append(appInfo.size).toString(), appInfo.provider, appInfo.version);
            }
            catch(Exception exception2) { }
            try
            {
                if(getSharedPreferences("session", 0).getBoolean("isLogin", false))
                    db.saveInstall((new StringBuilder()).append(appInfo.id).toString(), appInfo.iconUrl, appInfo.packageName, appInfo.name, (new StringBuilder()).append(appInfo.size).toString(), appInfo.provider, appInfo.version, getSharedPreferences("session", 0).getString("isUsername", ""), appInfo.version);
                else
                    db.saveInstall((new StringBuilder()).append(appInfo.id).toString(), appInfo.iconUrl, appInfo.packageName, appInfo.name, (new StringBuilder()).append(appInfo.size).toString(), appInfo.provider, appInfo.version, "Guest", appInfo.version);
            }
            catch(Exception exception3) { }
            File apkfile;
            try
            {
                apkfile = apkFile();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                break;
            }
            // The file length and appInfo.size are compared as decimal strings, which is the same
            // as comparing the numbers, e.g. 3145728 on both sides opens the installer.
            if((new StringBuilder(String.valueOf(apkfile.length()))).toString().equals((new StringBuilder(String.valueOf(appInfo.size))).toString()))
            {
                AppConfig.pendingReload = "refresh";
                Intent intent1 = new Intent("android.intent.action.VIEW");
                intent1.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                intent1.setFlags(0x10000000);
                startActivity(intent1);
                break;
            }
            (new DialogHost(this)).showMessage((new StringBuilder(String.valueOf(getResources().getString(R.string.downloadagain)))).toString());
            apkfile.delete();
            progressLayout.setVisibility(View.INVISIBLE);
            progressPercentLayout.setVisibility(View.INVISIBLE);
            installLayout.setVisibility(View.INVISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.btcancel:
            Log.d("killprosee", "killprosee1");
            // Sets the shared kill flag first so the copy loop stops even if the interrupt does
            // not reach the stream read.
            downloadState = "kill";
            downloadTask.cancel(true);
            progressLayout.setVisibility(View.INVISIBLE);
            progressPercentLayout.setVisibility(View.INVISIBLE);
            installLayout.setVisibility(View.INVISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.ivlike: 
            if(getSharedPreferences("session", 0).getBoolean("isLogin", false))
            {
                // Unliking runs synchronously in the click; only a reply with "current" other than
                // 1 resets the icon.
                if(likeState == 1)
                {
                    apiClient = new ApiClient();
                    likeJson = ApiClient.buildUnlikeRequest(getSharedPreferences("session", 0).getString("isUsername", ""), appId);
                    try
                    {
                        // A null reply shows a toast and keeps likeState; the icon check below
                        // then leaves it unchanged.
                        if(likeJson == null)
                            Toast.makeText(this, "Unlike th\u1EA5t b\u1EA1i", Toast.LENGTH_SHORT).show();
                        else
                            likeState = likeJson.getInt("current");
                        if(likeState != 1)
                            likeButton.setImageResource(R.drawable.btn_like);
                    }
                    catch(JSONException jsonexception2)
                    {
                        jsonexception2.printStackTrace();
                    }
                } else
                {
                    (new LikeTask()).execute();
                }
            } else
            {
                // Likes need a login; guests only get a toast.
                Toast.makeText(this, "B\u1EA1n ch\u01B0a \u0111\u0103ng nh\u1EADp", Toast.LENGTH_SHORT).show();
            }
            break;

        case R.id.ivShareFacebook: 
            // Shares shareLink as plain text to the first installed target whose activity name
            // contains the matched text; with no match nothing happens.
            Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.setType("text/plain");
            intent2.putExtra("android.intent.extra.TEXT", shareLink);
            PackageManager packagemanager = view.getContext().getPackageManager();
            List list = packagemanager.queryIntentActivities(intent2, 0);
            for(int l = 0; l < list.size(); l++)
            {
                ResolveInfo resolveinfo = (ResolveInfo)list.get(l);
                if(resolveinfo.activityInfo.name.contains("facebook"))
                {
                    ActivityInfo activityinfo = resolveinfo.activityInfo;
                    ComponentName componentname = new ComponentName(activityinfo.applicationInfo.packageName, activityinfo.name);
                    intent2.addCategory("android.intent.category.LAUNCHER");
                    // 0x10200000 is FLAG_ACTIVITY_NEW_TASK with
                    // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
                    intent2.setFlags(0x10200000);
                    intent2.setComponent(componentname);
                    view.getContext().startActivity(intent2);
                    break;
                }
            }

            break;

        case R.id.ivShareGooglePlus: 
            // Builds a share intent with shareLink as text and a fixed content URL; request code 1
            // is not handled in this class.
            Intent intent3 = (new PlusShare.Builder(this)).setType("text/plain").setText((new StringBuilder(String.valueOf(shareLink))).toString()).setContentUrl(Uri.parse("https://developers.google.com/+/")).getIntent();
            startActivityForResult(intent3, 1);
            break;

        case R.id.ivShareTwiter:
            Intent intent4 = new Intent("android.intent.action.SEND");
            intent4.setType("text/plain");
            intent4.putExtra("android.intent.extra.TEXT", shareLink);
            PackageManager packagemanager1 = view.getContext().getPackageManager();
            List list1 = packagemanager1.queryIntentActivities(intent4, 0);
            for(int i1 = 0; i1 < list1.size(); i1++)
            {
                ResolveInfo resolveinfo1 = (ResolveInfo)list1.get(i1);
                // Only an exact activity class name match is used here, unlike the substring match
                // in the other share branch.
                if("com.twitter.android.PostActivity".equals(resolveinfo1.activityInfo.name))
                {
                    ActivityInfo activityinfo1 = resolveinfo1.activityInfo;
                    ComponentName componentname1 = new ComponentName(activityinfo1.applicationInfo.packageName, activityinfo1.name);
                    intent4.addCategory("android.intent.category.LAUNCHER");
                    intent4.setFlags(0x10200000);
                    intent4.setComponent(componentname1);
                    view.getContext().startActivity(intent4);
                    break;
                }
            }

            break;

        case R.id.layoutDescription: 
            // The three tab branches follow one pattern: highlight the chosen tab, make its text
            // white and the others black, and show only its container.
            highlight(descriptionLayout);
            unhighlight(commentLayout);
            unhighlight(relatedLayout);
            descriptionText.setTextColor(Color.parseColor("#FFFFFF"));
            commentTabText.setTextColor(Color.parseColor("#000000"));
            relatedText.setTextColor(Color.parseColor("#000000"));
            descriptionContainer.setVisibility(View.VISIBLE);
            commentContainer.setVisibility(View.GONE);
            relatedContainer.setVisibility(View.GONE);
            setDescriptionHtml(description);
            break;

        case R.id.layoutComment: 
            highlight(commentLayout);
            unhighlight(descriptionLayout);
            unhighlight(relatedLayout);
            commentTabText.setTextColor(Color.parseColor("#FFFFFF"));
            descriptionText.setTextColor(Color.parseColor("#000000"));
            relatedText.setTextColor(Color.parseColor("#000000"));
            descriptionContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.VISIBLE);
            relatedContainer.setVisibility(View.GONE);
            // The comment tab shows comments from the first load, not pendingComments from a
            // reload.
            commentList.setAdapter(new CommentAdapter(this, comments));
            GalleryItem.setListViewHeight(commentList);
            break;

        case R.id.layoutRelated: 
            highlight(relatedLayout);
            unhighlight(descriptionLayout);
            unhighlight(commentLayout);
            relatedText.setTextColor(Color.parseColor("#FFFFFF"));
            descriptionText.setTextColor(Color.parseColor("#000000"));
            commentTabText.setTextColor(Color.parseColor("#000000"));
            descriptionContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
            relatedContainer.setVisibility(View.VISIBLE);
            // relatedApps is non-null here, since the tabs are bound only after a successful load.
            relatedList.setAdapter(new LazyAdapter(this, relatedApps));
            ImageCache.setListViewHeight(relatedList);
            break;

        case R.id.comment: 
            String s = getText(R.string.send_text).toString();
            String s1 = getText(R.string.cancel).toString();
            LayoutInflater layoutinflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = layoutinflater.inflate(R.xml.popup_rating, null);
            // requestWindowFeature(1) is FEATURE_NO_TITLE and -2 is WRAP_CONTENT for both sizes.
            ReviewPopup popup = new ReviewPopup(this, this, R.style.Theme_Dialog_Translucent);
            popup.requestWindowFeature(1);
            popup.addContentView(view1, new ViewGroup.LayoutParams(-2, -2));
            RatingBar ratingbar1 = (RatingBar)view1.findViewById(R.id.popup_rating_bar);
            if(ratingbar1 != null)
                ratingbar1.setRating(3F);
            Button button1 = (Button)popup.findViewById(R.id.popup_rating_btn_right);
            if(button1 != null)
            {
                button1.setText(s);
                // The right button submits through RatingSubmitListener with the popup and the
                // rating bar; the left one closes through PopupDismissListener.
                button1.setOnClickListener(new RatingSubmitListener(this, popup, ratingbar1));
            }
            Button button = (Button)popup.findViewById(R.id.popup_rating_btn_left);
            if(button != null)
            {
                button.setText(s1);
                button.setOnClickListener(new PopupDismissListener(this, popup));
            }
            popup.setCancelable(true);
            popup.show();
            break;
        }
    }

    /**
     * Registers an SMS purchase with the server, and on approval sends the SMS and starts polling
     * for the payment.
     */
    public final class SendSmsTask extends AsyncTask
    {
        /**
         * Holds the enclosing activity.
         */
        final AppDetailActivity outer = AppDetailActivity.this;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            // Sends the session id and name, device id, app id, price and telMoney as text; the
            // first argument is a fixed value.
            smsJson = ApiClient.buildSmsPurchaseRequest("1", getSharedPreferences("session", 0).getString("isID", ""), getSharedPreferences("session", 0).getString("isUsername", ""), AppConfig.deviceId, (new StringBuilder()).append(appInfo.id).toString(), appInfo.price, (new StringBuilder()).append(telMoney).toString());
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
            if(smsJson != null)
                try
                {
                    int i = smsJson.getInt("status");
                    // Status 1 approves the SMS; 2 locked account, 4 data error, 5 system error;
                    // other values show nothing.
                    if(i == 1)
                    {
                        SmsManager smsmanager = SmsManager.getDefault();
                        // Sent and delivered reports are requested as the "SMS_SENT" and
                        // "SMS_DELIVERED" broadcasts, with request code 0 and no flags.
                        PendingIntent pendingintent = PendingIntent.getBroadcast(AppDetailActivity.this, 0, new Intent("SMS_SENT"), 0);
                        PendingIntent pendingintent1 = PendingIntent.getBroadcast(AppDetailActivity.this, 0, new Intent("SMS_DELIVERED"), 0);
                        // smsSyntax is sent as the message body to smsTelNumber, both taken from
                        // the earlier SMS info reply.
                        smsmanager.sendTextMessage(smsTelNumber, null, smsSyntax, pendingintent, pendingintent1);
                        dialogHost.showWaiting();
                        // Polling starts at once; TaskCancelRunnable is posted to run 30 seconds
                        // later on the current thread's looper.
                        pollTask = new PollTask();
                        pollTask.execute(new Void[0]);
                        (new Handler()).postDelayed(new TaskCancelRunnable(this), 30000L);
                    } else
                    if(i == 2)
                        (new DialogHost(AppDetailActivity.this)).showLockedAccount();
                    else
                    if(i == 4)
                        (new DialogHost(AppDetailActivity.this)).showMessage("l\u1ED7i d\u1EEF li\u1EC7u");
                    else
                    if(i == 5)
                    {
                        (new DialogHost(AppDetailActivity.this)).showMessage("L\u1ED7i h\u1EC7 th\u1ED1ng m\u1EDDi b\u1EA1n th\u1EED l\u1EA1i");
                        return;
                    }
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                    return;
                }
        }

        public SendSmsTask()
        {
            super();
        }
    }

    /**
     * Moves money into the account for linkId after the "EnterCoin" broadcast, using the session
     * user id and name.
     */
    public final class TransferTask extends AsyncTask
    {

        private AppDetailActivity activity;

        protected final Object doInBackground(Object aobj[])
        {
            new ApiClient();
            activity.transferJson = ApiClient.buildTransactionUserRequest(activity.linkId, activity.getSharedPreferences("session", 0).getString("isID", ""), activity.getSharedPreferences("session", 0).getString("isUsername", ""));
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            // progressDialog is dismissed on both branches, so the receiver must have set it
            // before starting this task.
            super.onPostExecute((Void)obj);
            if(activity.transferJson != null)
            {
                activity.progressDialog.dismiss();
                try
                {
                    // Status 1 success; 2 the transaction does not exist; 3 and 4 the request was
                    // not accepted; 5 exception.
                    int i = activity.transferJson.getInt("status");
                    if(i == 1)
                    {
                        activity.dialogHost.showMessage("B\u1EA1n \u0111\u00E3 chuy\u1EC3n ti\u1EC1n th\u00E0nh c\u00F4ng!");
                        return;
                    }
                    if(i == 2)
                    {
                        (new DialogHost(activity)).showMessage("Giao d\u1ecbch kh\u00F4ng t\u1ed3n t\u1EA1i");
                        return;
                    }
                    if(i == 3)
                    {
                        (new DialogHost(activity)).showMessage("Y\u00EAu c\u1EA7u kh\u00F4ng \u0111\u01B0\u1EE3c ch\u1EA5p nh\u1EADn");
                        return;
                    }
                    if(i == 4)
                    {
                        (new DialogHost(activity)).showMessage("Y\u00EAu c\u1EA7u kh\u00F4ng \u0111\u01B0\u1EE3c ch\u1EA5p nh\u1EADn");
                        return;
                    }
                    if(i == 5)
                    {
                        (new DialogHost(activity)).showMessage("l\u1ED7i ngo\u1EA1i l\u1EC7");
                        return;
                    }
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                    return;
                }
            } else
            {
                activity.progressDialog.dismiss();
                return;
            }
        }

        public TransferTask()
        {
            super();
            activity = AppDetailActivity.this;
        }
    }


    /**
     * Asks a yes/no question; yes hands action to ActionDialogListener with the dialog, no closes
     * it through DialogDismissListener4.
     */
    public final void showSmsQuestion(String message, final String action)
    {
        final Dialog dialog = new Dialog(this);
        View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_sms_question, null);
        dialog.requestWindowFeature(1);
        // Not cancelable, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        dialog.addContentView(view, new ViewGroup.LayoutParams(-1, -2));
        ((TextView)dialog.findViewById(R.id.text_hint)).setText(message);
        Button button = (Button)dialog.findViewById(R.id.btn_yes);
        Button button1 = (Button)dialog.findViewById(R.id.btn_no);
        button.setOnClickListener(new ActionDialogListener(this, action, dialog));
        button1.setOnClickListener(new DialogDismissListener4(this, dialog));
        dialog.show();
    }


    /**
     * Builds the download URL for an app id and starts a new DownloadTask; a fresh task is needed
     * because each AsyncTask runs only once.
     */
    private void startDownload(String id)
    {
        // Clears a kill flag left by an earlier cancel so the new copy loop is not stopped at
        // once.
        downloadState = "";
        String user = "";
        try
        {
            user = getSharedPreferences("session", 0).getString("isUsername", "");
        }
        catch(Exception exception) { }
        String key = "";
        try
        {
            key = (new StringBuilder(String.valueOf(id))).append(".").append(md5(AppConfig.deviceId)).toString();
        }
        catch(Exception exception1) { }
        // The format gets the id, the id.md5(device id) key and the session username, which is
        // empty if absent, in that order.
        String url = String.format(AppConfig.downloadUrlFormat(), new Object[] {
            id, key, user
        });
        downloadTask = new DownloadTask();
        downloadTask.execute(new String[] {
            url
        });
    }

    /**
     * Returns the MD5 of s as 32 lowercase hex characters, padding each byte to two digits, e.g.
     * byte 0x0a gives "0a"; returns "" on any error.
     */
    private static synchronized String md5Hex(String s)
    {
        try
        {
            MessageDigest messagedigest;
            try
            {
                messagedigest = MessageDigest.getInstance("MD5");
            }
            catch(NoSuchAlgorithmException nosuchalgorithmexception)
            {
                nosuchalgorithmexception.printStackTrace();
                return "";
            }
            // getBytes() uses the platform default charset, so the hash depends on that encoding
            // for non-ASCII text.
            messagedigest.update(s.getBytes());
            byte abyte0[] = messagedigest.digest();
            StringBuffer stringbuffer = new StringBuffer();
            for(int i = 0; i < abyte0.length; i++)
            {
                String s1 = Integer.toHexString(abyte0[i] & 0xff);
                if(s1.length() < 2)
                    s1 = (new StringBuilder("0")).append(s1).toString();
                stringbuffer.append(s1);
            }

            return stringbuffer.toString();
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    /**
     * Returns MD5 as lowercase hex without padding: BigInteger drops leading zeros, so a digest
     * starting with byte 0x0f gives 31 characters and can differ from md5Hex for the same input.
     */
    public static String md5(String s)
    {
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // The byte count passed is s.length(), the number of chars.
            messagedigest.update(s.getBytes(), 0, s.length());
            return (new BigInteger(1, messagedigest.digest())).toString(16);
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            nosuchalgorithmexception.printStackTrace();
            return "";
        }
    }

    /**
     * Parses "dd/MM/yyyy HH:mm" text in the default time zone; a parse error is printed and null
     * is returned.
     */
    private static Date parseDate(String s)
    {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try
        {
            return simpledateformat.parse(s);
        }
        catch(ParseException parseexception)
        {
            parseexception.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches related apps for an app id; returns null when the request or the parse fails, and an
     * empty list when the reply has no app elements.
     */
    static ArrayList loadRelatedApps(String s)
    {
        ArrayList arraylist = new ArrayList();
        new XmlHttpParser();
        // The URL pattern comes from decodeText with table-derived arguments and is filled with
        // the app id.
        String s1 = XmlHttpParser.postRequest(String.format(decodeText(encodedData[5], encodedData[32], encodedData[5]), new Object[] {
            s
        }));
        if(s1 == null)
        {
            arraylist = null;
        } else
        {
            Document document = XmlHttpParser.parseXml(s1);
            if(document == null)
            {
                arraylist = null;
            } else
            {
                NodeList nodelist = document.getElementsByTagName("app");
                for(int i = 0; i < nodelist.getLength(); i++)
                {
                    Node node = nodelist.item(i);
                    if(node instanceof Element)
                    {
                        Element element = (Element)node;
                        RelatedApp relatedapp = new RelatedApp();
                        relatedapp.id = element.getAttribute("id");
                        relatedapp.title = element.getAttribute("name");
                        // Same "&width=128" suffix as the main icon, so related icons share that
                        // request form.
                        relatedapp.iconUrl = element.getAttribute("icon").concat("&width=128");
                        relatedapp.rating = element.getAttribute("averageRating");
                        relatedapp.downloadCount = element.getAttribute("downloadCount");
                        relatedapp.price = element.getAttribute("price");
                        relatedapp.provider = element.getAttribute("provider");
                        arraylist.add(relatedapp);
                    }
                }
            }
        }
        return arraylist;
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; it runs after super so the receiver stays
        // registered until teardown.
        unregisterReceiver(receiver);
    }

    protected void onResume()
    {
        // "refresh" is set by the uninstall and install clicks, so returning from the system
        // screens reloads the page with its original intent.
        if(AppConfig.pendingReload.equals("refresh"))
        {
            // The flag is cleared before the restart so the new instance does not restart again.
            AppConfig.pendingReload = "";
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        super.onResume();
        // The screen view is sent only when the tracker from BaseActivity exists and the device
        // model is known.
        if(tracker != null  && Build.MODEL != null )
        {
        	tracker.sendView((new StringBuilder("CleverStore/Version 2.0/Chi tiet ung dung/")).append(Build.MODEL).toString());
        }
    }

    public void onBackPressed()
    {
        // Only calls the default back behaviour.
        super.onBackPressed();
    }

	@SuppressLint("NewApi")
	protected Dialog onCreateDialog(int paramInt)
	{
		// Only id 0 builds a dialog: a horizontal, non-cancelable download progress dialog with
		// the number text hidden; other ids return null.
		switch (paramInt)
		{
		default:
			return null;
		
		case 0:
			downloadProgressDialog = new ProgressDialog(this);
			downloadProgressDialog.setMessage("Downloading file..");
			downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgressDialog.setCancelable(false);
			downloadProgressDialog.setProgressNumberFormat(null);
			downloadProgressDialog.show();
		}
		// Case 0 falls through to here, returning the dialog it has just built and shown.
		return this.downloadProgressDialog;
	}
	
    /**
     * Hashes the secure ANDROID_ID with md5Hex into 32 hex characters; null or any error gives "".
     */
    private static String getAndroidIdHash(AppDetailActivity activity)
    {
        try
        {
            String s = Settings.Secure.getString(activity.getContentResolver(), "android_id");
            if(s != null)
                return md5Hex(s);
        }
        catch(Exception exception)
        {
        }
        return "";
    }

    // Uses the IMEI when readable, otherwise a hash of the Android id.
    static String getDeviceId(AppDetailActivity activity)
    {
        TelephonyManager telephonymanager = (TelephonyManager)activity.getSystemService("phone");
        // 0 is PackageManager.PERMISSION_GRANTED; without the permission the IMEI is not read at
        // all.
        boolean granted = activity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == 0;
        String s = "";
        if(granted)
            s = telephonymanager.getDeviceId();
        // A null, empty or whitespace-only IMEI falls back to the hashed id.
        return s == null || s.trim().length() == 0 ? getAndroidIdHash(activity) : s;
    }
    
    /**
     * Encodes the UTF-8 bytes of str with ByteCodec.encode and makes a String of the output;
     * returns "" only if UTF-8 were unsupported.
     */
    public static String urlEncode(String str)
	{
		String result = "";
		try
		{
			result = new String(ByteCodec.encode(str.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}
    
    /**
     * Turns line breaks into HTML breaks and shows the text as HTML; null or empty text leaves the
     * view unchanged.
     */
    private void setDescriptionHtml(String description)
	{
		if (description != null)
		{
			// "\r\n" is replaced first so a Windows line break gives one break, e.g. "a\r\nb"
			// becomes "a<br/>b", not two.
			String str = description.replace("\r\n", "<br/>").replace("\n", "<br/>");
			if (!str.equalsIgnoreCase(""))
			{
			((TextView)findViewById(R.id.bar_background_product_description_text)).setText(Html.fromHtml(str));
			}
		}
	}

    /**
     * Marks the chosen tab pressed and selected, and makes it non-clickable so tapping the active
     * tab again does nothing.
     */
    public static void highlight(View view)
    {
        view.setFocusable(false);
        view.setClickable(false);
        view.setPressed(true);
        view.setSelected(true);
    }

    /**
     * Reverses highlight, so the tab is clickable again and drawn as unselected.
     */
    public static void unhighlight(View view)
    {
        view.setFocusable(true);
        view.setClickable(true);
        view.setPressed(false);
        view.setSelected(false);
    }
	
}
