/*
 * Sorts AngleItem objects by how far each angle lies from 0 degrees in either direction.
 */
package app.ui;

import java.util.Comparator;

final class AngleComparator implements Comparator<Object> {

	private Sorter owner;

	AngleComparator(Sorter s) {
		owner = s;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		AngleItem item1 = (AngleItem) o1;
		AngleItem item2 = (AngleItem) o2;
		int alpha = (int) item1.angle;
		// The angle is truncated to int, then folded, so 350 becomes 10 and sorts before 20.
		if (alpha > 180)
			alpha = 360 - alpha;
		int beta = (int) item2.angle;
		if (beta > 180)
			beta = 360 - beta;
		return (alpha - beta);
	}
}
