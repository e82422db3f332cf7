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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_policy);
		boolean policy = getIntent().getIntExtra("page", 1) == 2;
		((TextView) findViewById(R.id.tvPolicyTitle)).setText(policy ? R.string.policy_title : R.string.terms_title);
		((TextView) findViewById(R.id.tvPolicyText)).setText(policy ? R.string.policy_text : R.string.terms_text);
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
