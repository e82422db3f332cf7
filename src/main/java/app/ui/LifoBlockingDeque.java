package app.ui;

import java.util.NoSuchElementException;

/**
 * Hàng đợi mà remove() ném về ngoại lệ {@link NoSuchElementException} khi rỗng
 *
 * @param <T>
 */
public final class LifoBlockingDeque<T> extends BaseQueue<T> {

	@Override
	public final boolean offer(T item) {
		return super.insert(item);
	}

	@Override
	public final T remove() {
		T result = pollItem();
		if (result == null) {
			throw new NoSuchElementException();
		}
		return result;
	}
}
