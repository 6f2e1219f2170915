import javax.microedition.lcdui.Graphics;

/** A black square frame, 26 pixels across, that marks the active piece. */
public final class Target {
	private static final int SIZE = 26;
	private final int x, y, thickness;

	public Target(int x, int y, int thickness) {
		this.x = x;
		this.y = y;
		this.thickness = thickness;
	}

	public void draw(Graphics g) {
		g.setGrayScale(0);
		for (int i = 0; i < thickness; i++) {
			g.drawRect(x + i, y + i, SIZE - 1 - 2 * i, SIZE - 1 - 2 * i);
		}
	}
}
