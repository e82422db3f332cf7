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
	public static JSONObject postJson(String api, List paramList) {
		// Each call keeps its own stream and text, so a failed or concurrent call never reads another's.
		InputStream responseStream = null;
		JSONObject json = null;
		String responseText = "";
		DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
		try {
			HttpPost httpPostRequest = new HttpPost(api);
			httpPostRequest.setHeader("CSUSERNAME", "demo");
			httpPostRequest.setHeader("CSPASSWORD", "demo");
			httpPostRequest.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			responseStream = localDefaultHttpClient.execute(httpPostRequest).getEntity().getContent();
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			Log.e("referrer", new StringBuilder().append("UnsupportedEncodingException ---------> ")
							.append(localUnsupportedEncodingException.getMessage()).toString());
		} catch (ClientProtocolException localClientProtocolException) {
			Log.e("referrer", new StringBuilder().append("ClientProtocolException ---------> ")
							.append(localClientProtocolException.getMessage()).toString());
		} catch (Exception localException) { // also an address without a host (a hidden one that decodes to "")
			Log.e("referrer", new StringBuilder().append("IOException ---------> ")
							.append(localException.getMessage()).toString());
		}
		try {
			BufferedReader localBufferedReader = new BufferedReader(
					new InputStreamReader(responseStream, "iso-8859-1"), 8);
			StringBuilder localStringBuilder = new StringBuilder();
			while (true) {
				String line = localBufferedReader.readLine();
				if (line == null) {
					responseStream.close();
					responseText = localStringBuilder.toString();
					break;
				}
				localStringBuilder.append(new StringBuilder().append(line).append("\n")
						.toString());
			}
		} catch (Exception localException) {
			Log.e("referrer", new StringBuilder()
					.append("Buffer Error -----> : ")
					.append(localException.getMessage()).toString());
		} finally {
			localDefaultHttpClient.getConnectionManager().shutdown();
		}
		try {
			json = new JSONObject(responseText);
		} catch (JSONException localJSONException) {
			json = null;
			Log.e("referrer",
					new StringBuilder()
							.append("Parse String to JSONObject : ")
							.append(localJSONException.getMessage()).toString());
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
