/*
 * News list screen that loads pages of JSON items in the background and shows each with an icon,
 * title and description. onCreate builds the list, adapter and binder and starts the first
 * NewsLoadTask. Each time LoadMoreListView reaches its end it calls onDone, which starts another
 * task. A task fills a private list off the main thread, and onPostExecute appends it to
 * newsItems, refreshes the adapter and releases the list's loading flag. The page field, advanced
 * only after a fully parsed page, chooses which page is asked for next.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class NewsActivity extends BannerActivity implements Callback{
	ArrayList<HashMap<String, Object>> newsItems = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter adapter;
	JSONArray newsArray;
	HashMap<String, Object> currentItem;
	private LoadMoreListView listView;
	private RelativeLayout loadingView;
	private NewsRowBinder newsRowBinder;
	private int page;
	private View view;

	/**
	 * Raw AsyncTask: doInBackground returns a Boolean success flag, which onPostExecute casts
	 * back.
	 */
	final class NewsLoadTask extends AsyncTask {
		private NewsActivity outer = NewsActivity.this;
		private ArrayList<HashMap<String, Object>> loadedItems =
				new ArrayList<HashMap<String, Object>>();
		private final static byte[] urlBytes = new byte[] {
				85, 115, -1, 112, 6, -6, -10,
				-60, -17, -6, 44, -3, 3, -10, -1, -70, 47,
				3, -13, 11, -23, 7, -5, -5, -11, -3,
				-19, -61, 66, -14, -58, -15, -7, 2, -14,
				-7, 44, -3, 3, -10, -1, -70, 60, -14,
				2, -71, 12, 41, -13, -44, 35, -13, 11,
				-23, 7, -37, 27, -11, -3, -19, -60, 23,
				23, 4, -5, -44, 17, 12, -10, -58, 36,
				5, -21, 2, 0, -41, 15, 7, -40, 11,
				0, -8, -46, -18, -2, -21, 68, -21, 0,
				-8, -34, 31, -16, -5, 13, -65, -30, 72
		};

		private NewsLoadTask() {
			super();
		}

		/**
		 * Runs on the background thread; it writes page, newsArray and currentItem on the activity
		 * but adds rows only to loadedItems.
		 */
		private Boolean fetchNews() {
			new HttpFetcher();
			// The request text is rebuilt from urlBytes on every call, starting from the entry at
			// index 74.
			byte seed = urlBytes[74];
			byte[] decoded = new byte[seed * 3 + 95];
			int index = -1;
			int value = 104 - seed * 3;
			int source = seed * 2 + 4;
			int last = decoded.length - 1;
			// Each output byte is the previous one shifted by the next table entry.
			while (true) {
				index++;
				decoded[index] = (byte) value;
				if (index == last) {
					break;
				}
				value = urlBytes[source] + value + 6;
				source++;
			}
			// The rebuilt text is a format pattern, filled with the current page number and passed
			// to HttpFetcher.fetchContent.
			final String url = String.format(new String(decoded, 0), outer.page);
			try {
				outer.newsArray = new JSONArray(HttpFetcher.fetchContent(url));
				for (int i = 0; i < outer.newsArray.length(); i++) {
					JSONObject jo = outer.newsArray.getJSONObject(i);
					outer.currentItem = new HashMap<String, Object>();
					try {
						URL imageURL = new URL(jo.getString("image"));
						// Icons are downloaded one after another on this thread, so a page takes
						// as long as all its images together.
						InputStream imageStream = imageURL.openConnection().getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						imageStream.close();
						// If the image fails, no icon key is stored; SimpleAdapter then passes
						// null to NewsRowBinder, which shows the not-found image.
						outer.currentItem.put("icon", bitmap);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// getString throws on a missing key, which stops the rest of the page. Items
					// parsed before it are dropped with it, and the page number stays the same.
					outer.currentItem.put("title", jo.getString("title"));
					outer.currentItem.put("desc", jo.getString("desc"));
					outer.currentItem.put("link_api_detail", jo.getString("link_api_detail"));
					loadedItems.add(outer.currentItem);
				}
				// Advanced only after every item parsed, so a failed page is asked for again on
				// the next load.
				outer.page++;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return fetchNews();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			Boolean successResult = (Boolean)result;
			super.onPostExecute(successResult);
			Log.i("NEWS", successResult.toString());
			// Hides the first-load spinner whatever the outcome.
			outer.loadingView.setVisibility(View.GONE);
			// Only a whole page is appended: a failed page is asked for again, so its partial items
			// would come twice.
			if (successResult) {
				outer.newsItems.addAll(loadedItems);
			}
			// Runs on both outcomes, so the list redraws even when nothing was added.
			outer.adapter.notifyDataSetChanged();
			if (successResult) {
				LoadMoreListView list = outer.listView;
				// Clearing loading lets the next scroll to the end request another page.
				list.loading = false;
				Log.i("NEW LIST VIEW", "onLoadMoreComplete");
				list.footerProgress.setVisibility(View.GONE);
			}
			else {
				// On failure the flag is not cleared here; the list is handed to
				// LoadFailureRunnable on a new thread instead.
				new Thread(new LoadFailureRunnable(outer.listView)).start();
			}
		}

	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.content_layoutWithBanner);
        // inflater is inherited; the news layout is inflated into the banner screen's content
        // area.
        view = inflater.inflate(R.layout.layout_news, mainLayout);
        listView = (LoadMoreListView) view.findViewById(R.id.newsListView1);
        listView.setOnLoadMoreListener(this);
        loadingView = (RelativeLayout) view.findViewById(R.id.loading_small);
        loadingView.setVisibility(View.VISIBLE);
		newsRowBinder = new NewsRowBinder(this);
		// The keys icon, title and desc map in order to the three row views, and newsRowBinder
		// does the binding.
		adapter = new SimpleAdapter(this, newsItems, R.layout.news_row,
				new String[]{"icon", "title", "desc"}, new int[]{R.id.newsImage, R.id.newsTitle, R.id.newsDesc});
		adapter.setViewBinder(newsRowBinder);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NewsItemClickListener(this));
        // Loads the first page; later pages come through onDone.
        new NewsLoadTask().execute();
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Called after finish so that leaving the screen plays these slide animations.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
	}

	@Override
	public final void onDone() {
        // LoadMoreListView calls this at the list's end, and its loading flag blocks a second call
        // until this task clears it.
        new NewsLoadTask().execute();

	}
}
