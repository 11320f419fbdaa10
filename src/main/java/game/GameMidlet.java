package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameLoop;
import unnamed.ScreenManager;

public class GameMidlet extends MIDlet {

	private GameLoop gameLoop;
	public ScreenManager screenManager;
	
// Constructor
	
	public GameMidlet() {
		// The loop is built before the screen manager, and setScreenManager needs both, so these three
		// steps keep this order.
		gameLoop = new GameLoop( this, Display.getDisplay(this) );
		screenManager = new ScreenManager();
		gameLoop.setScreenManager( screenManager );
	}

// Application Management
	
	public final void pauseApp() {
		gameLoop.pause();
	}
	
	public final void startApp() throws MIDletStateChangeException  {
		
		// The first start launches the loop at scene 1; every later start after a pause only
		// resumes it.
		if ( !gameLoop.running )
		{
			gameLoop.start( 1 );
		} else gameLoop.resume();
		
	}

	public final void destroyApp(boolean x) throws MIDletStateChangeException {
		gameLoop.stop();
	}

	public final void quit() {

		// Any exception from shutdown is dropped so notifyDestroyed is always reached.
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) {
		}

		notifyDestroyed();
	}
	
}
