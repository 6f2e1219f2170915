/*
 * Plays a short spark animation for a destroyed piece. start fixes the centre and resets the frame
 * counter, and each later render call both advances one frame and draws it, so the caller drives
 * the animation by rendering until isFinished reports true. Each drawn frame adds one spark while
 * the spark size shrinks.
 */
import javax.microedition.lcdui.Graphics;

/** Animated burst of sparks played near a piece that has been destroyed. */
public final class Explosion {
    private static final int MAX_FRAMES = 10;
    private final Point center = new Point();
    private int sparkCount;
    /**
     * Starts at MAX_FRAMES so an explosion that was never started counts as finished and draws
     * nothing.
     */
    private int frame = MAX_FRAMES;
    private static final int[][] palette = buildPalette();

    private static int[][] buildPalette() {
        if (GameCanvas.isColor) {
            return new int[][]{{255, 0, 0}, {255, 150, 0}, {255, 255, 0}, {255, 255, 255}, {0, 0, 0}};
        }
        return new int[][]{{0, 0, 0}};
    }

    /** Places the explosion around {@code source} and begins animating. */
    public void start(Point source, int sparks) {
        center.set(source.posX + 5, source.posY + 5);
        sparkCount = sparks;
        frame = 0;
    }

    /** Reports whether the animation has completed all its frames. */
    public boolean isFinished() {
        return frame >= MAX_FRAMES;
    }

    /** Draws the next frame of the explosion at the given view offset. */
    public void render(Graphics graphics, int viewX, int viewY) {
        // The frame advances before the check, so after start only frames 1 to 9 are drawn, with
        // size going from 9 down to 1.
        frame++;
        if (isFinished()) {
            return;
        }
        sparkCount++;
        int cx = center.posX - viewX;
        int cy = center.posY - viewY;
        int size = MAX_FRAMES - frame;
        for (int i = 0; i < sparkCount; i++) {
            int[] rgb = palette[Utils.nextRandom(palette.length)];
            graphics.setColor(rgb[0], rgb[1], rgb[2]);
            // Each spark is shifted up and left by a random amount below sparkCount, plus its own
            // size.
            graphics.fillArc(cx - Utils.nextRandom(sparkCount) - size, cy - Utils.nextRandom(sparkCount) - size, size, size, 0, 360);
        }
    }
}
