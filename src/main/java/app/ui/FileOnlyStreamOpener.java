/*
 * Opens streams through the wrapped downloader for every scheme except HTTP and HTTPS, which throw
 * IllegalStateException before any connection is made.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

public final class FileOnlyStreamOpener implements StreamFactory {
    private final StreamFactory delegate;

    public FileOnlyStreamOpener(ImageDownloader2 downloader) {
        delegate = downloader;
    }

    @Override
    public final InputStream open(String uri, Object extra) throws IOException {
        Scheme scheme = Scheme.detect(uri);
        switch (scheme) {
            case HTTP:
            case HTTPS: {
                // Network schemes are rejected here.
                throw new IllegalStateException();
            }

            default: {
                return delegate.open(uri, extra);
            }
        }
    }
}
