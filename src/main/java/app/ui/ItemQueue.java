/*
 * Subtype of the standard Queue that declares no extra members.
 */
package app.ui;

import java.util.Queue;

public interface ItemQueue<E> extends Queue<E>{

}
