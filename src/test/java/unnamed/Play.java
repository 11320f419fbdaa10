package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Drives the game as GameLoop and GameCanvas do, one call at a time: the loop's timer is paused,
 * and each test starts a new ScreenManager the way GameMidlet and GameLoop.start join one.
 */
public final class Play {
    /** The MIDlet the host started, set by InHost. */
    public static Object running;

    public final GameMidlet midlet;
    public final GameLoop loop;
    public final SceneManager scenes;
    public final ScreenManager screens;
    public final GameScreen game;
    private final Image screen;

    public Play() {
        midlet = (GameMidlet) running;
        loop = midlet.screenManager.sceneManager.owner;
        // With the timer paused, the test alone steps and paints the scene.
        loop.pause();
        // Dropping both stores gives each test no records and the default settings.
        deleteStore("/scores.dat");
        deleteStore("/settings.dat");
        screens = new ScreenManager();
        // The new manager replaces the old one in both the MIDlet and the loop, so lifecycle and
        // canvas calls reach it.
        midlet.screenManager = screens;
        loop.setScreenManager(screens);
        scenes = screens.sceneManager;
        scenes.initScreens();
        // Scene 1 is the menu screen, which begins by loading.
        scenes.requestScene(1);
        game = menu().context;
        // Paints go to an off-screen image of the game's size, so tick runs the paint code without
        // a display.
        screen = Image.createImage(game.getScreenWidth(), game.getScreenHeight());
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    public MenuScreen menu() {
        return (MenuScreen) screens.getScreen(1);
    }

    public PlayScreen level() {
        return (PlayScreen) screens.getScreen(0);
    }

    /** One pass of the loop: the scene steps by ms, then the canvas paints it. */
    public Play tick(int ms) {
        scenes.update(ms);
        scenes.paintScene(DirectGraphicsHolder.get(screen.getGraphics()));
        return this;
    }

    public Play run(int ms) {
        // Steps in 20 ms ticks, so an amount that is not a multiple of 20 rounds up: 30 gives two
        // ticks.
        for (int t = 0; t < ms; t += 20) {
            tick(20);
        }
        return this;
    }

    public Play press(int key) {
        scenes.onKeyPressed(key);
        return this;
    }

    public Play release(int key) {
        scenes.onKeyReleased(key);
        return this;
    }

    public Play tap(int key) {
        // Press and release come with no tick between them.
        return press(key).release(key);
    }

    /** Runs the loading screen to its end and takes the key that opens the main menu. */
    public Play toMainMenu() {
        // Loading ignores keys until step 13.
        while (menu().loadStep < 13) {
            tick(20);
        }
        // run(100) lets the menu transition finish before callers inspect it.
        tap(53).run(100);
        return this;
    }

    /** Chooses Start game on the main menu and runs the intro until the level is in play. */
    public Play startGame() {
        toMainMenu().tap(53);
        return untilPlaying();
    }

    public Play untilPlaying() {
        // Waits for mode -1 with the intro gone, capped at 20000 ms so a stuck intro cannot hang
        // the test.
        for (int t = 0; t < 20000 && (level().mode != -1 || level().introShown); t += 20) {
            tick(20);
        }
        return this;
    }

    /** Holds Up for 400 ms, so the player stands clear above the lane's lower part. */
    public Play climb() {
        return press(50).run(400).release(50).tick(20);
    }

    /** Climbs, puts a fruit under the player in its lane, and dashes down onto it. */
    public Play catchFruit() {
        PlayerSprite player = game.inputHandler;
        climb();
        // Placed 40 below the player's frame top in its lane, so the dash down meets it.
        PhasedAttacker fruit = (PhasedAttacker) game.activeLevel.spawnFruit(player.lane, 0);
        fruit.setPosY(player.getFrameTop() + 40);
        int score = game.score;
        tap(53);
        // Waits up to 1500 ms for the score to change.
        for (int t = 0; t < 1500 && game.score == score; t += 20) {
            tick(20);
        }
        return tap(53).tick(20);
    }

    /**
     * Lets a fruit run into the idle player, which knocks it off the pole and costs a life, once
     * the shield that follows a lost life has run out.
     */
    public Play loseLife() {
        PlayerSprite player = game.inputHandler;
        // Waits up to 3000 ms while findSlotOfType(1) is above 0, the shield from a previous loss.
        for (int t = 0; t < 3000 && player.findSlotOfType(1) > 0; t += 20) {
            tick(20);
        }
        short lives = game.lives;
        PhasedAttacker fruit = (PhasedAttacker) game.activeLevel.spawnFruit(player.lane, 0);
        // Half a frame width below the frame top puts the fruit into the standing player.
        fruit.setPosY(player.getFrameTop() + player.getFrameWidth() / 2);
        for (int t = 0; t < 3000 && game.lives == lives; t += 20) {
            tick(20);
        }
        return this;
    }
}
