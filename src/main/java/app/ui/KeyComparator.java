package app.ui;

import java.util.Comparator;

/**
 * Memory keys are "uri_WxH"; keys of the same uri at other sizes compare equal.
 */
public final class KeyComparator implements Comparator<Object>
{
    @Override
    public final int compare(Object key1, Object key2)
    {
        return uriOf(key1).compareTo(uriOf(key2));
    }

    private static String uriOf(Object key)
    {
        String text = (String)key;
        int sizeStart = text.lastIndexOf('_');
        return sizeStart < 0 ? text : text.substring(0, sizeStart);
    }
}
