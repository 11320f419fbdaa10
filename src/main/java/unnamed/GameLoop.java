/*
 * Runs the game on one timer thread: start sets up scenes, shows the canvas and schedules a single
 * task that loops while running, passing elapsed milliseconds to the scene manager and repainting
 * before yielding. pause and resume flip a volatile flag the loop polls, and resume resets
 * lastTime so paused time never counts as elapsed. setScreenManager reads midlet.screenManager, so
 * that field must already be set.
 */
package unnamed;

import game.GameMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public final class GameLoop {

	private Timer timer;
	public GameCanvas canvas;
	private Display display;
	public GameMidlet midlet;
	public long pendingTime;

	private volatile boolean paused;
	public volatile boolean running;
	private SceneManager sceneManager;
	private volatile long lastTime;

	public GameLoop(GameMidlet midlet, Display display) {
		this.midlet = midlet;
		this.display = display;

		timer = new Timer();
		running = false;
		paused = false;
		sceneManager = new SceneManager( this );
		canvas = new GameCanvas( this, sceneManager );
	}

	public synchronized void start( int scene_id ) {

		running = true;
		paused = false;
		sceneManager.initScreens();
		sceneManager.requestScene( scene_id );

		display.setCurrent( canvas );
		
		lastTime = System.currentTimeMillis();
		TimerTask task = new TimerTask() {
			public void run() {
				// The task holds the timer thread until stop clears running; cancelling the timer
				// alone does not end a task that is under way.
				while(running)
				{
					if (!paused) {
						long time = System.currentTimeMillis();

						lastTime += pendingTime;
						pendingTime = 0;
						
						int elapsed;
						// Adding pendingTime can push lastTime past now, which makes elapsed zero
						// or negative and skips the update: with pendingTime 50 and the last
						// update 10 ms ago, elapsed is -40.
						if ((elapsed = (int) (time-lastTime)) > 0) {

							sceneManager.update( elapsed );
							lastTime = time;
						}

						canvas.repaint();
						canvas.serviceRepaints();
						
					}
					Thread.yield();
				}
			}
		};
		
		timer.schedule( task, 0 );	
	}
	
	public synchronized void stop() {
		timer.cancel();
		sceneManager.releaseScene();
		running = false;
	}

	public synchronized void pause() {
		if (!paused) {
			paused = true;
			sceneManager.pause();
		}
	}

	public synchronized void resume() {
		if (paused) {
			sceneManager.resume();
			lastTime = System.currentTimeMillis();
			paused = false;
		}
	}
	
	public synchronized void quit() {
		midlet.quit();
	}
	
	public void setScreenManager( ScreenManager screenManager )
	{
		sceneManager.sceneLoader = screenManager;
		midlet.screenManager.sceneManager = sceneManager;
	}
}
