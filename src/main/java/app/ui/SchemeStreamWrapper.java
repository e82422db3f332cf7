/*
 * Wraps another stream factory so that streams opened for http and https URIs are returned inside
 * a SkipInputStream, while every other scheme gets the underlying stream unchanged.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

public final class SchemeStreamWrapper implements StreamFactory {

    private final StreamFactory mDownloader;

    public SchemeStreamWrapper(final ImageDownloader2 downloader) {
        mDownloader = downloader;
    }

    @Override
    public final InputStream open(final String uri, final Object extra) throws IOException {
        final InputStream original = mDownloader.open(uri, extra);
        switch (StreamFactory.Scheme.detect(uri)) {
            case HTTP:
            case HTTPS:
                return new SkipInputStream(original);
            default:
                return original;
        }
    }

}
