/*
 * Starts the game: the first call to startApp loads the saved values from a record store named
 * after the MIDlet class and builds the game screen; every call shows that screen. destroyApp
 * saves the values again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet that owns the game screen and the saved values. */
public abstract class GameMidlet extends MIDlet {
	private GameScreen screen;

	protected void startApp() {
		if (screen == null) {
			SaveStore.load(getClass().getName());
			screen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
		// The game screen stops its frames by itself when it is hidden.
	}

	protected void destroyApp(boolean unconditional) {
		SaveStore.save();
	}
}
