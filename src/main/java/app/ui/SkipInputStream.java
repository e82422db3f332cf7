/*
 * Wraps a stream so that skip keeps going until the requested count is skipped or the end is
 * reached. Whenever the inner stream's skip makes no progress, it reads one byte instead.
 */
package app.ui;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SkipInputStream extends FilterInputStream {
    public SkipInputStream(InputStream is) {
        super(is);
    }

    @Override
    public final long skip(long length) throws IOException {
        long skipped;
        long totalSkipped = 0;
        while (totalSkipped < length) {
            // Example: skip(10) where the inner skip returns 4 and then 0. One byte is read, so
            // the total becomes 5, and the loop asks for the remaining 5.
            skipped = in.skip(length - totalSkipped);
            if (skipped == 0) {
                // the underlying stream skipped nothing; read one byte to detect the end
                if (read() < 0) {
                    // A read of -1 means end of stream, so the count skipped so far is returned,
                    // possibly below length.
                    break;
                }
                ++skipped;
            }
            totalSkipped += skipped;
        }
        return totalSkipped;
    }
}
