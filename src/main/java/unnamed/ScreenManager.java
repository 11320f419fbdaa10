/*
 * Builds one shared GameScreen and two screens on it, play at index 0 and menu at index 1; init
 * must run before getScreen, and sceneManager must be set before setScreen, which only forwards
 * the id.
 */
package unnamed;

public final class ScreenManager {
    public  SceneManager sceneManager;
    private GameScreen   context;
    private Actor[]      screens = new Actor[2];

    public final void init() {
        context = new GameScreen(this);
        screens[0] = new PlayScreen(context);
        screens[1] = new MenuScreen(context);
    }

    public final Actor getScreen(int screenId) {
        return this.screens[screenId];
    }

    public final void setScreen(int screenId) {
        sceneManager.requestScene(screenId);
    }
}
