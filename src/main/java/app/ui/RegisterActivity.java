/*
 * Registration screen that collects full name, email and password, checks them locally, then sends
 * them to the server on a background task. A tap on the register control trims the inputs and
 * stores the name, the email and the MD5 hex of the password in fields. It then rejects, in this
 * order, an email already in the local database, mismatched passwords or a malformed email. Only
 * when all three checks pass does RegisterTask run: it reads those fields, posts them, and keeps
 * the JSON reply in a shared field. Its UI-thread completion step turns the reply into a toast
 * and, on success, a local record and closing the screen.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in RegisterTask.onPreExecute and dismissed in onPostExecute; stays null until the
     * first registration attempt.
     */
    private ProgressDialog progressDialog;
    private EditText fullNameField;
    private EditText passwordField;
    private EditText rePasswordField;
    private EditText emailField;
    private LinearLayout registerButton;
    private ImageView cancelButton;
    
    /**
     * Set from the form on each register tap before the task starts; RegisterTask reads these
     * fields rather than the views.
     */
    private String fullName;
    private String passwordHash;
    private String email;
    
    
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * null is treated as a failed registration.
     */
    private JSONObject response;
    
    /** Tên khóa chứa kết quả đăng ký */
    private static String RESULT_KEY = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_register_account);
        
        fullNameField = (EditText) findViewById(R.id.etFullName);
        passwordField = (EditText) findViewById(R.id.etPassword);
        rePasswordField = (EditText) findViewById(R.id.etRePassword);
        emailField = (EditText) findViewById(R.id.etEmail);
        registerButton = (LinearLayout) findViewById(R.id.buttonRegister);
        cancelButton = (ImageView) findViewById(R.id.cancelRegister);
        
        cancelButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.buttonRegister :
                    fullName = fullNameField.getText().toString().trim();
                    email = emailField.getText().toString().trim();
                    // The hash is taken before any check, so it holds the trimmed password even
                    // when the checks below reject the input.
                    passwordHash = hashMd5(passwordField.getText().toString().trim());
                    
                    AppDatabaseHelper dbHelper = new AppDatabaseHelper(this);
                    // The duplicate-email check comes first, so a known email is refused even if
                    // the passwords differ or the address is malformed.
                    if (dbHelper.hasUserWithEmail(email)) {
                        Toast.makeText(this, "Email này đã được đăng kí", Toast.LENGTH_LONG).show();
                    } else {
                        if (!(passwordField.getText().toString().trim().equals(rePasswordField.getText().toString().trim()))) {
                        	Toast.makeText(this, getResources().getString(R.string.retype_password), Toast.LENGTH_LONG).show();
                        } else {
                        	if(isValidEmail(email)) {
                        		new RegisterTask().execute();
                        	} else {
                        		Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                        	}
                        }
                    }
                break;
                
            case R.id.cancelRegister :
                    // Closes without sending anything, with the same slide animation used for the
                    // back key.
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Kiểm tra định dạng email
     */
    private static boolean isValidEmail(String email) {
        return Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+").matcher(email).matches();
    }
    
    /**
     * Băm mã MD5
     *  
     * @param password Mật khẩu
     * 
     * @return Mật khẩu đã băm 
     */
    private static String hashMd5(String password){
        String hashedPass = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(password.getBytes(), 0, password.length());
            // Signum 1 reads the digest as a positive number. toString(16) gives lowercase hex
            // without leading zeros, so the result can be shorter than 32 characters.
            hashedPass = new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // After this exception the method returns the empty string it started with.
            e.printStackTrace();
        }
        return hashedPass;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
    }
    
    /**
     * Task đăng ký tài khoản
     */
    final class RegisterTask extends AsyncTask<Void, Void, Void> {
    	
    	/**
    	 * Alias of the outer activity, whose fields carry the inputs and receive the reply.
    	 */
    	private RegisterActivity activity = RegisterActivity.this;
    	
    	@Override
		protected final void onPreExecute() {
    		super.onPreExecute();
    	    progressDialog = new ProgressDialog(activity);
    	    progressDialog.show();	
		}
    	
		@Override
        protected final Void doInBackground(Void... arg0) {
            new ApiClient();
            String fullName = activity.fullName;
            String email = activity.email;
            String passwordHash = activity.passwordHash;
            // Also stores the built URL in ApiClient.registerUrl. Only the name is URL-encoded;
            // the hash and the email are appended unchanged.
            String url = ApiClient.registerUrl = ApiClient.registerBaseUrl + URLEncoder.encode(fullName) + ApiClient.passParam
                    + passwordHash + ApiClient.emailParam + email;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The same three values are also sent in the POST body under the keys user, email and
            // pass.
            nameValuePairs.add(new BasicNameValuePair("user", fullName));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("pass", passwordHash));
            response = ApiRequest.postJson(url, nameValuePairs);
            return null;
        }
		
		@Override
		protected final void onPostExecute(Void v) {
			super.onPostExecute(v);
			 // The dialog is dismissed before the reply is examined, so every outcome closes it,
			 // including a null reply or an exception below.
			 progressDialog.dismiss();
			if (response == null) {
				Toast.makeText(activity, getResources().getString(R.string.register_fail),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					// A result of 1 means success, 0 a plain failure, and any other value shows
					// the error message.
					if (response.getInt(RESULT_KEY) == 1) { // Đăng ký OK
						Toast.makeText(activity, getResources().getString(R.string.register_success),
								Toast.LENGTH_LONG).show();
						// Remembered locally, so registering this email again is refused before any request.
						new AppDatabaseHelper(activity).saveUser(fullName, passwordHash, email);
						activity.finish();
					} else if (response.getInt(RESULT_KEY) == 0) {
						Toast.makeText(activity, getResources().getString(R.string.register_fail),
								Toast.LENGTH_LONG).show();
					} else { // Lỗi đăng ký
						Toast.makeText(activity, getResources().getString(R.string.register_error),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A missing or non-integer result key ends up here and is only logged, so the
					// user sees no toast.
					Log.e("AppLog", "ERROR : " + e.getMessage());
				}
			}
		}
		
    }
    
    

    @Override
    protected void onResume() {

    	super.onResume();
    	// Send screen view
        if (tracker != null) {
            if(Build.MODEL != null) {
            	// A screen view is sent only when both the tracker and the device model are
            	// non-null.
            	tracker.sendView("CleverStore/Version 2.0/Dang ky/" + Build.MODEL);
            }
        }
    
    }
    
    
}
