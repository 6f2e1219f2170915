/*
 * A full-screen canvas that runs the game loop. While it is shown, a thread calls onFrame, repaints
 * and sleeps frameDelay milliseconds; the thread ends when the canvas is hidden and a new one starts
 * when it is shown again. The first showing starts the first round. Key presses are turned into the
 * on... hooks, and gameOver ends a round. Frames and keys take the canvas's lock, so a key never
 * lands in the middle of a frame.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/** Base of the game screen: the frame loop, the key hooks and the end of a round. */
public abstract class GameCanvas extends Canvas implements Runnable {
	/** Whether the display shows colour; set before any board or explosion picks its colours. */
	public static boolean isColor;
	public int width, height;
	/** Milliseconds between two frames. */
	protected int frameDelay;
	private final GameMidlet midlet;
	private volatile Thread frameThread;
	private boolean started;

	public GameCanvas(GameMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		isColor = Display.getDisplay(midlet).isColor();
	}

	/** Starts a round with the given frame delay, map density and speed. */
	protected abstract void onUpdate(int delay, int density, int speed);

	protected abstract void onFrame();

	protected abstract void onUp();

	protected abstract void onDown();

	protected abstract void onLeft();

	protected abstract void onRight();

	protected abstract void onFire();

	protected abstract void onDigitOne();

	protected abstract void onDigitThree();

	protected abstract void onDigitSeven();

	protected abstract void onDigitNine();

	protected void showNotify() {
		synchronized (this) {
			if (!started) {
				started = true;
				onUpdate(SaveStore.level, SaveStore.level, SaveStore.level);
			}
		}
		Thread thread = new Thread(this);
		frameThread = thread;
		thread.start();
	}

	protected void hideNotify() {
		frameThread = null;
	}

	public void run() {
		while (frameThread == Thread.currentThread()) {
			// An alert shown over the canvas need not hide it, so frames also wait while it is not
			// shown.
			if (isShown()) {
				synchronized (this) {
					onFrame();
				}
				repaint();
				serviceRepaints();
			}
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex) {
				// The loop checks whether it should go on.
			}
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		int action;
		switch (keyCode) {
		case KEY_NUM1:
			onDigitOne();
			return;
		case KEY_NUM3:
			onDigitThree();
			return;
		case KEY_NUM7:
			onDigitSeven();
			return;
		case KEY_NUM9:
			onDigitNine();
			return;
		// Not every phone gives the middle digits a game action, so they are mapped here.
		case KEY_NUM2:
			action = UP;
			break;
		case KEY_NUM4:
			action = LEFT;
			break;
		case KEY_NUM5:
			action = FIRE;
			break;
		case KEY_NUM6:
			action = RIGHT;
			break;
		case KEY_NUM8:
			action = DOWN;
			break;
		default:
			action = getGameAction(keyCode);
		}
		if (action == UP) {
			onUp();
		} else if (action == DOWN) {
			onDown();
		} else if (action == LEFT) {
			onLeft();
		} else if (action == RIGHT) {
			onRight();
		} else if (action == FIRE) {
			onFire();
		}
	}

	/** Ends the round: keeps and saves the high score, shows the result and starts the next round. */
	public void gameOver(int score) {
		if (score > SaveStore.highScore) {
			SaveStore.highScore = score;
		}
		SaveStore.save();
		Alert alert = new Alert("Game over", "Score: " + score + "\nHigh score: " + SaveStore.highScore, null, null);
		Display.getDisplay(midlet).setCurrent(alert, this);
		onUpdate(SaveStore.level, SaveStore.level, SaveStore.level);
	}
}
