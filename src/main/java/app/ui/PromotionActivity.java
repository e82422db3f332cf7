/*
 * Shows a page in a WebView with JavaScript enabled, taking its URL from the qclink intent extra.
 * The activity finishes at once when that extra is missing or empty.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import vn.ca.cstore.client.R;

public class PromotionActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);

		ImageView imgCloseButton = (ImageView) findViewById(R.id.myImgCloseButton);
		imgCloseButton.setOnClickListener(new CloseClickListener(this));
		// Any exception while loading is swallowed, leaving the screen open as it stands.
		try {
			// get url promotion from intent
			String urlPromotion = getIntent().getStringExtra("qclink");
			if (!TextUtils.isEmpty(urlPromotion)) {

				webView = (WebView) findViewById(R.id.mywebView);
				webView.getSettings().setJavaScriptEnabled(true);

				// loadUrl
				webView.loadUrl(urlPromotion);
			} else {
				finish();
			}
		} catch (Exception e1) {
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // webView stays null when no URL was given, so back then falls through to the default
	    // handling. Otherwise back steps through the page history first.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
