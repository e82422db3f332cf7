/*
 * Shows the category menu layout and closes it from either the back row or the system back key,
 * and both play the same pop-and-slide-out transition.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import vn.ca.cstore.client.R;

public class MenuCategoryActivity extends Activity implements View.OnClickListener {
    private LinearLayout backButton;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_category);
        backButton = (LinearLayout)findViewById(R.id.layoutBack);
        backButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        // The transition is set right after finish so the closing uses these animations instead of
        // the default ones.
        finish();
        overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
    }
}
