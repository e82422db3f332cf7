package app.ui;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpFetcher {
	/**
	 * Results pass through static fields, so concurrent calls share them.
	 */
	private static InputStream stream = null;
	private static String result;

	public static String fetchContent(String url) {
		// A failed request must not read the previous call's stream.
		stream = null;
		try {
			DefaultHttpClient http = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			
			httpPost.addHeader("CSUSERNAME", "demo");
			httpPost.addHeader("CSPASSWORD", "demo");
			
			HttpResponse response = http.execute(httpPost);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			Log.e("TUAN", "UnsupportedEncodingException : " + e.getMessage());
			result = null;
		} catch (ClientProtocolException e) {
			Log.e("TUAN", "ClientProtocolException : " + e.getMessage());
			result = null;
		} catch (IOException e) {
			Log.e("TUAN", "IOException : " + e.getMessage());
			result = null;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(stream,
					"iso-8859-1"), 8);
			StringBuilder b = new StringBuilder();
			String l = null;
			while ((l = r.readLine()) != null) {
				// readLine drops line terminators and each line gets "\n" appended, so "a\r\nb"
				// becomes "a\nb\n".
				b.append(l + "\n");
			}
			stream.close();
			result = b.toString();
		} catch (Exception e) {
			Log.e("TUAN", "Error converting result : " + e.getMessage());
			result = null;
		}
		return result;
	}
}
