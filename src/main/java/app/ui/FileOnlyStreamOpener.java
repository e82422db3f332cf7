package app.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes every scheme except HTTP and HTTPS to the wrapped factory unchanged.
 */
public final class FileOnlyStreamOpener implements StreamFactory {
    private final StreamFactory delegate;

    public FileOnlyStreamOpener(ImageDownloader2 acceptTypes) {
        delegate = acceptTypes;
    }

    @Override
    public final InputStream open(String fullUrlString, Object idData) throws IOException {
        Scheme scheme = Scheme.detect(fullUrlString);
        switch (scheme) {
            case HTTP:
            case HTTPS: {
                // Network schemes are rejected here.
                throw new IllegalStateException();
            }

            default: {
                return delegate.open(fullUrlString, idData);
            }
        }
    }
}
