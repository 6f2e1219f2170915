import java.util.Random;

import javax.microedition.lcdui.Image;

/** Shared random numbers and image loading. */
public final class Utils {
	private static final Random random = new Random();

	private Utils() {
	}

	/** Gives a number from 0 to n - 1. */
	public static int nextRandom(int n) {
		return random.nextInt(n);
	}

	/** Reads the images /name0.png to /name(count - 1).png from the jar. */
	public static Image[] loadImages(String name, int count) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			try {
				images[i] = Image.createImage("/" + name + i + ".png");
			} catch (Exception ex) {
				// Errors are ignored.
			}
		}
		return images;
	}
}
