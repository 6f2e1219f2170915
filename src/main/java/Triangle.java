import javax.microedition.lcdui.Graphics;

/** A filled triangle that can be turned about a point. */
public final class Triangle {
	public final Point first = new Point();
	public final Point second = new Point();
	public final Point third = new Point();

	public void setVertices(int x1, int y1, int x2, int y2, int x3, int y3) {
		first.set(x1, y1);
		second.set(x2, y2);
		third.set(x3, y3);
	}

	/** Turns each corner about pivot by direction times 45 degrees clockwise. */
	public void rotate(Point pivot, int direction) {
		first.rotateAround(pivot, direction);
		second.rotateAround(pivot, direction);
		third.rotateAround(pivot, direction);
	}

	public void fill(Graphics g) {
		g.fillTriangle(first.posX, first.posY, second.posX, second.posY, third.posX, third.posY);
	}
}
