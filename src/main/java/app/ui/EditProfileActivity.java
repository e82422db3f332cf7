/*
 * Collects a user's profile form, requires every text field to be filled, turns the checked gender
 * and privacy radio buttons into codes, and posts everything as form fields from a background
 * task. onCreate binds the views and registers this activity as the click handler for both the
 * update and back controls. onClick copies the trimmed inputs into the String fields, which
 * UpdateProfileTask then reads on its worker thread. The task stores the parsed reply in the
 * shared response field, and onPostExecute checks its "result" integer to choose a success or
 * failure toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

/**
 * Each EditText has a paired String field holding its trimmed text as of the last update click;
 * the background task reads only these String copies, never the views.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;

    private EditText     dayInput;
    private String       dayValue;

    private EditText     monthInput;
    private String       monthValue;

    private EditText     yearInput;
    private String       yearValue;

    private EditText     fullNameInput;
    private String       fullNameValue;

    private EditText     websiteInput;
    private String       websiteValue;

    private EditText     mobileInput;
    private String       mobileValue;

    private EditText     addressInput;
    private String       addressValue;

    private EditText     jobInput;
    private String       jobValue;

    private EditText     icqInput;
    private String       icqValue;

    private EditText     aimInput;
    private String       aimValue;

    private EditText     msnInput;
    private String       msnValue;

    private EditText     yahooInput;
    private String       yahooValue;

    private EditText     secretInput;
    private String       secretValue;

    private EditText     aboutInput;
    private String       aboutValue;

    private RadioButton  genderRadio;
    private RadioButton  privacyRadio;
    private RadioGroup   genderGroup;
    private RadioGroup   privacyGroup;
    private String       genderValue;
    private String       privacyValue;

    private LinearLayout updateButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.page_edit_profile_new);

        backLayout = (LinearLayout) this.findViewById(R.id.layoutBack);

        dayInput = (EditText) findViewById(R.id.etDate);
        monthInput = (EditText) findViewById(R.id.etMonth);
        yearInput = (EditText) findViewById(R.id.etYear);
        fullNameInput = (EditText) findViewById(R.id.etFullName);
        websiteInput = (EditText) findViewById(R.id.etWebsite);
        mobileInput = (EditText) findViewById(R.id.etPhone);
        addressInput = (EditText) findViewById(R.id.etAddress);
        jobInput = (EditText) findViewById(R.id.etJob);
        icqInput = (EditText) findViewById(R.id.etICQ);
        aimInput = (EditText) findViewById(R.id.etAIM);
        msnInput = (EditText) findViewById(R.id.etMSNID);
        yahooInput = (EditText) findViewById(R.id.etYahooID);
        secretInput = (EditText) findViewById(R.id.etSecretQuestion);
        aboutInput = (EditText) findViewById(R.id.etAbout);
        genderGroup = (RadioGroup) findViewById(R.id.radioGender);
        privacyGroup = (RadioGroup) findViewById(R.id.radioPrivacy);

        updateButton = (LinearLayout) findViewById(R.id.update);
        // Both controls share this listener, and onClick tells them apart by view id.
        updateButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.update:
            // The checked ids are turned back into their RadioButton views so that their labels
            // can be compared with the string resources.
            int genderId = genderGroup.getCheckedRadioButtonId();
            int privacyId = privacyGroup.getCheckedRadioButtonId();

            genderRadio = (RadioButton) findViewById(genderId);
            privacyRadio = (RadioButton) findViewById(privacyId);

            // Gender is chosen by matching the button label against the localized strings: the
            // radio_male label gives "1" and the radio_female label gives "2". If neither matches,
            // genderValue keeps whatever it held before, which is null on the first click.
            if (genderRadio.getText().equals(getResources().getString(R.string.radio_male))) {
                genderValue = "1"; // nam
            } else if (genderRadio.getText().equals(getResources().getString(R.string.radio_female))) {
                genderValue = "2"; // nu
            }

            // The label matching the yes resource gives privacy "1" and the label matching no
            // gives "0"; any other label leaves privacyValue unchanged.
            if (privacyRadio.getText().equals(getResources().getString(R.string.yes))) {
                privacyValue = "1"; // hien
            } else if (privacyRadio.getText().equals(getResources().getString(R.string.no))) {
                privacyValue = "0"; // an
            }

            // Trimming here means an input of only spaces counts as empty in the check below.
            dayValue = dayInput.getText().toString().trim();
            monthValue = monthInput.getText().toString().trim();
            yearValue = yearInput.getText().toString().trim();
            fullNameValue = fullNameInput.getText().toString().trim();
            websiteValue = websiteInput.getText().toString().trim();
            mobileValue = mobileInput.getText().toString().trim();
            addressValue = addressInput.getText().toString().trim();
            jobValue = jobInput.getText().toString().trim();
            icqValue = icqInput.getText().toString().trim();
            aimValue = aimInput.getText().toString().trim();
            msnValue = msnInput.getText().toString().trim();
            yahooValue = yahooInput.getText().toString().trim();
            secretValue = secretInput.getText().toString().trim();
            aboutValue = aboutInput.getText().toString().trim();

            // All fourteen text fields are required. If any one is empty, the no_input toast is
            // shown and no request is sent.
            if (dayValue.equals("") || monthValue.equals("") || yearValue.equals("") || fullNameValue.equals("") || websiteValue.equals("") || mobileValue.equals("") || addressValue.equals("")
                || jobValue.equals("") || icqValue.equals("") || aimValue.equals("") || msnValue.equals("") || yahooValue.equals("") || secretValue.equals("") || aboutValue.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.no_input), Toast.LENGTH_LONG).show();
            } else {
                // A fresh task is created on every click because an AsyncTask instance can be
                // executed only once.
                new UpdateProfileTask().execute();
            }

            break;
        case R.id.layoutBack:
            finish();
        }

    }

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * AsyncTask makes the background write visible to onPostExecute.
     */
    private JSONObject response;

    ApiClient  apiClient;
    /**
     * Names the integer in the reply whose value 1 means the update succeeded.
     */
    private static String     resultKey = "result";
    /**
     * The constructor runs on the UI thread inside onClick, so the progress dialog is already
     * showing when execute is called.
     */
    final class UpdateProfileTask extends AsyncTask<Object, Object, Object> {
        public UpdateProfileTask() {
            // The dialog lives in an activity field, and onPostExecute dismisses whichever dialog
            // that field holds at that moment.
            progressDialog = new ProgressDialog(EditProfileActivity.this);
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            apiClient = new ApiClient();
            // Preferences file "session" opened with mode 0 (private); the id falls back to an
            // empty string when no "isID" entry is stored.
            String id = getSharedPreferences("session", 0).getString("isID", "");
            String privacy = privacyValue;
            String gender = genderValue;
            String day = dayValue;
            String month = monthValue;
            String year = yearValue;
            String fullName = fullNameValue;
            String website = websiteValue;
            String phone = mobileValue;
            String address = addressValue;
            String job = jobValue;
            String icq = icqValue;
            String aim = aimValue;
            String msn = msnValue;
            String yahoo = yahooValue;
            String secret = secretValue;
            String shortDetails = aboutValue;
            // id and privacy are sent as plain keys, while every other value is sent under a
            // CsUser[...] key.
            ArrayList arraylist = new ArrayList();
            arraylist.add(new BasicNameValuePair("id", id));
            arraylist.add(new BasicNameValuePair("privacy", privacy));
            arraylist.add(new BasicNameValuePair("CsUser[gender]", gender));
            arraylist.add(new BasicNameValuePair("CsUser[day]", day));
            arraylist.add(new BasicNameValuePair("CsUser[month]", month));
            arraylist.add(new BasicNameValuePair("CsUser[year]", year));
            arraylist.add(new BasicNameValuePair("CsUser[fullname]", fullName));
            arraylist.add(new BasicNameValuePair("CsUser[web_url]", website));
            arraylist.add(new BasicNameValuePair("CsUser[mobile]", phone));
            arraylist.add(new BasicNameValuePair("CsUser[address]", address));
            arraylist.add(new BasicNameValuePair("CsUser[job]", job));
            arraylist.add(new BasicNameValuePair("CsUser[icq]", icq));
            arraylist.add(new BasicNameValuePair("CsUser[aim]", aim));
            arraylist.add(new BasicNameValuePair("CsUser[msn]", msn));
            arraylist.add(new BasicNameValuePair("CsUser[yahoo]", yahoo));
            arraylist.add(new BasicNameValuePair("CsUser[secret]", secret));
            arraylist.add(new BasicNameValuePair("CsUser[short_details]", shortDetails));

            // Writes each outgoing value to the log, between two separator lines.
            Log.e("ALEX", "----------------------");

            Log.i("ALEX", "id : " + id);
            Log.i("ALEX", "privacy : " + privacy);
            Log.i("ALEX", "gender : " + gender);
            Log.i("ALEX", "day : " + day);
            Log.i("ALEX", "month : " + month);
            Log.i("ALEX", "year : " + year);
            Log.i("ALEX", "fullname : " + fullName);
            Log.i("ALEX", "website : " + website);
            Log.i("ALEX", "phone : " + phone);
            Log.i("ALEX", "address : " + address);
            Log.i("ALEX", "job : " + job);
            Log.i("ALEX", "icq : " + icq);
            Log.i("ALEX", "aim : " + aim);
            Log.i("ALEX", "msn : " + msn);
            Log.i("ALEX", "yahoo : " + yahoo);
            Log.i("ALEX", "short_details : " + shortDetails);

            Log.e("ALEX", "----------------------");

            // The endpoint string comes from ApiClient.decodeString, built from two entries of its
            // encodedBytes table and a mask. The reply from postJson is kept in response, and a
            // null reply is reported as a failure in onPostExecute.
            response = ApiRequest.postJson(ApiClient.decodeString(ApiClient.encodedBytes[22], ApiClient.encodedBytes[4], ApiClient.decodeMask | 0x224), arraylist);
            // The return value is ignored; onPostExecute learns the outcome only through the
            // response field.
            return null;
        }

        @Override
        protected final void onPostExecute(Object object) {
            super.onPostExecute((Void) object);
            // The dialog is closed before any toast appears, whatever the outcome.
            progressDialog.dismiss();

            // A null reply shows the same failure message as a reply whose result is not 1.
            if (response == null) {
                Toast.makeText(EditProfileActivity.this, "Cập nhật thông tin thất bại", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // getInt throws JSONException if "result" is missing or not numeric. In that
                    // case the error is only logged and no toast is shown.
                    if (response.getInt(resultKey) == 1) {
                        Toast.makeText(EditProfileActivity.this, "Cập nhật thông tin thành công", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EditProfileActivity.this, "Cập nhật thông tin thất bại", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("ALEX", "ERROR : " + e.getMessage());
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tracker is inherited from BaseActivity; each resume reports this screen with the device
        // model appended, and reporting is skipped when no tracker exists.
        if (tracker != null && Build.MODEL != null) {
            tracker.sendView("CleverStore/Version 2.0/Chinh sua Profile/" + Build.MODEL);
        }
    }

}
