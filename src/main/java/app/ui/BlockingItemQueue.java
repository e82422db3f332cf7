/*
 * Combines the blocking queue contract with ItemQueue into one type, adding no members.
 */
package app.ui;

import java.util.concurrent.BlockingQueue;

public interface BlockingItemQueue<E> extends BlockingQueue<E>, ItemQueue<E>{

}
