package app.ui;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Hỗ trợ truy vấn hoặc phân tích các tài liệu XML
 * 
 */
public final class XmlRequests {
	
	/**
	 * Lấy một chuỗi từ một URL bằng phương thức POST
	 * 
	 * @param url URL cần truy vấn
	 * 
	 * @return Kết quả trả về của URL
	 */
	public static String fetchString(String url) {
		String serverResponse = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("platformId", "1");
			httpPost.addHeader("fstore-version", "2.4.01");
			serverResponse = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
		} catch (UnsupportedEncodingException e) {
			Log.e("AppLog", "XML Parser --> UnsupportedEncodingException : " + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e("AppLog", "XML Parser --> ClientProtocolException :  " + e.getMessage());
		} catch (IOException e) {
			Log.e("AppLog", "XML Parser --> IOException :  " + e.getMessage());
		}
		return serverResponse;
	}
	
	/**
	 * Lấy thể hiện của Document
	 * @param xml XML mà cần lấy thể hiện
	 * 
	 * @return Document của XML
	 */
	public static Document parseXml(String xml) {
		DocumentBuilder builder = null;
		Document document = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Không tải các thực thể bên ngoài
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser không hỗ trợ các tính năng này
		}
		factory.setExpandEntityReferences(false);

		try {
			builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			document = builder.parse(is);
		} catch (ParserConfigurationException e) {
			Log.e("AppLog", "getDomElement --> ParserConfigurationException : " + e.getMessage());
		} catch (SAXException e) {
			Log.e("AppLog", "getDomElement --> SAXException : " + e.getMessage());
		} catch (IOException e) {
			Log.e("AppLog", "getDomElement --> IOException : " + e.getMessage());
		}
		return document;
	}
}
