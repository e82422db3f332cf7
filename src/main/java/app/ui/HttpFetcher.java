/*
 * Sends a POST with two header fields to the given URL and returns the whole response body as
 * text, or null when anything fails. Request errors are only logged; the read block then gets a
 * null stream, throws, and also ends in null. The client's connection manager is shut down after
 * each call.
 */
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
	public static String fetchContent(String url) {
		// Each call keeps its own stream and result, so a failed or concurrent call never reads another's.
		InputStream stream = null;
		String result = null;
		DefaultHttpClient http = new DefaultHttpClient();
		try {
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
			// ISO-8859-1 maps every byte to one character, so decoding never fails; each line gets
			// a trailing newline, so "a\r\nb" comes back as "a\nb\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
					"iso-8859-1"), 8);
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			stream.close();
			result = builder.toString();
		} catch (Exception e) {
			Log.e("TUAN", "Error converting result : " + e.getMessage());
			result = null;
		} finally {
			http.getConnectionManager().shutdown();
		}
		return result;
	}
}
