/*
 * Runs the front-end menus that surround the game: startup loading, main menu, help, controls,
 * sound toggle, music prompt, score table and high-score name entry. Keys arrive through
 * onKeyPressed and onKeyReleased. Selections arrive through onEvent. These set mode to -3 and
 * often nextState. update then watches for energy to return to full and calls enterState, which
 * resets fade state and builds that screen's content. render draws whichever state is current from
 * fields that enterState, onEvent and the key handlers fill. Loading runs step by step from update
 * through tick and advanceLoad, filling shared objects on context that later screens and the game
 * draw with.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Front-end screens driven by a state number: 1 help, 2 controls, 3 scores, 4 main menu, 5 sounds,
 * 6 music prompt, 7 startup/loading, 9 start game, 10 name entry. mode -2 is entering, -1 idle and
 * -3 leaving. A state change happens in update only once mode is -3 and energy has returned to
 * full.
 */
public final class MenuScreen extends Actor implements EventListener
{
	/**
	 * Geometry of the startup progress bar, derived from the screen size in the constructor and
	 * read only by render in state 7.
	 */
	public int barHeight;
	public int barWidth;
	public int barX;
	public int barY;
	public boolean paused = false;
	/**
	 * Current screen number, -1 until enter first calls enterState; every switch in the class
	 * dispatches on it.
	 */
	public int state = -1;
	public int elapsedTicks;
	public int timeLimit;
	/**
	 * Target screen for the main menu and sounds menu. It is read by update only after the
	 * fade-out ends, so it must be set together with mode -3.
	 */
	public int nextState = -1;
	/**
	 * Counts startup load steps from 0 to 13. Value 13 means every resource group is loaded, and
	 * both the progress bar and the leave checks compare against it.
	 */
	public int loadStep;
	/**
	 * Key last pressed on the help or controls screens, reset to 999 on release.
	 */
	public int lastKey;
	private static short nameLength = 8;
	/**
	 * Letter index per name slot, each 0 to 26 into alphabet. It is static, so it is shared by
	 * every instance, and enterState(10) resets all eight slots to 0 (space).
	 */
	private static short[] nameIndices = new short[nameLength];
	/**
	 * Render counter for the name cursor underline, cycling back to 0 after it reaches 5.
	 */
	private short cursorBlink = 0;


    /**
     * Index 0 is a space, so an all-zero nameIndices builds a blank name, and indices 1 to 26 give
     * A to Z.
     */
    public static final String alphabet[] = {" ","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * When true, name entry accepts only the done key and also rejects a name whose first slot is
	 * a space.
	 */
	private boolean strictName = false;
	/**
	 * Set when a blank or rejected name is submitted, shown by paintNameEntry, and cleared by the
	 * next nonzero key.
	 */
	private boolean nameError = false;
	/**
	 * Slot being edited, clamped to 0 through nameLength-1; currentLetter always mirrors
	 * nameIndices[cursorPos] after a move.
	 */
	private short cursorPos = 0;
	private short currentLetter = 0;

	/**
	 * Splash images stacked by render on the startup screen; enterState clears all three on every
	 * state change, and the main menu reloads only bottomImage.
	 */
	public Image topImage;
	public Image middleImage;
	public Image bottomImage;
	/**
	 * Wrapped lines of the music prompt text, built in enterState(6).
	 */
	public Vector itemList;
	public String title;
	/**
	 * Wrapped body text for the help, controls and sounds screens; the sounds toggle in onEvent
	 * replaces its single line in place.
	 */
	public Vector textLines;
	/**
	 * Highlighted main menu entry, wrapping between 0 and maxIndex. Its value is passed straight
	 * to onEvent as the event id, so entry i runs case i there.
	 */
	public int selectedIndex;
	public int maxIndex;
	/**
	 * True while the main menu shows its wrapped text panel instead of the options. While it is
	 * open, a select calls sceneManager.quit and -7 closes it again.
	 */
	public boolean subMenuOpen;
	/**
	 * Set by render when text was cut off at the bottom. onKeyPressed only scrolls down while it
	 * is true, so the flag lags the screen by one frame.
	 */
	public boolean hasMoreLines;
	/**
	 * Index of the first text line drawn; it moves down only while hasMoreLines is set and up only
	 * while it is above 0.
	 */
	public int scrollOffset;
	/**
	 * Submenu text wrapped once on first display and then reused on every later render.
	 */
	public Vector wrappedLines;

    /**
     * Sets context.selectedIndex to 7 so the first call to enter opens the startup screen, and
     * sizes the progress bar from the screen. Example: on a 176 by 208 screen, barHeight is 13,
     * barY is 182, barX is 11 and barWidth is 154.
     */
    public MenuScreen(GameScreen game_screen)
    {
        super(game_screen);

        context.selectedIndex = 7;

		barHeight = context.getScreenHeight() >> 4;
		barY = context.getScreenHeight() - (context.getScreenHeight() >> 3);
		barX = context.getScreenWidth() >> 4;
		barWidth = context.getScreenWidth() - (barX<<1);
    }

    /**
     * Opens whichever state context.selectedIndex names, after zeroing the tick counter used by
     * the startup and timeout checks.
     */
    public final void enter()
    {
        elapsedTicks = 0;
        enterState(context.selectedIndex);
    }

    /**
     * Only the main menu needs teardown here: its jingle is stopped and this listener is removed
     * from context.events. Every state drops title and textLines.
     */
    public final void leave()
    {
        switch(state)
        {
            case 4: // main menu
                context.soundManager.stopPlayback();
                context.events.removeListener(this);
                break;
        }

        title = null;
        textLines = null;
    }

    /**
     * Handles a selection for the main menu and the sounds menu; other states ignore it.
     * onKeyPressed calls it with selectedIndex as event_id on every select key, whatever the
     * state.
     */
    public final void onEvent(int event_id, int button_id, Object obj)
    {
        switch(state)
        {
            case 4: // main menu
                // A select during a fade is ignored, as onKeyPressed ignores the other keys then.
                if(mode == -3 || mode == -2)
                    break;

                // With the panel open, any select quits through sceneManager, first stopping
                // playback if the sound manager reports it is not ready.
                if(subMenuOpen)
                {
                    if(!context.soundManager.isReady)
                        context.soundManager.stopPlayback();
                    context.screenManager.sceneManager.quit();
                }
                else
                    switch(event_id)
                    {
                        case 0: // start game
                            // Setting nextState only takes effect once update sees the fade
                            // finish (mode -3 with full energy). State 9 then opens the game
                            // screen.
                            context.isGameOver = true;
                            context.level = 1;
                            mode = -3;
                            nextState = 9;
                            break;

                        case 1: // sound settings
                            mode = -3;
                            nextState = 5;
                            break;

                        case 2: // scores
                            mode = -3;
                            nextState = 3;
                            // Records are loaded before the fade ends, so the score table has data
                            // by the time state 3 is entered and painted.
                            context.loadRecords();
                            break;
                            
                        case 3: // controls
                            mode = -3;
                            nextState = 2;
                            break;

                        case 4: // help
                            mode = -3;
                            nextState = 1;
                            break;

                        // Opens the panel without a fade: the state stays 4 and only the slots
                        // change.
                        case 5: // sub menu
                            subMenuOpen = true;
                            setSlots(1,3);
                            break;
                    }
                break;

            // Each select toggles sound and swaps the one displayed line between texts 14 and 16,
            // then persists the setting. Turning sound on also plays the jingle as audible
            // confirmation.
            case 5: // sounds menu
                if(context.soundManager.soundEnabled)
                {
                    context.soundManager.setEnabled(false);
                    textLines.removeAllElements();
                    textLines.addElement(context.getText(16));
                }
                else
                {
                    context.soundManager.setEnabled(true);
                    textLines.removeAllElements();
                    textLines.addElement(context.getText(14));
                    context.soundManager.playOnce("/sm.ott");
                }
                context.saveSettings();
                break;
        }
    }

    /**
     * Applies the shared up, down and select handling first, then state-specific keys. Codes 50,
     * 52, 53, 54 and 56 are the Canvas number keys 2, 4, 5, 6 and 8; the negative codes are device
     * keys, with -7 acting as back or cancel throughout.
     */
    public final void onKeyPressed(int key_code)
    {
        if(!paused)
        {
            // Marks the scene for redraw on every key so the change shows on the next frame.
            context.screenManager.sceneManager.markDirty();

            // selection cycle
            if(key_code == -1 || key_code == 50)
            {
                // Up wraps from 0 to maxIndex and also scrolls text up by one line while any is
                // hidden above. This runs even during a fade, before the per-state mode check.
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = maxIndex;

                if(scrollOffset > 0)
                    scrollOffset--;
            }
            else if(key_code == -2 || key_code == 56)
            {
                // Down wraps from maxIndex to 0, and scrolls only when render flagged more lines
                // below.
                selectedIndex++;
                if(selectedIndex > maxIndex)
                    selectedIndex = 0;

                if(hasMoreLines)
                    scrollOffset++;
            }
            // select
            else if(key_code== -5 || key_code == -6 || key_code == 53)
            {
                // On name entry this select also reaches onEvent, which has no case for state 10,
                // so handleNameKey still decides what done means.
                onEvent(selectedIndex, 0, null);
            }

            switch(state)
            {
                case 4: // main menu
                    if(mode == -3 || mode == -2)
                        return;

                    // -7 toggles the panel in both directions, with slots 1,3 when open and 0,3
                    // when closed.
                    if(!subMenuOpen)
                    {
                        switch(key_code)
                        {
                            case -7:
                                subMenuOpen = true;
                                setSlots(1,3);
                                break;
                        }
                    }
                    else
                    {
                        switch(key_code)
                        {
                            case -7:
                                subMenuOpen = false;
                                setSlots(0,3);
                                break;
                        }
                    }
                    break;

                case 6: // music prompt
                    // The prompt answers keys only once fully faded in (mode -1 and energy 0).
                    // Either answer saves the music setting and fades out, and update then opens
                    // the startup screen.
                    if(mode == -1)
                        if(energy == 0)
                            switch(key_code)
                            {
                                case -5:
                                case -6:
                                    setMusicEnabled(true);
                                    mode = -3;
                                    break;

                                case -7:
                                    setMusicEnabled(false);
                                    mode = -3;
                                    break;
                            }
                    break;

                // text screens
                case 1:
                case 2:
                    if(mode == -3 || mode == -2)
                        return;

                    switch(key_code)
                    {
                        case -7:
                            mode = -3;
                            break;
                    }

                    // lastKey simply takes the pressed code; onKeyReleased later sets it to 999.
                    if(lastKey != key_code)
                        lastKey = key_code;
                    break;

                // The score screen has no fade check, so -7 is accepted even while fading in.
                case 3: // scores
                    switch(key_code)
                    {
                        case -7:
                            mode = -3;
                            break;
                    }
                    break;

                // Back from the sounds menu returns to the main menu via nextState 4, once the
                // fade completes.
                case 5: // sounds menu
                     if(mode == -3 || mode == -2)
                         return;

                    switch(key_code)
                    {
                        case -7:
                            mode = -3;
                            nextState = 4;
                            break;
                    }
               break;

                // After loading completes, any key skips the rest of timeLimit and fades out; tick
                // then opens the main menu.
                case 7: // startup
                    if(mode == -1)
                    {
                       if(loadStep >= 13) 
                           mode = -3;
                    }
                    break;

                case 10: // name entry
                    // as on the other screens, keys wait out the fades, so one name is saved once
                    if(mode == -3 || mode == -2)
                        return;

                    handleNameKey(key_code);
                    break;
            }

        }
    }

    /**
     * Only the help and controls screens react to a release, clearing lastKey to the 999 marker.
     */
    public final void onKeyReleased(int key_code)
    {
        if(!paused)
        {
            context.screenManager.sceneManager.markDirty();

            switch(state)
            {
                case 1:
                case 2:
                    lastKey = 999;
                    break;
            }
        }
    }

    /**
     * Resumes input and replays the jingle, except on the startup screen.
     */
    public final void start()
    {
        if (state != 7)
            context.soundManager.playOnce("/sm.ott");
        
        paused = false;
    }

    /**
     * Silences playback and blocks both key handlers until start is called.
     */
    public final void stop()
    {
        context.soundManager.stopPlayback();
        paused = true;
    }

    /**
     * Lets Actor advance its own state first, then checks per screen whether a finished fade-out
     * should switch screens. energy equal to FixedMath.toFixed(100) is the full value set by
     * enterState, used here as the end-of-fade signal.
     */
    public final void update(int l)
    {
        super.update(l);
        
        switch(state)
        {
            case 1: // help
            case 2: // ctrls
                if(mode == -3 && energy == FixedMath.toFixed(100))
                    enterState(4);
                break;

            case 3: // scores/records
                // After the fade the score screen returns to the main menu, or switches context to
                // screen 0 when context.isLoaded is set.
                if(mode == -3 && energy == FixedMath.toFixed(100))
                    if(!context.isLoaded)
                        enterState(4);
                    else
                        context.screenManager.setScreen(0);
                break;

            case 4: // main menu
                // This runs on every update call while the menu is shown, so the jingle is
                // requested again on each one.
                if(context.soundManager.soundEnabled)
                    context.soundManager.playOnce("/sm.ott");

                if(mode == -3 && energy == FixedMath.toFixed(100))
                    enterState(nextState);
                break;

            case 5: // sounds
                if(mode == -3 && energy == FixedMath.toFixed(100))
                    enterState(nextState);
                break;

            // After the music prompt fades out, startup loading always follows.
            case 6: // music prompt
                if(mode == -3 && energy == FixedMath.toFixed(100))
                    enterState(7);
                break;

            // Only the startup screen calls tick, which drives both loading and its own exit to
            // the main menu.
            case 7: // startup
                tick(l);
                break;

            case 10: // name entry
                // After a name is saved or cancelled, the main menu follows when context.isLoaded
                // is false, and the score table follows otherwise.
                if(mode == -3 && energy == FixedMath.toFixed(100))
                {
                     if(!context.isLoaded)
                         enterState(4);
                     else
                         enterState(3);
                }
                break;
        }
    }

    // loads one resource group per call while the startup screen is shown
    private void advanceLoad(int l)
    {
        // Each call loads the group for the current loadStep and then advances it. Step 0 has no
        // case, so the first call only increments; 13 calls complete the load. Steps depend on
        // earlier ones: activeLevel from step 1 is initialised in steps 5 and 10 to 12, and
        // objects in steps 3, 8 and 9 use frame sets built just before them.
        elapsedTicks += l;
        context.screenManager.sceneManager.markDirty();

        switch(loadStep)
        {
            case 1:
                context.activeLevel = new LaneManager(context);
                context.buttonExit = new FrameSet(context, "/st.png", "/st.dat");
                context.buttonExit.loadMirrored("/st.png");
                context.backgroundImage = PngLoader.load("/lm.png", null, false);
                context.iconImage = PngLoader.load("/cm.png", null, false);

                // set score positions
                context.levelIndex = 3;

                    // Six lane positions form three pairs around W/2-W/3, W/2 and W/2+W/3, with
                    // members offset by -(levelIndex+1) and +levelIndex. Example: width 176 gives
                    // hw 88 and dw 58, so laneX is 26, 33, 84, 91, 142 and 149.
                    int hw = context.getScreenWidth()/2;
                    int dw = context.getScreenWidth()/3;

                    context.laneX[0] = hw - dw - context.levelIndex - 1;
                    context.laneX[1] = hw - dw + context.levelIndex;
                    context.laneX[2] = hw - context.levelIndex - 1;
                    context.laneX[3] = hw + context.levelIndex;
                    context.laneX[4] = hw + dw - context.levelIndex - 1;
                    context.laneX[5] = hw + dw + context.levelIndex;
                break;

            case 2:
                context.backupFontHeight();

                context.sparkImage = PngLoader.load("/tmc.png", null, false);
                break;

            case 3:
                context.cursorImage = PngLoader.load("/ch.png", null, false);
                context.logoImage = PngLoader.load("/cp.png", null, false);
                // topBound needs logoImage from the line above, and bottomBound needs jumper,
                // which is built from buttonRight, so the order inside this step matters.
                context.topBound = context.rowHeight + context.logoImage.getHeight();

                context.buttonRight = new FrameSet(context, "/jb.png", "/jb.dat");
                context.buttonSoft= new FrameSet(context, "/jh.png", "/jh.dat");
                context.buttonFire = new FrameSet(context, "/jg.png", "/jg.dat");
                context.jumper = new Jumper(context, context.buttonRight);
                context.bottomBound = context.getScreenHeight()-context.jumper.getFrameWidth();
                break;

            case 4:

                context.bulletImage = PngLoader.load("/pi.png", null, false);
                break;

            case 5:
                context.activeLevel.initFruits();
                break;

            case 6:
                context.buttonBack = new FrameSet(context, "/lilo.png", null);
                break;

            case 7:
                context.buttonUp = new FrameSet(context, "/cmr.png", null);
                context.buttonPause = new FrameSet(context, "/pl.png", "/pl.dat");
                context.buttonOk = new FrameSet(context, "/rc.png", null);
                context.buttonHelp = new FrameSet(context, "/sc.png", "/sc.dat");
                context.buttonCancel = new FrameSet(context, "/sw.png", null);
                break;

            case 8:
                context.buttonDown = new FrameSet(context, "/cc.png", "/cc.dat");
                // walker uses buttonBack from step 6, and inputHandler uses buttonExit from step
                // 1.
                context.walker = new Walker(context, context.buttonBack);
                context.inputHandler = new PlayerSprite(context, context.buttonExit);
                break;

            case 9:
                // buttonDown, loaded in step 8, is later drawn as the main menu selection marker,
                // so the menu relies on loading having finished.
                context.buttonMenu = new FrameSet(context, "/rm.png", "/rm.dat");
                context.effectsLayer = new Sprite();
                context.effectsLayer.sheet = context.buttonMenu;
                context.effectsLayer.setFrame(0);
                context.buttonLeft = new FrameSet(context, "/gt.png", null);
                break;

            case 10:
                context.activeLevel.initShots();
                break;

            case 11:
                context.activeLevel.initHazards();
                context.activeLevel.initBullets();
                break;

            case 12: // finalize
                context.activeLevel.initWalkers();
                break;
        }

        // Incrementing after the switch means loadStep is 13 right after step 12 runs, which the
        // progress bar and both exit checks read as finished.
        loadStep++;

        // The startup screen leaves only after all 13 steps and more than timeLimit ticks. A key
        // press after loading can leave earlier, through onKeyPressed.
        if(elapsedTicks > timeLimit && loadStep >= 13)
            mode = -3;
    }

    /**
     * Edits the name in nameIndices and, on done, stores a record. Keys 4 and 6 move the cursor
     * with clamping, up and down cycle the letter through 27 values with wrapping, and -7 leaves
     * without saving.
     */
    private void handleNameKey(int key_code)
    {
        // A zero key code leaves an error message visible; any other key clears it.
        if(key_code != 0)
            nameError = false;

        if(!strictName)
        {
            // move right
            if(key_code == 54)
            {
                cursorPos++;

                if(cursorPos >= nameLength)
                    cursorPos = (short)(nameLength - 1);

                // Moving reloads currentLetter from the slot, so up and down continue from that
                // slot's letter instead of the previous one.
                currentLetter = nameIndices[cursorPos];
            }
            // move left
            else if(key_code == 52)
            {
                cursorPos--;

                if(cursorPos < 0)
                    cursorPos = 0;

                currentLetter = nameIndices[cursorPos];
            }
            // letter up
            else if(key_code == -2 || key_code == 56)
            {
                currentLetter++;

                // Wraps past Z back to space (26 to 0); the down branch wraps space to Z.
                if(currentLetter > 26)
                    currentLetter = 0;

                nameIndices[cursorPos] = currentLetter;
            }
            // letter down
            else if(key_code == -1 || key_code == 50)
            {
                currentLetter--;

                if(currentLetter < 0)
                    currentLetter = 26;

                nameIndices[cursorPos] = currentLetter;
            }
            // done
            else if(key_code == -6 || key_code == 53)
            {
                String tmpName = "";

                // Builds an eight-character name including trailing spaces. Example: indices
                // 1,2,0,0,0,0,0,0 give "AB" followed by six spaces, which trims to "AB".
                for(int i=0;i < nameLength;i++)
                    tmpName += alphabet[nameIndices[i]];

                // A name of only spaces trims to empty, so it is refused with an error and the
                // screen stays open.
                if(tmpName.trim().length() == 0)
                {
                    nameError = true;
                    return;
                }

                // The record stores context.score as its score. sortRecords runs right after
                // so the table stays ordered before the score screen reads it.
                context.addRecord(context.score, tmpName.trim());
                context.sortRecords();

                mode = -3;
            }
            // cancel
            else if(key_code == -7)
            {
                mode = -3;
            }
            return;
        }
        else
        {
            // done
            if(key_code == -6 || key_code == 53)
            {
                String tmpName = "";

                for(int i=0;i < nameLength;i++)
                    tmpName += alphabet[nameIndices[i]];

                // The strict check also refuses a name starting with a space, so " AB" fails here
                // even though it trims to a non-empty string.
                if(tmpName.trim().length() == 0 || nameIndices[0] == 0 || nameIndices[0] > 26)
                {
                    nameError = true;
                    return;
                }

                context.addRecord(context.score, tmpName.trim());
                context.sortRecords();

                mode = -3;
            }
            return;
        }
    }

    /**
     * Draws the heading, a white box sized for eight letters, the current letters, a blinking
     * cursor underline and any error message. Anchor 17 is TOP|HCENTER and 20 is TOP|LEFT,
     * following the Graphics constants.
     */
    private void paintNameEntry(DirectGraphicsHolder holder)
    {
        final Graphics g = holder.graphics;
        final int l_fh = context.fontLineHeight;
        int sz = context.fontRenderer.getCharWidth('A')+1;
        // Box width allows one 'A' width plus one pixel per slot and a small margin. Example: an
        // 'A' 6 pixels wide gives sz 7 and w 2+56+3 = 61.
        int w = 2 + nameLength * sz + 3;
        int h = context.getScreenHeight();
        int x = 2;
        int y = 10;
        int cx = 0;

        context.fontRenderer.drawStringAligned(g, "Enter Name", context.getScreenWidth() / 2, 2, 17);

        y += context.fontRenderer.lineHeight;
        x = 2;

        context.fontRenderer.drawStringAligned(g, "Your Name:", x, y, 20);

        g.setColor(0xffffff);
        g.fillRect(x, y+l_fh, w, context.fontRenderer.lineHeight+10);

        // The letters start just under the label and sit 3 pixels further down, inside the white
        // box drawn one fontLineHeight below the label.
        y += context.fontRenderer.lineHeight + 1;

        g.setColor(0);
        for (int i=0;i < nameLength;i++)
        {
            context.fontRenderer.drawStringAligned(g, alphabet[nameIndices[i]], x, y + 3, 20);
            if (i == cursorPos)
                cx = x;
            // Letters advance by their real drawn width, so the cursor x recorded in cx follows
            // the actual layout even when a space is narrower than a letter.
            x += context.fontRenderer.getStringWidth(alphabet[nameIndices[i]]) + 1;
        }

        
        // The underline shows only on renders where the counter has reached 5. Since it resets to
        // 0 and is then incremented to 1, it appears once in every five renders.
        if (cursorBlink == 5)
        {
            // cursor underline, drawn every fifth frame
            g.setColor(0);
            g.drawLine(cx, y + context.fontRenderer.lineHeight + 4, cx + context.fontRenderer.getCharWidth('A') + 1, y + context.fontRenderer.lineHeight + 4);
            cursorBlink = 0;
        }

        // Restores a full-screen clip so drawArrows, called after this, is not cut off.
        g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        

        cursorBlink++;

        if (nameError)
            context.fontRenderer.drawStringAligned(g, "Name Error!", 2,
                    context.fontRenderer.lineHeight + 10 + l_fh + context.fontRenderer.lineHeight + 10 + 2, 20);
    }

    /**
     * Lists at most the first five records, names left-aligned 3 pixels in and scores
     * right-aligned 3 pixels from the clip's right edge. Records are expected to be sorted already
     * by sortRecords.
     */
    private void paintScoreTable(DirectGraphicsHolder holder)
    {
        final Graphics g = holder.graphics;
        final int l_fh = context.fontLineHeight;
        final int h = context.getScreenHeight();
        final int offset_y = 3;
        int y = offset_y + l_fh;

        context.fontRenderer.drawStringAligned(g, title, context.getScreenWidth() / 2, 2, 17);

        // Clamps to five rows. Example: recordCount 3 draws three rows, and recordCount 12 still
        // draws five.
        short r = (5 > context.recordCount) ? context.recordCount : 5;
        int i;

        for (i=0;i < r;i++)
        {
            context.fontRenderer.drawStringAligned(g, context.recordNames[i], 3, y, 20);
            context.fontRenderer.drawStringAligned(g, context.recordScores[i],
                               g.getClipWidth() - context.fontRenderer.getStringWidth(context.recordScores[i]) - 3, y, 20);
            y += l_fh;
        }

        g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
    }

    /**
     * Resets the clip, draws either the HUD or the black splash background, then the current
     * state's content, and finally the arrows. The splash images stack downward from y 2, each
     * centred horizontally.
     */
    public final void render(DirectGraphicsHolder holder, boolean b)
    {
        final Graphics g = holder.graphics;

                g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        
            if (state != 7)
                context.drawHud(g);
            else
            {
                g.setColor(0);
                g.fillRect(0, 0, context.getScreenWidth(), context.getScreenHeight());

                int x = context.getScreenWidth() >> 1;
                int y = 2;

                g.drawImage(topImage, x, y, 17);
                y += topImage.getHeight();
                g.drawImage(middleImage, x, y, 17);
                y += middleImage.getHeight();
                g.drawImage(bottomImage, x, y, 17);
            }
            
        switch(state)
        {
            // main screen
            case 4: // main menu
            {
                if(!subMenuOpen)
                {
                    // Centres the six options vertically. Example: height 208 with 16-pixel lines
                    // starts at (208-96)/2 = 56.
                    int y = (context.getScreenHeight() - 6 * context.fontRenderer.lineHeight) / 2;
                    String[] options = new String[6];
                    options[0] = context.getText(1);
                    options[1] = context.getText(0);
                    options[2] = context.getText(2);
                    options[3] = context.getText(3);
                    options[4] = context.getText(73);
                    options[5] = context.getText(5);

                    int x = context.getScreenWidth() / 2;

                    // Option order matches the onEvent cases: 0 start game, 1 sounds, 2 scores, 3
                    // controls, 4 help and 5 the panel, so maxIndex 5 covers all six.
                    for(int i=0;i < options.length;i++)
                    {
                        context.fontRenderer.drawStringAligned(g, options[i], x, y, Graphics.TOP|Graphics.HCENTER);

                        if(selectedIndex == i)
                        {
                            final int wi = context.fontRenderer.getStringWidth(options[i]);
                            // Markers sit one frame width away from the text on each side.
                            // Example: x 88, text width 40 and frame width 5 put the left marker
                            // at 58 and the right at 113, leaving 5-pixel gaps from the text at 68
                            // and 108.
                            int o_x = x - wi/2 - context.buttonDown.frameWidths[0]*2;

                            context.buttonDown.drawFrame(g, 0, o_x, y, false);

                            int o_y = x + wi/2 + context.buttonDown.frameWidths[0];

                            context.buttonDown.drawFrame(g, 0, o_y, y, false);
                        }

                        y += context.fontRenderer.lineHeight;
                    }
                }
                else // submenu
                {
                    g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
                    int x = context.getScreenWidth()>>1;
                    int y = 0;

                    final int h = context.getScreenHeight();

                    if(wrappedLines == null)
                    {
                        int w = context.getScreenWidth();
                        wrappedLines = context.fontRenderer.wrap(context.getText(10), w);
                    }

                    Vector lines = wrappedLines;

                    int total_lines = lines.size();
                    int lh = context.fontLineHeight;

                    // Net effect centres the block of lines, since lh equals fontLineHeight. The
                    // frame then adds one line of padding above and below. Example: height 208,
                    // three lines of 16 give text at y 80 and a frame from 64, 80 pixels tall.
                    y = ((context.getScreenHeight() - total_lines*context.fontLineHeight)>>1);
                    y -= context.fontLineHeight;
                    y += lh;

                    Actor.drawFrame(g, 0, y - context.fontLineHeight,
                                               context.getScreenWidth(),
                                               (total_lines+2)*context.fontLineHeight);

                    for(int i=0;i < total_lines;i++)
                    {
                        context.fontRenderer.drawStringAligned(g, (String)lines.elementAt(i), x, y, Graphics.TOP|Graphics.HCENTER);
                        y += context.fontLineHeight;
                    }
                }
                break;
            }
            // high score table
            case 3:
                paintScoreTable(holder);
                break;

            case 2:
            case 1: // text screens
            case 5: // sounds
            {
                final int l_fh = context.fontLineHeight;
                // Text must end above arrowSize at the bottom, leaving room for the arrows.
                final int h = context.getScreenHeight() - arrowSize;
                int align = 20;
                
                context.fontRenderer.drawStringAligned(g, title, context.getScreenWidth()/2, 2, Graphics.TOP|Graphics.HCENTER);
                int y = 10 + l_fh;

                int x = 2;

                hasMoreLines = false;

                if (state == 5)
                {
                    x = context.getScreenWidth()/2;
                    align = Graphics.TOP|Graphics.HCENTER;

                    // The sounds screen centres its lines within the area above arrowSize. The
                    // other text screens start from the top-left.
                    y += (h - textLines.size()*l_fh)/2;
                }
                
                // Starts at scrollOffset and stops as soon as the next line would reach the limit.
                // Example: h 200, l_fh 16 and start y 26 draw ten lines, since after ten y is 186
                // and 186+16 ≥ 200.
                for(int i = scrollOffset;i < textLines.size();i++)
                {
                    final String line = (String)textLines.elementAt(i);

                    context.fontRenderer.drawStringAligned(g, line, x, y, align);

                    y += l_fh;

                    // Drawing stops one line before the footer limit and flags more text. onKeyPressed
                    // reads that flag to allow scrolling down.
                    if(y + l_fh >= h && i+1 < textLines.size())
                    {
                        hasMoreLines = true;
                        break;
                    }
                }

                // Scroll indicators come from one overlayImage. The top clip shows only its first
                // seven rows, and the bottom one, drawn seven pixels higher than the clip start,
                // shows only its rows from the eighth onward.
                if(scrollOffset > 0)
                {
                    g.setClip(0, 0, context.getScreenWidth(), 7);
                    g.drawImage(context.overlayImage, 1, 0, 20);
                }

                if(hasMoreLines)
                {
                    g.setClip(0, context.getScreenHeight() - context.selectionImage.getHeight(),
                                 context.getScreenWidth(), context.getScreenHeight());
                    g.drawImage(context.overlayImage, 1, context.getScreenHeight()-context.selectionImage.getHeight()-7, 20);
                }
                
                g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());

                break;
            }

            // music prompt
            case 6:
            {
                final int lines = itemList.size();
                int x = context.getScreenWidth()>>1;
                // Centres the prompt lines vertically around the middle of the screen.
                int y = (context.getScreenHeight()>>1) -  (lines * context.fontLineHeight >> 1);

                for(int i=0;i < lines;i++)
                {
                    context.fontRenderer.drawStringAligned(g, (String)itemList.elementAt(i), x, y, 5);
                    y += context.fontLineHeight;
                }

                break;
            }

            // startup
            case 7:
            {
                if(mode == -1)
                {
                    // Progress bar: a black box, a teal fill proportional to loadStep out of 13,
                    // and a white border. Example: barWidth 154 at step 6 fills (152*6)/13 = 70
                    // pixels. Once loading is done, text 8 replaces the bar at the bottom edge.
                    if(loadStep < 13)
                    {   // load progress bar
                        final int i = 0xffffff;
                        final int m = 0;

                        g.setColor(m);
                        g.setClip(barX, barY, barWidth, barHeight);
                        g.fillRect(barX, barY, barWidth, barHeight);

                        g.setColor(0x00758c);
                        g.fillRect(barX + 1, barY + 1, (barWidth-2) * loadStep / 13, barHeight - 1);

                        g.setColor(i);
                        g.drawRect(barX, barY, barWidth - 1, barHeight - 1);
                    }
                    else
                    {
                        g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
                        context.fontRenderer.drawStringAligned(g, context.getText(8), 0, context.getScreenHeight(), Graphics.BOTTOM);
                    }
                }
                break;
            }

            case 10: // high score name selection
                paintNameEntry(holder);
            break;
        }

        // arrows
        drawArrows(g);
    }

    /**
     * Resets shared screen state (splash images, slots, scrolling, mode -2 with full energy)
     * before building the new screen. States 9 and 10 have side effects here: 9 switches context
     * to screen 0 at once, and 10 clears the static name.
     */
    private void enterState(int state)
    {
        topImage = null;
        middleImage = null;
        bottomImage = null;

        setSlots(-1, -1);
        this.state = state;
        mode = -2;
        energy = FixedMath.toFixed(100);

        hasMoreLines = false;
        scrollOffset = 0;

        switch(state)
        {
            case 1: // help screen
                title = context.getText(73);
                textLines = context.fontRenderer.wrap(context.getText(74), context.getScreenWidth() - 4);
                setSlots(0,-1);
                break;

            case 2: // control settings view
            {
                title = context.getText(3);
                textLines = new Vector();
                String empty = new String("");
                // Controls text is strings 43 to 72, each wrapped separately and followed by one
                // blank line, so the blocks stay visually apart when scrolled.
                for (int i = 43; i < 73; i++)
                {
                    Vector lines = context.fontRenderer.wrap(context.getText(i), context.getScreenWidth() - 4);
                    for (int j = 0; j < lines.size(); j++)
                        textLines.addElement(lines.elementAt(j));
                    textLines.addElement(empty);
                }
                setSlots(0,-1);
                break;
            }

            case 3: // scores
            {
                title = context.getText(2);
                textLines = context.fontRenderer.wrap(context.getText(42), context.getScreenWidth() - 4);

                setSlots(0,-1);
                
                break;
            }

            case 4: // main menu
                // Each entry into the menu highlights the first option again.
                selectedIndex = 0;
                maxIndex = 5;
                bottomImage = PngLoader.load("/sp3.png", null, false);
                setSlots(0,3);
                break;

            case 5: // sounds menu
            {
                title = context.getText(0);
                textLines = new Vector();

                // The single line reflects the current sound setting, so onEvent's toggle keeps it
                // in step by replacing it.
                if(context.soundManager.soundEnabled)
                    textLines.addElement(context.getText(14));
                else
                    textLines.addElement(context.getText(16));
                setSlots(0,3);
                break;
            }

            case 6: // music prompt
            {
                String text = context.getText(17);
                itemList = context.fontRenderer.wrap(text, context.getScreenWidth() - 2);
                setSlots(1,3);
                break;
            }

            case 9: // start game
                context.screenManager.setScreen(0);
                break;

            case 10: // name entry for high scores
                title = "Enter Name";

                for(int i=0;i < nameLength;i++)
                    nameIndices[i] = 0;

                currentLetter = 0;
                cursorPos = 0;
                // Stops the current sound so name entry starts quiet; the name starts as eight
                // spaces with the cursor on the first slot.
                context.soundManager.stopCurrent();
                setSlots(1,3);
                break;

            case 7: // startup
            {
                topImage = PngLoader.load("/sp1.png", null, false);
                middleImage = PngLoader.load("/sp2.png", null, false);
                bottomImage = PngLoader.load("/sp3.png", null, false);
                
                // Loading restarts from step 0, so advanceLoad runs all 13 steps again whenever
                // the startup screen is entered.
                loadStep = 0;
                // Minimum time on the startup screen, counted in the tick units passed to
                // update.
                timeLimit = 10000;

                break;
            }
        }
    }

    /**
     * Applies the music answer and persists it together with the other settings.
     */
    private void setMusicEnabled(boolean enabled)
    {
        context.soundManager.setEnabled(enabled);
        context.saveSettings();
    }

    /**
     * Per-mode step for the startup screen. During fade-in it waits for energy 0, when idle it
     * loads one step per call, and during fade-out it waits for full energy before moving on.
     */
    private void tick(int l)
    {
        switch(mode)
        {
            case -2: // entering active state
                // Zeroing elapsedTicks when the fade-in ends makes timeLimit count from the first
                // idle tick, not from the start of the fade.
                if(energy == 0)
                {
                    mode = -1;
                    elapsedTicks = 0;
                    return;
                }
                break;

            case -1: // idle
                if(state == 7)
                {
                    advanceLoad(l);
                    return;
                }

                // For states other than 7, a screen leaves on its own once elapsedTicks passes
                // timeLimit, restarting the count for the next state.
                elapsedTicks += l;

                if(elapsedTicks > timeLimit)
                {
                    mode = -3;
                    elapsedTicks = 0;
                    return;
                }
                break;

            case -3: // transitioning to new state
                // Only startup moves on from inside tick, to the main menu. update handles this
                // transition for the other states.
                if(energy == FixedMath.toFixed(100))
                {
                    switch(state)
                    {
                        case 7:
                            enterState(4);
                            break;
                    }
                }
                break;
        }
    }
}
