/*
 * Shows the signed-in user's account details and links to the screens for editing the profile and
 * changing the email, password and avatar. ProfileLoadTask posts the session id to an account
 * endpoint in the background and stores the JSON reply in profile. On the UI thread it fills one
 * text view per field or shows the retry panel. onResume draws the avatar cached as Base64 in the
 * session preferences and starts a fresh load, so the page is read again when the user comes back
 * from a sub-screen. The action rows get their click handler only after a reply whose result is 1.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Retry panel; shown when the request yields no reply or reading the reply throws.
     */
    RelativeLayout errorLayout;

    /**
     * Set anew by every load in doInBackground.
     */
    private ApiClient apiClient;


    /**
     * Last JSON reply, written on the worker thread and read in onPostExecute; a null value sends
     * onPostExecute to the retry panel.
     */
    private JSONObject profile;

    /**
     * The text that org.json getString returns for a JSON null; fields equal to it are shown as
     * not updated.
     */
    private String placeholder = "null";

    private LinearLayout layoutBack;
    private LinearLayout layoutEdit;
    private LinearLayout layoutChangeEmail;
    private LinearLayout layoutChangePassword;
    private LinearLayout layoutChangeAvatar;
    private TextView tvUserName;
    private TextView tvFullName;
    private TextView tvEmail;
    private TextView tvGender;
    private TextView tvBirthday;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvJob;
    private TextView tvIcq;
    private TextView tvAim;
    private TextView tvMsn;
    private TextView tvYahoo;
    private TextView tvSkype;

    private ImageView avatarView;
    private RelativeLayout loadingLayout;
    /**
     * Only binds views and starts the first load; the click listeners are attached later, in
     * onPostExecute.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_information);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_small);
        errorLayout = (RelativeLayout)findViewById(R.id.layout_error_report);
        layoutBack = (LinearLayout)findViewById(R.id.layoutBack);
        avatarView = (ImageView)findViewById(R.id.avatar);
        tvUserName = (TextView)findViewById(R.id.user_name);
        layoutEdit = (LinearLayout)findViewById(R.id.layoutEdit);
        layoutChangeEmail = (LinearLayout)findViewById(R.id.layoutChangeEmail);
        layoutChangePassword = (LinearLayout)findViewById(R.id.layoutChangePassword);
        layoutChangeAvatar = (LinearLayout)findViewById(R.id.layoutChangeAvatar);
        tvFullName = (TextView)findViewById(R.id.tv_full_name);
        tvGender = (TextView)findViewById(R.id.tv_gender);
        tvBirthday = (TextView)findViewById(R.id.tv_date_of_birth);
        tvPhone = (TextView)findViewById(R.id.tv_phone);
        tvAddress = (TextView)findViewById(R.id.tv_address);
        tvJob = (TextView)findViewById(R.id.tv_job);
        tvIcq = (TextView)findViewById(R.id.tv_iqc);
        tvAim = (TextView)findViewById(R.id.tv_aim);
        tvMsn = (TextView)findViewById(R.id.tv_msn_id);
        tvYahoo = (TextView)findViewById(R.id.tv_yahoo);
        tvSkype = (TextView)findViewById(R.id.tv_skype);
        tvEmail = (TextView)findViewById(R.id.tv_email);
        new ProfileLoadTask().execute();
    }
    
    /**
     * Runs after onCreate and on every return to the screen, so the avatar and profile are read
     * again each time; super.onResume is called last.
     */
    protected void onResume() {
        if(tracker != null && Build.MODEL != null)
            tracker.sendView("CleverStore/Version 2.0/Thong tin tai khoan/" + Build.MODEL);
        // The session store keeps the avatar as Base64 text under isAvatar; a missing or empty
        // value shows the default drawable.
        if(getSharedPreferences("session", 0).getString("isAvatar", "").equals(""))
            avatarView.setImageResource(R.drawable.no_avatar);
        else
        {
           
            Log.d("avata",getSharedPreferences("session", 0).getString("isAvatar", ""));
            byte decodedByte[] = Base64.decode(getSharedPreferences("session", 0).getString("isAvatar", ""), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and setImageBitmap
            // then shows no image.
            Bitmap decoded = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            avatarView.setImageBitmap(decoded);
        }
        // Starts another ProfileLoadTask, so changes made in the sub-screens show up on return.
        new ProfileLoadTask().execute();
        super.onResume();
    }

    /**
     * Each action row opens its own screen and leaves this one on the stack; the back row only
     * finishes. Ids not listed are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layoutEdit:
            startActivity(new Intent(this, EditProfileActivity.class)
            );
            break;

        case R.id.layoutChangePassword:
            startActivity(new Intent(this, ChangePasswordActivity.class));
            break;

        case R.id.layoutChangeEmail:
            startActivity(new Intent(this, ChangeEmailActivity.class));
            break;

        case R.id.layoutChangeAvatar:
            startActivity(new Intent(this, AvatarActivity.class));
            break;
        case R.id.layoutBack:
            this.finish();
            break;

        }
            
    }
    /**
     * Fetches the profile for the session id. Like the other raw task, it returns null and passes
     * the reply through the profile field.
     */
    final class ProfileLoadTask
    extends AsyncTask {
    ProfileActivity profileActivity = ProfileActivity.this;

    /**
     * Runs on a worker thread. The id comes from the session preferences, or is empty when none is
     * stored, and is sent as the only form parameter.
     */
    protected final Object doInBackground(Object args[]) {
        Log.i("APPLOG", "---------------- doInBackground ----------------");
        apiClient = new ApiClient();
        List<NameValuePair> params;
        // Builds the request address from ApiClient's encoded table at run time.
        String s = ApiClient.decodeString(ApiClient.encodedBytes[22], ApiClient.encodedBytes[33], 0x488);
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", getSharedPreferences("session", 0).getString("isID", "")));
        profile = ApiRequest.postJson(s, params);
        return null;
    }
    
    
    
    /**
     * Three outcomes: no reply shows the retry panel; a reply with result 1 fills the views and
     * enables the action rows; any other result only hides the spinner.
     */
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Void)result);
        Log.i("APPLOG", "---------------- onPostExecute ----------------");
        loadingLayout.setVisibility(View.INVISIBLE);
        if(profile == null)
        {
            errorLayout.setVisibility(View.VISIBLE);
            Button btnRetry = (Button)errorLayout.findViewById(R.id.btnRetry);
            btnRetry.setOnClickListener(new ProfileRetryClickListener(this));
        }
        else
            try {
                // getInt throws if result is missing, and the catch below turns that into the
                // retry panel.
                if (profile.getInt("result") == 1) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    // Rows become clickable only here, after a good reply; until then even the
                    // back row does nothing and only the system back key leaves.
                    layoutBack.setOnClickListener(ProfileActivity.this);
                    layoutEdit.setOnClickListener(ProfileActivity.this);
                    layoutChangeEmail.setOnClickListener(ProfileActivity.this);
                    layoutChangePassword.setOnClickListener(ProfileActivity.this);
                    layoutChangeAvatar.setOnClickListener(ProfileActivity.this);
                    // The user name shown comes from the session store, not from the reply.
                    tvUserName.setText(getSharedPreferences("session", 0).getString("isUsername", ""));
                    
                    // The account sits as a JSON string nested under the profile key, so it is
                    // parsed a second time.
                    JSONObject jsProfile = new JSONObject(profile.getString("profile"));
                    // getString throws for any key absent from the reply, so every key read below,
                    // including those only logged, must be present or the page switches to the
                    // retry panel.
                    Log.i("APPLOG", "Profile - username : " + jsProfile.getString("username"));
                    // the value is read but kept out of the log
                    jsProfile.getString("password");
                    Log.i("APPLOG", "Profile - password : ***");
                    String fullname = jsProfile.getString("fullname");
                    Log.i("APPLOG", "Profile - fullname : " + fullname);

                                
                    // Every field follows this rule: the placeholder text becomes the not-updated
                    // string, and any other value is shown as sent.
                    if (fullname == null || fullname.equals(placeholder))
                        tvFullName.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvFullName.setText(fullname);
                    
                    String email = jsProfile.getString("email");
                    Log.i("APPLOG", "Profile - email : " + email);
                    if (email == null || email.equals(placeholder))
                        tvEmail.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvEmail.setText(email);
                    
                    Log.i("APPLOG", "Profile - createdate : " + jsProfile.getString("createdate"));
                    Log.i("APPLOG", "Profile - avatar : " + jsProfile.getString("avatar"));
                    String gender = jsProfile.getString("gender");
                    Log.i("APPLOG", "Profile - gender : " + gender);
                    // Gender is a code: "1" and "2" map to fixed labels, while the placeholder or
                    // any other value shows the not-updated string.
                    if (gender == null || gender.equals(placeholder))
                        tvGender.setText(getResources().getString(R.string.no_up_date));
                    else
                        if(gender.equals("1"))
                            tvGender.setText("Nam");
                        else if(gender.equals("2"))
                            tvGender.setText("Nữ");
                        else
                            tvGender.setText(getResources().getString(R.string.no_up_date));
                    // Shown exactly as the server sends it, with no date parsing or formatting.
                    String birthday = jsProfile.getString("birthday");
                    Log.i("APPLOG", "Profile - birthday : " + birthday);
                    if (birthday == null || birthday.equals(placeholder))
                        tvBirthday.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvBirthday.setText(birthday);
                    
                    Log.i("APPLOG", "Profile - web_url : " + jsProfile.getString("web_url"));
                    String mobile = jsProfile.getString("mobile");
                    Log.i("APPLOG", "Profile - mobile : " + mobile);
                    if (mobile == null || mobile.equals(placeholder))
                        tvPhone.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvPhone.setText(mobile);
                    String address = jsProfile.getString("address");
                    Log.i("APPLOG", "Profile - address : " + address);
                    if (address == null || address.equals(placeholder))
                        tvAddress.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvAddress.setText(address);
                    
                    String job = jsProfile.getString("job");
                    Log.i("APPLOG", "Profile - job : " + job);
                    if (job == null || job.equals(placeholder))
                        tvJob.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvJob.setText(job);


                    String icq = jsProfile.getString("icq");
                    Log.i("APPLOG", "Profile - icq : " + icq);
                    if (icq == null || icq.equals(placeholder))
                        tvIcq.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvIcq.setText(icq);

                    String aim = jsProfile.getString("aim");
                    Log.i("APPLOG", "Profile - aim : " + aim);
                    if (aim == null || aim.equals(placeholder))
                        tvAim.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvAim.setText(aim);
                    
                    String msn = jsProfile.getString("msn");
                    Log.i("APPLOG", "Profile - msn : " + msn);
                    if (msn == null || msn.equals(placeholder))
                        tvMsn.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvMsn.setText(msn);

                    String yahoo = jsProfile.getString("yahoo");
                    Log.i("APPLOG", "Profile - yahoo : " + yahoo);
                    if (yahoo == null || yahoo.equals(placeholder))
                        tvYahoo.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvYahoo.setText(yahoo);
                    
                    // the value is read but kept out of the log
                    jsProfile.getString("secret");
                    Log.i("APPLOG", "Profile - secret : ***");
                    Log.i("APPLOG", "Profile - short_details : " + jsProfile.getString("short_details"));
                    Log.i("APPLOG", "Profile - status : " + jsProfile.getString("status"));

                    String skype = jsProfile.getString("skype");
                    Log.i("APPLOG", "Profile - skype : " + skype);
                    if (skype == null || skype.equals(placeholder))
                        tvSkype.setText(getResources().getString(R.string.no_up_date));
                    else
                        tvSkype.setText(skype);

                }
            } catch (Exception ex) {
                errorLayout.setVisibility(View.VISIBLE);
                ((Button)errorLayout.findViewById(R.id.btnRetry)).setOnClickListener(new ProfileRetryClickListener(this));
            }
    }

    /**
     * Shows the spinner on the UI thread before doInBackground runs; onPostExecute hides it before
     * it checks the reply, whatever the outcome.
     */
    protected final void onPreExecute() {
        super.onPreExecute();
        Log.i("APPLOG", "----------- onPreExecute() -----------");
        loadingLayout.setVisibility(View.VISIBLE); 
    }
}
}
