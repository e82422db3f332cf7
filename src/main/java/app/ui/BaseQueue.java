package app.ui;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A blocking deque whose insert and pollItem work at the head, so a subclass that offers
 * through insert is last in, first out.
 */
public class BaseQueue<T> extends LinkedBlockingDeque<T> implements BlockingItemQueue<T>
{
    public boolean insert(T item)
    {
        return offerFirst(item);
    }

    public T pollItem()
    {
        return pollFirst();
    }
}
