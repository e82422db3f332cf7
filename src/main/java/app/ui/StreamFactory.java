/*
 * Opens image streams by uri; Scheme sorts a uri by its prefix so a caller can choose how to open
 * it and strip the prefix with crop.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Opens an image stream for a uri; extra is the DisplayOptions tag.
 */
public interface StreamFactory
{
    InputStream open(String uri, Object extra) throws IOException;

    enum Scheme
    {
        HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

        private final String prefix;

        Scheme(String scheme)
        {
            this.prefix = scheme + "://";
        }

        public static Scheme detect(String uri)
        {
            if(uri != null)
            {
                for(Scheme scheme : values())
                {
                    if(scheme != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(scheme.prefix))
                    {
                        return scheme;
                    }
                }
            }
            return UNKNOWN;
        }

        /** The path after "scheme://". */
        public String crop(String uri)
        {
            return uri.substring(prefix.length());
        }
    }
}
