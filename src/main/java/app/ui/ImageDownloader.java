/*
 * Fetches an image over HTTP, sending the user GUID and a platform id as request headers, and
 * decodes the response body into a Bitmap. Any failure returns null.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageDownloader
{
  public static ImageDownloader instance;
  private DefaultHttpClient httpClient = null;
  
  public static Bitmap downloadBitmap(String url)
  {
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setRequestProperty("userGUID", BaseActivity.getUserGuid());
      connection.setRequestProperty("platformId", "1");
      // Ten-second limits apply to connecting and to each read; a timeout returns null through the
      // first catch.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.setDoInput(true);
      connection.connect();
      return BitmapFactory.decodeStream(connection.getInputStream());
    }
    catch (SocketTimeoutException localSocketTimeoutException)
    {
      return null;
    }
    catch (IOException localIOException)
    {
      return null;
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to turn an image
      // too large to decode into a null result.
      return null;
    }
    catch (NullPointerException localNullPointerException)
    {
      return null;
    }
    catch (Exception localException)
    {
      return null;
    }
    finally
    {
      // The finally block also runs on success, after decodeStream has read the stream, so the
      // connection is released on every path.
      if (connection != null)
        connection.disconnect();
    }
  }
}
