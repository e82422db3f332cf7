/*
 * Settings menu screen with six tappable rows, all handled by one click listener that switches on
 * the view id. The back and profile rows close the screen. The other four rows open the
 * edit-profile, password, email and avatar screens, each followed by the same stack-pop and
 * slide-out transition.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import vn.ca.cstore.client.R;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLayout;
	private RelativeLayout profileLayout;
	private RelativeLayout changeInfoLayout;
	private RelativeLayout changePasswordLayout;
	private RelativeLayout changeMailLayout;
	private RelativeLayout changeAvatarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_menu_setting);

		this.backLayout = ((LinearLayout) findViewById(R.id.layoutBack));
		this.profileLayout = ((RelativeLayout) findViewById(R.id.layout_person));
		this.changeInfoLayout = ((RelativeLayout) findViewById(R.id.layout_change_information));
		this.changePasswordLayout = ((RelativeLayout) findViewById(R.id.layout_change_password));
		this.changeMailLayout = ((RelativeLayout) findViewById(R.id.layout_change_mail));
		this.changeAvatarLayout = ((RelativeLayout) findViewById(R.id.layout_change_avatar));

		this.backLayout.setOnClickListener(this);
		this.profileLayout.setOnClickListener(this);
		this.changeInfoLayout.setOnClickListener(this);
		this.changePasswordLayout.setOnClickListener(this);
		this.changeMailLayout.setOnClickListener(this);
		this.changeAvatarLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case ends with the same animation pair, so a new row needs its own listener in
		// onCreate and its own case here.
		switch (v.getId()) {
		case R.id.layoutBack:
			finish();
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;

		// The profile row behaves exactly like the back row and just closes this screen.
		case R.id.layout_person:
			finish();
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);

			break;
		case R.id.layout_change_information:
			Intent editIntent = new Intent(this, EditProfileActivity.class);
			startActivity(editIntent);
			// overridePendingTransition is called right after startActivity, so the animation
			// applies to opening the new screen while this one stays on the stack.
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		case R.id.layout_change_password:
			Intent passwordIntent = new Intent(this, ChangePasswordActivity.class);
			startActivity(passwordIntent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		case R.id.layout_change_mail:
			Intent mailIntent = new Intent(this, ChangeEmailActivity.class);
			startActivity(mailIntent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		case R.id.layout_change_avatar:
			Intent avatarIntent = new Intent(this, AvatarActivity.class);
			startActivity(avatarIntent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same animation pair as the back row.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
	}

}
