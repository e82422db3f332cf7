package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vn.ca.cstore.client.R;

/**
 * The menu's terms (int extra "page" 1) and privacy policy (page 2) as plain text. Back and the
 * title row close it with the menu's exit animation.
 */
public class PolicyActivity extends Activity implements View.OnClickListener {

	static final String TERMS_TITLE = "Terms of use";
	static final String TERMS_TEXT = "By using CStore you agree to these terms.\n\n"
			+ "1. The apps in the store belong to their providers, who are responsible for them.\n"
			+ "2. Free apps may be downloaded and installed on your own devices. Paid apps are "
			+ "used only after their payment has been confirmed.\n"
			+ "3. Coins bought or received in the store can be spent only in the store and are "
			+ "not refunded.\n"
			+ "4. Do not post comments that are unlawful, offensive or that advertise.\n"
			+ "5. We may change the store and these terms; the new terms apply from their "
			+ "publication.";
	static final String POLICY_TITLE = "Privacy policy";
	static final String POLICY_TEXT = "CStore collects only what the store needs to work.\n\n"
			+ "1. Your account: username, e-mail and, if you choose one, your avatar.\n"
			+ "2. Your device: a device identifier and its model, used for downloads, updates "
			+ "and statistics.\n"
			+ "3. Your apps: the apps installed from the store, to offer their updates.\n"
			+ "4. We do not sell your data and share it only with the payment services of "
			+ "purchases that you make.\n"
			+ "5. Logging out removes your account data from this device.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_policy);
		boolean policy = getIntent().getIntExtra("page", 1) == 2;
		((TextView) findViewById(R.id.tvPolicyTitle)).setText(policy ? POLICY_TITLE : TERMS_TITLE);
		((TextView) findViewById(R.id.tvPolicyText)).setText(policy ? POLICY_TEXT : TERMS_TEXT);
		findViewById(R.id.layoutBack).setOnClickListener(this);
	}

	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
	}
}
