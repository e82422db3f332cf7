package app.ui;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form to the address given to execute() and hands the reply text to its listener. A
 * failed request gives "", never null, so the listener can trim the result.
 */
final class SubmitTask extends AsyncTask<String, Void, String> {
	private SubmitListener listener;
	private ArrayList<NameValuePair> form;

	SubmitTask(SubmitListener listener, ArrayList<NameValuePair> form) {
		this.listener = listener;
		this.form = form;
	}

	@Override
	protected final void onPreExecute() {
		listener.showProgress();
	}

	@Override
	protected final String doInBackground(String... urls) {
		try {
			HttpPost httpPost = new HttpPost(urls[0]);
			httpPost.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
			return EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			Log.e("Contact", "Submit failed : " + e.getMessage());
			return "";
		}
	}

	@Override
	protected final void onPostExecute(String result) {
		listener.onSubmitResult(result);
	}
}
