/*
 * Turns a point 10 pixels above a pivot to each of the eight directions and checks where it lands.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PointTest {
	@Test
	public void eightTurnsOfAPointAboveThePivotGoClockwise() {
		// Up, up-right, right, down-right, down, down-left, left, up-left.
		int[][] expected = {{0, -10}, {7, -7}, {10, 0}, {7, 7}, {0, 10}, {-7, 7}, {-10, 0}, {-7, -7}};
		Point pivot = new Point(50, 50);
		for (int direction = 0; direction < 8; direction++) {
			Point point = new Point(50, 40);
			// For direction 1: x = 50 + 7070 / 1000 = 57 and y = 50 - 7070 / 1000 = 43, since
			// integer division drops the fraction.
			point.rotateAround(pivot, direction);
			assertEquals("x of turn " + direction, 50 + expected[direction][0], point.posX);
			assertEquals("y of turn " + direction, 50 + expected[direction][1], point.posY);
		}
	}
}
