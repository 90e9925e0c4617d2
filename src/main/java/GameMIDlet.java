import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point for the MIDP build.
 * <p>
 * Besides the MIDlet lifecycle methods, the class exposes small hooks that build the game screen
 * ({@link #initialize()}) and handle resuming ({@link #resume()}).
 */
public class GameMIDlet extends MIDlet
{
	/** The running MIDlet, set once the display has been built. */
	public static GameMIDlet instance;
	/**
	 * Set by setupDisplay; null until then.
	 */
	public static Display display;
	public static Game gameScreen;

	/** Non-zero once the app has been started the first time, so later starts are treated as resumes. */
	public static int startCount = 0;

	/**
	 * MIDlet entry point. On the first call a new {@link Game} is created and started; later calls
	 * go through {@link #onResume()}.
	 */
	public void startApp()
	{
		// Only the first start builds the game; later calls from the runtime, such as after a
		// pause, go to onResume instead.
		if (startCount == 0)
		{
			// This Game is started but not stored; gameScreen is filled only by setupDisplay.
			new Game(this).start();
			startCount++;
		}
		else
			onResume();
	}

	/** Nothing to do on pause. */
	public void pauseApp()
	{
	}

	/** Notifies the runtime that the MIDlet has been destroyed, whatever the argument. */
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	/** Builds the {@link Display} and {@link Game}, then makes the game screen the current one. */
	public void setupDisplay()
	{
		// Assigned before the Game is built, so code reached from init can already read instance.
		instance = this;
		gameScreen = new Game();
		gameScreen.init(3, this, 2);
		gameScreen.setFullScreenMode(true);
		display = Display.getDisplay(this);
		display.setCurrent(gameScreen);
	}

	/** Hook for resume handling; currently empty. */
	public void onResume()
	{
	}

	/** Forwards to {@link #setupDisplay()}. */
	public void initialize()
	{
		// Call at most once per display set-up, since each call replaces gameScreen with a new
		// Game.
		setupDisplay();
	}

	/** Forwards to {@link #onResume()}. */
	public void resume()
	{
		onResume();
	}
}
