/*
 * Turns an image uri into a buffered input stream: http and https go through HttpURLConnection
 * with timeouts and fail on any status other than 200, file uris are read from disk, and any other
 * scheme throws.
 */
package app.ui;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens http, https and file uris. The image addresses are plain GETs and need no headers.
 */
public class ImageDownloader2 implements StreamFactory
{
    /**
     * The same 32 KB buffer size serves network and file streams.
     */
    private static final int BUFFER_SIZE = 32 * 1024;

    /** The context is not needed for the schemes served here. */
    public ImageDownloader2(Context context)
    {
    }

    @Override
    public InputStream open(String uri, Object extra) throws IOException
    {
        Scheme scheme = Scheme.detect(uri);
        switch(scheme)
        {
            case HTTP:
            case HTTPS:
                HttpURLConnection connection = (HttpURLConnection)new URL(uri).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                // getResponseCode sends the request, so connection failures and timeouts surface
                // here as IOException.
                int code = connection.getResponseCode();
                if(code != HttpURLConnection.HTTP_OK)
                {
                    // The connection is released before throwing; a 404, for example, gives "HTTP
                    // 404 for " followed by the uri.
                    connection.disconnect();
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                return new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
            case FILE:
                return new BufferedInputStream(new FileInputStream(scheme.crop(uri)), BUFFER_SIZE);
            default:
                throw new IOException("Unsupported image uri: " + uri);
        }
    }
}
