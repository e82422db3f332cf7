/*
 * Contact form screen that checks the entered email and message, signs the fields with an MD5
 * digest of a timestamp and the sender details, and hands them to a SubmitTask. The task reports
 * back through the SubmitListener methods: showProgress swaps the submit button for a spinner, and
 * onSubmitResult shows the outcome and restores the button.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ca.cstore.client.activity.MainActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.ca.cstore.client.R;

public class ContactActivity extends Activity implements SubmitListener {
    private EditText nameField, phoneField, emailField, contentField;
    private ImageView submitButton;
    private ProgressBar progressBar;
    private SubmitTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact);
        nameField = (EditText) findViewById(R.id.contact_name);
        phoneField = (EditText) findViewById(R.id.contact_phone);
        emailField = (EditText) findViewById(R.id.contact_email);
        contentField = (EditText) findViewById(R.id.contact_text);
        submitButton = (ImageView) findViewById(R.id.bt_submit_contact);
        progressBar = (ProgressBar) findViewById(R.id.pb_submit_contact);
        // The form starts with the submit button shown and the spinner hidden; showProgress and
        // onSubmitResult swap these two views later.
        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the activity is finished and a slide transition is
        // applied in place of the default one.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
    }

    /**
     * Takes a View so it fits the click-handler signature, and reuses onBackPressed so the same
     * transition runs.
     */
    public void btBack(View view) {
        onBackPressed();
    }

    public void send(View view) {
        String name = nameField.getText().toString();
        String phone = phoneField.getText().toString();
        String email = emailField.getText().toString();
        String content = contentField.getText().toString();

        if (name == null)
            name = "";
        if (phone == null)
            phone = "";

        Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
        // Name and phone may be empty, but a bad email or empty content stops the send with a
        // toast.
        if (email == null || !emailPattern.matcher(email).matches() || TextUtils.isEmpty(content)) {
            Toast.makeText(ContactActivity.this, R.string.contact_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is md5(md5(timestamp + salt) + email + phone + name); the same timestamp
        // is sent as req, so the signature matches only that request's values.
        String sig = MainActivity.md5(MainActivity.md5(timestamp + "YOUR_SIGNATURE_SALT") + email + phone + name);

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>(6);
        data.add(new BasicNameValuePair("email", email));
        data.add(new BasicNameValuePair("phone", phone));
        data.add(new BasicNameValuePair("fullname", name));
        data.add(new BasicNameValuePair("content", content));
        data.add(new BasicNameValuePair("req", timestamp));
        data.add(new BasicNameValuePair("sig", sig));

        // This activity, which implements SubmitListener, is handed to a new task on every send.
        task = new SubmitTask(ContactActivity.this, data);
        byte key = encodedBytes[11];
        task.execute(decodeString(key, key, key));
        Log.i("Contact", "POST");
    }

    @Override
    public final void showProgress() {
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSubmitResult(String result) {
        Log.i("Contact", "result: " + result);

        // Only a body that is exactly "1" after trimming counts as sent; the button and spinner
        // are reset in both branches, even after finish.
        if (result.trim().equals("1")) {
            Toast.makeText(ContactActivity.this, R.string.contact_sent, Toast.LENGTH_SHORT).show();
            finish();
        } else
            Toast.makeText(ContactActivity.this, "L\u1ed7i k\u1ebft n\u1ed1i!", Toast.LENGTH_SHORT).show();

        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private static final byte[] encodedBytes = {54, -58, -73, 44, -9, 3, 7, 57, 14, 3, -47, 0, -6, 7, -2, 67, -50, -6, 10, -14, 20, -10, 2, 2, 8, 0, 16, 58, -69, 11, 55, 12, 4, -5, 11, 4, -47, 0, -6, 7, -2, 67, -63, 11, -5, 68, -15, -44, 10, 41, -38, 10, -14, 20, -10, 34, -30, 8, 0, 16, 57, -33, -31, 8, 4, 0, 1};

    // Rebuilds an obfuscated string from the deltas stored in encodedBytes.
    private static String decodeString(int key, int key2, int key3) {
        int bytes_index = 4 - 2 * key2;
        int curr = -key * 2 + 104;

        byte[] bytes = encodedBytes;
        byte result[] = new byte[64 + key3 * 3];
        for (int i = 0, n = result.length - 1; ; curr = curr + (-bytes[bytes_index] + 3), bytes_index++) {
            result[i] = (byte) curr;
            if (i == n)
                break;
            i++;
        }

        return new String(result, 0);
    }
}
