/*
 * Returns from the banner screen to MainActivity when the logo is tapped, then closes the banner
 * screen.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.ca.cstore.client.activity.MainActivity;

final class LogoClickListener implements View.OnClickListener
{
	private BannerActivity activity;

	LogoClickListener(BannerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// Clear other activities and bring MainActivity on top
		Intent listIntent = new Intent(activity.getApplicationContext(), MainActivity.class);
		// CLEAR_TOP finishes activities above an existing MainActivity rather than stacking
		// another; NO_ANIMATION skips the transition.
		listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(listIntent);
		activity.finish();
	}
}
