/*
 * Runs an app search against a remote service and shows the hits in a list. onCreate first checks
 * for any connected network; with a keyword from the intent it starts SearchTask. The task shows a
 * spinner and posts a request built from a decoded URL prefix and the encoded keyword. It parses
 * the XML reply into AppItem objects off the main thread, then shows the list, an empty notice or
 * an error with retry. The results field is shared between the task's background and main-thread
 * steps: null marks a failed request, and an empty list means no hits.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.ca.cstore.client.R;

/**
 * Search screen. With a KEY_WORD extra it runs SearchTask at once for that keyword; without one it
 * only wires the search input and the cancel button.
 */
public class SearchActivity2 extends BaseActivity implements
		View.OnClickListener {

	private List<AppItem> results;
	private ResultAdapter resultAdapter;
	private Bundle extras;
	/**
	 * Set only from the KEY_WORD intent extra, and null when the screen was opened without one.
	 */
	String keyword;// store the keyword

	// UI elements:
	TextView titleText;
	EditText searchInput;
	private ImageButton cancelButton;
	FrameLayout searchFrame;
	private TextView resultText;
	private ListView resultList;

	RelativeLayout errorLayout, noNetworkLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout noResultLayout;
	private LinearLayout backLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_search_new);

		noNetworkLayout = (RelativeLayout) findViewById(R.id.layout_no_net_work);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_small);
		errorLayout = (RelativeLayout) findViewById(R.id.layout_error_report);
		noResultLayout = (RelativeLayout) findViewById(R.id.layoutNoResult);

		titleText = (TextView) findViewById(R.id.tvSearchTitle);
		searchInput = (EditText) findViewById(R.id.etSearch);
		cancelButton = (ImageButton) findViewById(R.id.ibCancelSearch);
		searchFrame = (FrameLayout) findViewById(R.id.frameSearch);
		resultText = (TextView) findViewById(R.id.tvResult);
		resultList = (ListView) findViewById(R.id.lvSearch);
		backLayout = (LinearLayout) findViewById(R.id.layoutBack);

		backLayout.setOnClickListener(this);

		extras = getIntent().getExtras();
		if (extras != null) {
			keyword = extras.getString("KEY_WORD");
			Log.i("DEVLOG", "Key word search get : " + keyword);
		}

		// Without a connection nothing is searched and no search listeners are wired; only the
		// retry button on the no-network layout is set up.
		if (isNetworkAvailable(this)) {
			if (keyword != null) {
				new SearchTask().execute();
			}else{
				// With no keyword the search input and cancel button are live at once; with one,
				// they are wired only after the task finishes.
				searchInput.setOnEditorActionListener(new SearchEditorListener(this));
				cancelButton.setOnClickListener(new CancelSearchListener(this));
			}

		} else {
			noNetworkLayout.setVisibility(View.VISIBLE);
			
			Button retryButton = (Button) noNetworkLayout
					.findViewById(R.id.retry_button);
			retryButton.setOnClickListener(new NoNetworkRetryListener(this));
		}

	}

	// Shows the search title and hides the search input frame
	static void showSearchTitle(SearchActivity2 activity) {
		activity.titleText.setVisibility(View.VISIBLE);
		activity.searchFrame.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends a screen view tagged with the device model when a tracker is present.
		if (tracker != null && Build.MODEL != null) {
			tracker.sendView("CleverStore/Version 2.0/Tim kiem/" + Build.MODEL);
		}
	}

	final class SearchTask extends AsyncTask<Void, Void, Void> {
		SearchActivity2 activity = SearchActivity2.this;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			Log.i("DEVLOG", "----------- SEARCH -----------");
			Log.i("DEVLOG", "----------- onPreExecute() -----------");
			// The spinner is shown and any earlier no-result notice is hidden before the request
			// starts.
			loadingLayout.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected final Void doInBackground(final Void... args) {
			Log.i("DEVLOG", "---------------- doInBackground ----------------");
			List<AppItem> resultList = null;

			Log.e("DEVLOG", "Encode keyword : " + encodeKeyword(keyword));

			String keywordEncode = encodeKeyword(keyword);

			resultList = new ArrayList<AppItem>();
			Document dom = null;

			String httpUrl = null;
			String httpResponse = null;

			// The same byte is passed as all three keys of decodeString, which yields the fixed
			// URL prefix. The encoded keyword and fixed paging parameters (first page, 20 items
			// per page) are appended after it.
			byte key = encodedBytes[11];
			httpUrl = decodeString(key, key, key)
					+ keywordEncode
					+ "&periodType=-1&id=&priceOption=0&itemsPerPage=20&pageIndex=0";

			XmlHttpParser parser = new XmlHttpParser();

			// A null response or a reply that does not parse ends the task with results set to
			// null, which onPostExecute shows as an error.
			httpResponse = parser.postRequest(httpUrl);
			if (httpResponse == null) {
				results = null;
				return null;
			} else {
				dom = parser.parseXml(httpResponse);
			}

			if (dom == null) {
				results = null;
				return null;
			}

			// Get all apps
			NodeList n = dom.getElementsByTagName("app");

			// Only Element nodes named app become results. Attributes are copied under the field
			// names as written, so the app name lands in category and the provider in name.
			for (int i = 0; i < n.getLength(); i++) {
				Node curNode = n.item(i);
				if (curNode instanceof Element) {
					Element app = (Element) curNode;

					AppItem microAppInfo = new AppItem();

					microAppInfo.code = app.getAttribute("id");
					microAppInfo.category = app.getAttribute("name");
					microAppInfo.url = app.getAttribute("icon");
					microAppInfo.imageUrl = app
							.getAttribute("averageRating");
					microAppInfo.description = app
							.getAttribute("downloadCount");
					microAppInfo.price = app.getAttribute("price");
					microAppInfo.name = app.getAttribute("provider");
					resultList.add(microAppInfo);
					Log.i("DEVLOG", "Id : " + resultList.get(i).code);
					Log.i("DEVLOG", "Name : " + resultList.get(i).category);
					Log.i("DEVLOG", "Icon : " + resultList.get(i).url);
					Log.i("DEVLOG",
							"averageRating : " + resultList.get(i).imageUrl);
					Log.i("DEVLOG",
							"downloadCount : "
									+ resultList.get(i).description);
					Log.i("DEVLOG", "price : " + resultList.get(i).price);
					Log.i("DEVLOG", "provider : " + resultList.get(i).name);
					Log.i("DEVLOG", "                                                               ");
					Log.i("DEVLOG", "---------------------------------------------------------------");
				}

			}

			// An empty list here means the reply parsed but held no app elements.
			results = resultList;
			return null;
		}

		@Override
		protected final void onPostExecute(final Void result) {
			super.onPostExecute(result);
			Log.i("DEVLOG", "---------------- onPostExecute ----------------");
			loadingLayout.setVisibility(View.INVISIBLE);
			// Listeners are attached on every outcome, so the search box works after success, an
			// empty result or an error alike.
			searchInput.setOnEditorActionListener(new SearchEditorListener(
					SearchActivity2.this));
			cancelButton.setOnClickListener(new CancelSearchListener(
					SearchActivity2.this));
			if (results == null) {
				errorLayout.setVisibility(View.VISIBLE);
				Button retryButton = (Button) errorLayout
						.findViewById(R.id.btnRetry);
				// Here this is the task, not the activity, so the retry listener receives the
				// SearchTask.
				retryButton.setOnClickListener(new RetryListener(
						this));
			} else {
				if (results.size() == 0) {// there is no result
					noResultLayout.setVisibility(View.VISIBLE);
				}

				else if (results.size() > 0) {
					noResultLayout.setVisibility(View.INVISIBLE);
					resultAdapter = new ResultAdapter(SearchActivity2.this, results);
					resultList.setAdapter(resultAdapter);
					// For 20 hits the summary reads hint 1, a space, 20 and a space, then hint 2,
					// the keyword and hint 3 with no spaces between them.
					resultText.setText(getResources().getString(
							R.string.search_hint_1)
							+ " "
							+ results.size()
							+ " " + getResources().getString(R.string.search_hint_2) + keyword
							+ getResources().getString(R.string.search_hint_3));
				}
				
			} // if-else
		}//--end onPostExecute

	} // --end SearchTask


	public static String encodeKeyword(String str) {
		byte[] data = null;
		try {
			// The UTF-8 bytes go through ByteCodec.encode; if the charset were unsupported, the
			// keyword would become empty.
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return new String(ByteCodec.encode(data));
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is handled, by closing the screen; other ids are ignored.
		switch (v.getId()) {
		case R.id.layoutBack:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true as soon as any reported network is in the CONNECTED state. A missing
	 * connectivity service or a null network list gives false.
	 */
	public static boolean isNetworkAvailable(SearchActivity2 searchActivity) {
		ConnectivityManager cm = (ConnectivityManager) searchActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		
		if (cm == null) {
			return false;
		}

		NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();

		if (infoAvailableNetworks != null) {
			for (int i = 0; i < infoAvailableNetworks.length; i++) {
				if (infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}

	// Decodes a string from encodedBytes: each byte is a delta applied to the previous character
	private static String decodeString(final int lengthKey, final int valueKey,
			final int offsetKey) {
		byte[] source = encodedBytes;
		// lengthKey sets the output length, valueKey the first character and offsetKey where in
		// encodedBytes the deltas start; each scales linearly with its key.
		int value = 104 - valueKey * 3;
		int index = 0;
		int length = 67 - lengthKey * 4;
		int offset = offsetKey * 4 + 4;
		byte[] decoded = new byte[length];
		while (true) {
			decoded[index++] = (byte) value;
			// The check follows the write, so length must be at least 1 and exactly length minus
			// one deltas are read; offset plus that count must stay inside encodedBytes.
			if (index == length) {
				// With a high byte of 0, each char is its stored byte read as 0 to 255, that is,
				// the running value modulo 256.
				return new String(decoded, 0);
			}
			byte delta = source[offset];
			offset++;
			// Each character is the previous one plus the delta plus 3, so a delta of -3 repeats a
			// character and -2 moves one code up.
			value = delta + value + 3;
		}
	}//--end decodeString
	
	/**
	 * Delta table read by decodeString; its byte at index 11 also serves as the key in
	 * doInBackground.
	 */
	private static final byte[] encodedBytes = { 95, 120, -27, -113,
			9, -3, -7, -57, -14, -3, 47, 0, 6, -7, 2, -67, 50, 6,
			-10, 14, -20, 10, -2, -2, -8, 0, -16, -58, 69, -11,
			-55, -12, -4, 5, -11, -4, 47, 0, 6, -7, 2, -67, 63,
			-11, 5, -68, 65, -17, 10, 1, -16, -9, -1, -57, 33, 15,
			-7, 14, -18, 2, -44, 41, -9, 17, -5, -11, 0, -17, 12,
			-57 };


}//--end SearchActivity2
