/*
 * Static helpers that fetch XML over HTTP and parse it into a DOM. postRequest sends a POST with
 * no body and returns the response body as text. parseXml builds a Document from that text. Both
 * log failures under APPLOG and return null instead of throwing, so a caller chaining them must
 * check each result. Passing a null from postRequest into parseXml throws NullPointerException at
 * the StringReader.
 */
package app.ui;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlHttpParser {
    public static String postRequest(String url) {
        String xml = null;
        try {
            // Making HTTP request
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);


            // A new client is made on each call. A non-2xx status does not throw, so an error
            // page's body comes back as if it were the XML.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // HTTP.UTF_8 is the fallback charset, used only when the response declares none.
            xml = EntityUtils.toString(httpEntity, HTTP.UTF_8);

        } catch (UnsupportedEncodingException e) {
            Log.e("APPLOG", "XML Parser --> UnsupportedEncodingException : " + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.e("APPLOG", "XML Parser --> ClientProtocolException :  " + e.getMessage());
        } catch (IOException e) {
            Log.e("APPLOG", "XML Parser --> IOException :  " + e.getMessage());
        }
        // Null when any of the caught exceptions occurred.
        return xml;
    }

    public static Document parseXml(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Refuse DOCTYPE declarations so no external entities are resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        try {
            // Namespace awareness stays at the factory default (off), so elements come back under
            // their prefixed names.
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e("APPLOG", "getDomElement --> ParserConfigurationException : " + e.getMessage());
        } catch (SAXException e) {
            Log.e("APPLOG", "getDomElement --> SAXException : " + e.getMessage());
        } catch (IOException e) {
            Log.e("APPLOG", "getDomElement --> IOException : " + e.getMessage());
        }
        // Null after any logged parse error. Malformed XML, or a document carrying a DOCTYPE,
        // surfaces as SAXException here.
        return doc;
    }
}
