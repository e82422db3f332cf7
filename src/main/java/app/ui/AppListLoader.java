/*
 * Loads one more page of the app list for CoinReceiveActivity on a worker thread. run builds a
 * request format string from the byte table, fills in the owner's current pageNumber and fetches
 * it through HttpFetcher. It parses the reply as a JSON array and appends entries to the owner's
 * shared apps list. When the page is non-empty it posts the owner's uiUpdater to the UI thread.
 */
package app.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppListLoader implements Runnable {
	/**
	 * Byte table read by run: one entry seeds both the string length and the first value, another
	 * sets the start position, and the following entries are added one by one as running deltas.
	 */
	private static final byte[] encodedData = new byte[]{ 71, -91, -106, 106, 12, 0, -4, -54, -11, 0, 50, 3, 9, -4, 5,
			-64, 53, 9, -7, 17, -17, 13, 1, 1, -5, 3, -13, -55, 72, -8, -52, -9, -1, 8, -8, -1, 50, 3, 9, -4, 5, -64,
			66, -8, 8, -65, 18, 47, -7, -38, 41, -7, 17, -17, 13, -31, 33, -5, 3, -13, -54, 29, 29, 10, 1, -51, 47, 0,
			3, -35, 34, -3, -2, 2, 5, -11, 6, -1, -47, 42, 11, -15, 8, 6, -35, 21, 13, -34, 17, 6, -2, -40, -12, -1,
			-10, 74, -15, 6, -2, -28, 37, -10, 1, 19, -59, -24, 78, -77, 74, -4, -11, 19, -14, 9, 3, -5, -48, -12 };

	private CoinReceiveActivity owner;

	AppListLoader(CoinReceiveActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Set before fetching; the activity's onScroll starts a loader thread only while this flag
		// is false.
		owner.loadingMore = true;
		new HttpFetcher();
		
		byte lengthSeed = encodedData[5];
		byte offsetSeed = encodedData[32];
		// Each loop pass stores value as one byte, then adds the next table entry, so the string
		// is a chain of cumulative sums ending at lastIndex.
		int value = 104 - lengthSeed * 4;
		int dataIndex = offsetSeed + 4;
		int index = -1;
		int length = lengthSeed * 4 + 115;
		byte[] b0Array = new byte[length];
		int lastIndex = length - 1;

		while (true) {
			index++;
			b0Array[index] = (byte) value;
			if (index == lastIndex) {
				// The built bytes become a format pattern with the page number as its single
				// argument; new String(bytes, 0) maps each byte to the char with that unsigned
				// value.
				String s = HttpFetcher.fetchContent(String.format(new String(b0Array, 0),
						owner.pageNumber + ""));
				owner.jsonResponse = s;
				if (s == null) // no answer: keep the list as it is
					return;
				try {
					JSONArray appArray = new JSONArray(owner.jsonResponse);

					for (int i = 0; i < appArray.length(); i++) {
						AppInfo app = new AppInfo();
						new JSONObject();
						JSONObject oneObject = appArray.getJSONObject(i);

						app.id = oneObject.getString("id");
						app.category = oneObject.getString("url_icon");
						app.title = oneObject.getString("name");
						app.description = oneObject.getString("coin");
						app.iconUrl = oneObject.getString("provider");
						app.price = oneObject.getString("rating_avg");
						app.provider = oneObject.getString("package_name");
						// Entries for which AppConfig.hasLaunchIntent returns true for the
						// package_name value are not added.
						if (!AppConfig.hasLaunchIntent(
								owner.getApplicationContext(), app.provider))
							owner.apps.add(app);

					}
					// An empty page posts no UI update.
					if (appArray.length() > 0) {
						owner.runOnUiThread(owner.uiUpdater);
					}
					return;

				} catch (JSONException e) {
					// A malformed entry ends the page, but apps added before the failing index
					// stay in the list.
					e.printStackTrace();
					return;
				}
			}
			dataIndex++;
			value += encodedData[dataIndex];
		}

	}

}
