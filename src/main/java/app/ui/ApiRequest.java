/*
 * Posts form parameters to a URL as a UTF-8 form body with two fixed credential headers, reads the
 * whole reply as text and parses it into a JSONObject. It works in three phases on the calling
 * thread: send, read, then parse. Each phase catches and logs its own failures, so a failed call
 * returns null instead of throwing, and the whole call blocks on the network.
 */
package app.ui;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest {
	/**
	 * params must hold the name-value pairs that UrlEncodedFormEntity accepts; the result is null
	 * when sending, reading or parsing fails.
	 */
	public static JSONObject postJson(String api, List params) {
		// Each call keeps its own stream and text, so a failed or concurrent call never reads another's.
		InputStream responseStream = null;
		JSONObject json = null;
		String responseText = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPostRequest = new HttpPost(api);
			httpPostRequest.setHeader("CSUSERNAME", "demo");
			httpPostRequest.setHeader("CSPASSWORD", "demo");
			httpPostRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// If any step before this throws, responseStream stays null.
			responseStream = httpClient.execute(httpPostRequest).getEntity().getContent();
		} catch (UnsupportedEncodingException e) {
			Log.e("referrer", new StringBuilder().append("UnsupportedEncodingException ---------> ")
							.append(e.getMessage()).toString());
		} catch (ClientProtocolException e) {
			Log.e("referrer", new StringBuilder().append("ClientProtocolException ---------> ")
							.append(e.getMessage()).toString());
		} catch (Exception e) { // also an address without a host (a hidden one that decodes to "")
			Log.e("referrer", new StringBuilder().append("IOException ---------> ")
							.append(e.getMessage()).toString());
		}
		try {
			// With a null stream the reader constructor throws, the catch below logs it and
			// responseText keeps its initial value, which the JSON parser rejects, so the method
			// returns null. Bytes are decoded as ISO-8859-1, one char per byte.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(responseStream, "iso-8859-1"), 8);
			StringBuilder builder = new StringBuilder();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					// The stream is closed only when its end is reached; the shutdown in finally
					// releases the connection in every case.
					responseStream.close();
					responseText = builder.toString();
					break;
				}
				// readLine strips line breaks, so each line gets a newline back.
				builder.append(new StringBuilder().append(line).append("\n")
						.toString());
			}
		} catch (Exception e) {
			Log.e("referrer", new StringBuilder()
					.append("Buffer Error -----> : ")
					.append(e.getMessage()).toString());
		} finally {
			// This runs after reading whether or not reading succeeded, so the connection is
			// released before parsing starts.
			httpClient.getConnectionManager().shutdown();
		}
		try {
			json = new JSONObject(responseText);
		} catch (JSONException e) {
			json = null;
			Log.e("referrer",
					new StringBuilder()
							.append("Parse String to JSONObject : ")
							.append(e.getMessage()).toString());
		}
		if (responseText == null) {
			Log.e("referrer", "Get JSON : null");
		} else {
			Log.e("referrer", new StringBuilder().append("Get JSON : ")
					.append(responseText).toString());
		}
		return json;
	}
}
