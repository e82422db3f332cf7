/*
 * Game category screen that starts a background task on creation. The task builds the feed address
 * from a byte table, downloads and parses an XML list of category elements into GameType objects,
 * and shows them in a list. When nothing usable comes back, it shows an error panel with a retry
 * button instead. The parsed list is kept in a static field that the background thread writes and
 * onPostExecute reads. The same task is also the click listener for the header, which closes the
 * screen with a slide animation.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.ca.cstore.client.R;

public class GameCategoryActivity extends BaseTrackingActivity {

	private TextView categoryTitle;
	private LinearLayout categoryLayout;
	private ListView categoryList;

	private GameTypeAdapter categoryAdapter;
	/**
	 * Static, so the list outlives a single activity instance; it holds null after a failed
	 * download or parse.
	 */
	public static List<GameType> categories = new ArrayList<GameType>();

	private RelativeLayout loadingView;
	RelativeLayout errorView;

	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/**************************** Parse Game Type ******************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	static ArrayList parseGameTypes(String url) {
		// Returns null rather than an empty list when the fetch or the XML parse fails, while an
		// empty list means the document had no category elements.
		ArrayList<GameType> gameTypes = new ArrayList<GameType>();
		XmlRequests xmlRequest = new XmlRequests();
		String xmlResult = null;
		xmlResult = xmlRequest.fetchString(url);
		if (xmlResult == null) {
			gameTypes = null;
			return gameTypes;
		}
		Document doc = xmlRequest.parseXml(xmlResult);
		// don't forget about this check
		if (doc == null) {
			gameTypes = null;
			return gameTypes;
		}

		NodeList nodes = doc.getElementsByTagName("category");
		// looping through all <category> nodes <category>
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// getElementsByTagName yields only elements, so this test passes for every node and
			// the list size stays equal to i before each add, which the gameTypes.get(i) logging
			// below relies on.
			if (node instanceof Element) {
				// convert to element
				Element childElement = (Element) node;

				GameType item = new GameType();

				// Under the DOM API a missing attribute comes back as an empty string, so every
				// field is non-null text, flags and counts included.
				item.id = childElement.getAttribute("id");
				item.name = childElement.getAttribute("name");
				item.hasChildren = childElement.getAttribute("hasChildren");
				item.appNumber = childElement.getAttribute("appNumber");
				item.des = childElement.getAttribute("des");
				item.icon = childElement.getAttribute("icon");
				item.isHot = childElement.getAttribute("isHot");

				gameTypes.add(item);
				Log.i("DEVLOG", "Game Type Id : " + gameTypes.get(i).id);
				Log.i("DEVLOG", "Game Type Name : " + gameTypes.get(i).name);
				Log.i("DEVLOG", "Game Type hasChildren : " + gameTypes.get(i).hasChildren);
				Log.i("DEVLOG", "Game Type appNumber : " + gameTypes.get(i).appNumber);
				Log.i("DEVLOG", "Game Type des : " + gameTypes.get(i).des);
				Log.i("DEVLOG", "Game Type icon : " + gameTypes.get(i).icon);
				Log.i("DEVLOG", "Game Type isHot : " + gameTypes.get(i).isHot);
				Log.i("DEVLOG", "---------------------------------------------------------------");

			}
		}
		return gameTypes;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_category);

		categoryTitle = (TextView) findViewById(R.id.categoryName);
		loadingView = (RelativeLayout) findViewById(R.id.loading_small);
		errorView = (RelativeLayout) findViewById(R.id.layout_error_report);
		categoryLayout = (LinearLayout) findViewById(R.id.layoutCategory);
		// The title is fixed text set in code, not read from a string resource.
		categoryTitle.setText("Trò chơi");
		categoryList = (ListView) findViewById(R.id.lvCategory);

		// The task starts each time onCreate runs, so a recreated activity loads the categories
		// again.
		new CategoryLoadTask().execute();
	}

	/**
	 * AsyncTask to load the game categories
	 * 
	 */
	final class CategoryLoadTask extends AsyncTask<Void, Void, Void> implements View.OnClickListener {
		/**
		 * Byte table read by doInBackground: entry 11 sets the starting offset, the output length
		 * and the first value, and the entries after the offset are step deltas.
		 */
		private static final byte[] obfuscatedBytes = { 99, 18, -69, -59, -9, 3, 7, 57, 14, 3, -47, 0, -6, 7, -2, 67,
				-50, -6, 10, -14, 20, -10, 2, 2, 8, 0, 16, 58, -69, 11, 55, 12, 4, -5, 11, 4, -47, 0, -6, 7, -2, 67,
				-63, 11, -5, 68, -15, -44, 10, 41, -38, 10, -14, 20, -10, 34, -30, 8, 0, 16, 57, -26, -26, -7, 2, 54,
				-44, 3, 0, 52, -52, 57, -27, -16, 18, 41, -39, 8, 42, 12, -1, 11 };
		/** The screen, for ReloadClickListener. */
		final GameCategoryActivity activity = GameCategoryActivity.this;

		@Override
		protected final Void doInBackground(Void... arg0) {
			Log.i("DEVLOG", "---------------- doInBackground ----------------");

			// This one entry fixes the read offset _sp, the output length _r and the starting
			// character value _lc.
			byte _n = GameCategoryActivity.CategoryLoadTask.obfuscatedBytes[11];
			int _sp = 3 - _n * 2;
			int _r = _n * 3 + 79;
			byte[] _b = GameCategoryActivity.CategoryLoadTask.obfuscatedBytes;

			byte[] _lb = new byte[_r];

			int _li = 0;
			int _lc = 104 - _n * 3;
			int _lm = _r - 1;
			// Each pass stores the running value as the next byte and then moves it by minus the
			// next table entry plus 3, so byte k+1 equals byte k minus _b[_sp+k+1] plus 3.
			while (true) {
				_lb[_li] = (byte) _lc;
				// The post-increment compares the index just written with _r-1, so exactly _r
				// bytes are filled and the array is never overrun.
				if (_li++ == _lm)
					break;
				_lc -= _b[++_sp];
				_lc += 3;
			}

			// With a high byte of 0, each byte becomes the character whose code is that byte's
			// unsigned value (0 to 255), which gives the address text.
			String _fp = new String(_lb, 0);

			// Runs on the background thread and leaves null in categories when the download or
			// parse fails.
			categories = parseGameTypes(_fp);

			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("DEVLOG", "---------------- onPostExecute ----------------");
			// The loading view is hidden before the result is checked, so it disappears on both
			// success and failure.
			loadingView.setVisibility(View.INVISIBLE);
			// The header listener is attached only after loading ends, so taps on the header
			// before then do nothing.
			categoryLayout.setOnClickListener(this);
			// A null list and an empty list both show the error panel, and the retry button gets a
			// listener built from this task.
			if (categories == null || categories.size() == 0) {
				errorView.setVisibility(View.VISIBLE);
				((Button) errorView.findViewById(R.id.btnRetry)).setOnClickListener(new ReloadClickListener(this));
			} else {
				categoryAdapter = new GameTypeAdapter(GameCategoryActivity.this, categories);
				categoryList.setAdapter(categoryAdapter);
			}

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			Log.i("DEVLOG", "----------- onPreExecute() -----------");
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onClick(final View v) {
			switch (v.getId()) {
			case R.id.layoutCategory:
				// Uses the same slide animation pair as onBackPressed.
				finish();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Applies the same slide-out animation as a tap on the header.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A screen view is sent only when the inherited tracker exists and the model string is
		// available.
		if ((this.tracker != null) && (Build.MODEL != null)) {
			this.tracker.sendView("CleverStore/Version 2.0/Game/" + Build.MODEL);
		}
	}
}
