/*
 * Holds the shared game state and assets and provides screen metrics, text lookup, persisted
 * settings and a five-entry high-score table. The constructor creates the sound, save and event
 * helpers, reads the settings and the text table, and loads the font and images. Screen size is
 * read through the ScreenManager chain to the owner's canvas, so that chain must already be wired.
 * High scores are loaded from a record store as a count followed by name/score string pairs. They
 * are changed with addRecord and written back in descending score order by sortRecords, and scores
 * are kept as decimal strings that are parsed whenever they are compared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen
{
    /**
     * Fixed-point values built with FixedMath.toFixed; the constructor sets tickCount to
     * BASE_SPEED times SPEED_SCALE using FixedMath.multiply.
     */
    public static final int BASE_SPEED = FixedMath.toFixed(100, 0);
    public static final int GRAVITY = FixedMath.toFixed(500, 0);
    public static final int SPEED_SCALE = FixedMath.toFixed(1, 37);

    public ScreenManager screenManager;
    public int tickCount;
    public short lives;
    public short stageType;
    public int levelIndex;
    public int totalItems;
    public Image sparkImage;
    public Image cursorImage;
    public Image selectionImage;
    public int timeLeft;
    public Image bulletImage;
    public BitmapFont fontRenderer;
    public int fontLineHeight;
    public Image backgroundImage;
    public Image overlayImage;
    public Image menuImage;
    public Image logoImage;
    public FrameSet buttonUp;
    public FrameSet buttonDown;
    public FrameSet buttonLeft;
    public FrameSet buttonRight;
    public FrameSet buttonPause;
    public FrameSet buttonCancel;
    public FrameSet buttonHelp;
    public FrameSet buttonOk;
    public FrameSet buttonSoft;
    public FrameSet buttonBack;
    public FrameSet buttonMenu;
    public FrameSet buttonFire;
    public FrameSet buttonExit;
    public boolean isLoaded;
    public boolean isGameOver;
    public int chainValue;
    public int topBound;
    public byte difficulty;
    public SoundManager soundManager;
    public int scrollX;
    public int scrollY;
    public int slotIconX;
    public int score;
    public int slotIconY;
    public boolean stageOver;
    public int bottomBound;
    public boolean vibrationEnabled;
    /**
     * Indices 0 to 73 each hold one line of the text resource, and index 74 holds the multi-line
     * remainder.
     */
    public String[] textTable;
    /**
     * recordNames and recordScores are parallel arrays of at most five entries; after loadRecords,
     * the entries from recordCount on are null.
     */
    public short recordCount;
    public int[] laneX;
    public String[] recordNames;
    public String[] recordScores;
    public int rowHeight;
    public int colWidth;
    public int margin;
    public int shakeRange;
    public Walker walker;
    public LaneManager activeLevel;
    public LaneManager itemStore;
    public EventDispatcher events;
    public SaveManager settingsStore;
    public boolean menuOpen;
    public PlayerSprite inputHandler;
    public boolean isFirstFrame;
    public int pageIndex;
    public Image iconImage;
    public Jumper jumper;
    public boolean savedSoundFlag;
    public int comboLength;
    public RandomGenerator randomGenerator;
    public int selectedIndex;
    public int level;
    public Sprite effectsLayer;
    public int topLimit;
    public int chainScore;
    public int maxCombo;
    public int maxChainScore;

    public GameScreen(ScreenManager screenManager)
    {
        this.textTable = new String[75];
        this.laneX = new int[6];
        this.recordNames = new String[5];
        this.recordScores = new String[5];
        this.screenManager = screenManager;
        this.isLoaded = false;
        this.vibrationEnabled = false;
        this.isFirstFrame = false;
        this.selectedIndex = -1;
        this.settingsStore = new SaveManager();
        this.soundManager = new SoundManager();
        this.events = new EventDispatcher();
        // Runs after soundManager is created because it calls setEnabled on it; loadTextTable then
        // needs screenManager, set above, to read the version property.
        this.loadSettings();
        this.loadTextTable();
        this.fontRenderer = new BitmapFont("/fl.png", "/fl.dat");
        this.fontLineHeight = this.fontRenderer.lineHeight;
        this.selectionImage = PngLoader.load("/sf.png", null, false);
        this.overlayImage = PngLoader.load("/ta.png", null, false);
        this.randomGenerator = new RandomGenerator();
        // Integer division: on a 176 by 208 screen, rowHeight is 29, shakeRange is 7 and margin is
        // 2.
        this.rowHeight = this.getScreenHeight() / 7;
        this.shakeRange = this.getScreenWidth() / 24;
        this.margin = this.getScreenHeight() / 100;
        this.tickCount = FixedMath.multiply(BASE_SPEED ,  SPEED_SCALE );
    }

    public final int getScreenHeight()
    {
        return this.screenManager.sceneManager.owner.canvas.getHeight();
    }

    public final int getScreenWidth()
    {
        return this.screenManager.sceneManager.owner.canvas.getWidth();
    }

    public final String getText(int index)
    {
        return this.textTable[index];
    }

    private void loadSettings()
    {
        DataReader settingsReader;

        // Reads the two flags in the order saveSettings writes them, sound first and then
        // vibration; with no saved file, both stay off.
        if ((settingsReader = this.settingsStore.load("/settings.dat")) != null) {
            this.soundManager.setEnabled(settingsReader.readBoolean());
            this.vibrationEnabled = settingsReader.readBoolean();
        } else {
            this.soundManager.setEnabled(false);
            this.vibrationEnabled = false;
        }
    }

    private void loadTextTable()
    {
        DataReader textReader = null;

        try {
            // A RuntimeException while loading leaves the reader null, and the text table then
            // keeps its nulls.
            textReader = new SaveManager().load("/lte.txt");
        } catch (RuntimeException e) {
        }

        if (textReader != null) {
            int i;
            for(i = 0; i < 74; ++i) {
                this.textTable[i] = textReader.readLine();
            }

            // The last entry collects the remaining lines, with the version appended to the eleventh
            StringBuffer aboutText = new StringBuffer("");
            String aboutLine;
            i = 0;

            // The for loop reads one line ahead, so after ten passes aboutLine already holds the
            // eleventh line, which has not yet been appended.
            for(aboutLine = textReader.readLine(); i < 10; aboutLine = textReader.readLine()) {
                aboutText.append(aboutLine);
                aboutText.append('\n');
                ++i;
            }

            aboutLine = aboutLine + " " + this.screenManager.sceneManager.owner.midlet.getAppProperty("MIDlet-Version");

            // Appends the eleventh line with its version, then every further line until readLine
            // returns null.
            while(aboutLine != null) {
                aboutText.append(aboutLine);
                aboutText.append('\n');
                aboutLine = textReader.readLine();
            }

            this.textTable[74] = aboutText.toString();
        }
    }

    public final void saveSettings()
    {
        // savedSoundFlag keeps the sound setting that was last written.
        this.savedSoundFlag = this.soundManager.soundEnabled;
        DataWriter settingsWriter;
        (settingsWriter = new DataWriter()).writeBoolean(this.soundManager.soundEnabled);
        settingsWriter.writeBoolean(this.vibrationEnabled);
        SaveManager.save("/settings.dat", settingsWriter);
    }

    /**
     * Moves current toward target by activeEffectLimit scaled by focusY with FixedMath.multiply,
     * and never goes past target. The sign of the step is flipped when target is below current.
     * For example, current 10, target 12 and a scaled step of 5 give 15, which passes 12, so 12 is
     * returned. A zero limit returns current unchanged.
     */
    public static final int approach(int current, int target, int activeEffectLimit, int focusY)
    {
        int result;
        if (current == target) {
            result = target;
        } else if (activeEffectLimit == 0) {
            result = current;
        } else {
            if (current > target) {
                activeEffectLimit *= -1;
            }

            result = current + FixedMath.multiply(activeEffectLimit, focusY);
            // True when the step has not crossed target in either direction; otherwise the code
            // falls through and clamps to target.
            if ((current <= target || result >= target) && (current >= target || result <= target)) {
                return result;
            }

            result = target;
        }

        return result;
    }

    private void clearRecords()
    {
        this.recordCount = 0;
        int i = 0;

        while(true) {
            if (i >= 5) {
                return;
            }

            this.recordNames[i] = null;
            this.recordScores[i] = null;
            ++i;
        }
    }

    public final void loadRecords()
    {
        // Starts from an empty table, so a missing or unreadable store gives zero records.
        this.clearRecords();
        DataReader recordReader = null;

        try {
            // If building the reader throws, recordReader stays null and the table stays empty.
            recordReader = new DataReader(readScoresRecord());
        } catch (Exception e) {
        }

        if (recordReader == null) {
            this.recordCount = 0;
        } else {
            this.recordCount = recordReader.readShort();
            // The count is capped at the array size of five, so a larger stored count reads only
            // the first five pairs.
            if (this.recordCount > 5) {
                this.recordCount = 5;
            }

            for(int i = 0; i < this.recordCount; ++i) {
                this.recordNames[i] = recordReader.readUTF();
                this.recordScores[i] = recordReader.readUTF();
            }

        }
    }

    /**
     * With fewer than five entries, the record is appended at recordCount, because
     * findLowestRecordIndex then returns 0 for any score. When the table is full, the record
     * replaces the lowest score not above the new one; if every stored score is higher, nothing
     * changes. Nothing is re-sorted or saved here; sortRecords does that.
     */
    public final void addRecord(int score, String name)
    {
        int index;
        if ((index = this.findLowestRecordIndex(score)) >= 0) {
            if (this.recordCount == 5) {
                this.recordScores[index] = new String("");
                this.recordScores[index] = new StringBuffer().append(this.recordScores[index]).append(score).toString();
                this.recordNames[index] = new String("");
                this.recordNames[index] = new StringBuffer().append(this.recordNames[index]).append(name).toString();
                return;
            }

            short slot = this.recordCount;
            this.recordScores[slot] = new String("");
            this.recordScores[slot] = new StringBuffer().append(this.recordScores[slot]).append(score).toString();
            this.recordNames[slot] = new String("");
            this.recordNames[slot] = new StringBuffer().append(this.recordNames[slot]).append(name).toString();
            this.recordCount++;
        }
    }

    /**
     * Returns 0 whenever fewer than five records exist, meaning there is room. Otherwise it finds
     * the smallest stored score not above value, using <= so a later equal score wins. For scores
     * 50, 30, 30, 80, 90 and value 40, the result is index 2. It returns -1 when every stored
     * score exceeds value.
     */
    public final int findLowestRecordIndex(int value)
    {
        short count;
        if ((count = this.recordCount) < 5) {
            return 0;
        }

        int lowest = value;
        int index = -1;

        for(int i = 0; i < count; ++i) {
            int recordScore;
            // parseInt throws NumberFormatException if a stored score is not a decimal integer.
            if ((recordScore = Integer.parseInt(this.recordScores[i])) <= lowest) {
                lowest = recordScore;
                index = i;
            }
        }

        return index;
    }

    /**
     * Orders the table by score, highest first, with an exchange sort: each position i is swapped
     * with any later entry holding a higher score, and names move with their scores. It then
     * writes the count and each name/score pair, the layout loadRecords reads, as record 1 of the
     * score store.
     */
    public final void sortRecords()
    {
        DataWriter writer = new DataWriter();
        int i = 0;

        while(true) {
            // The outer loop stops once i reaches recordCount - 1, where the last entry is already
            // in place; with zero or one record, no swaps happen.
            if (i >= this.recordCount - 1) {
                writer.writeShort(this.recordCount);
                i = 0;

                while(i < this.recordCount) {
                    writer.writeString(this.recordNames[i]);
                    writer.writeString(this.recordScores[i]);
                    ++i;
                }

                writeScoresRecord(writer.toByteArray());
                return;
            }

            for(int j = i; j < this.recordCount; ++j) {
                if (Integer.parseInt(this.recordScores[i]) < Integer.parseInt(this.recordScores[j])) {
                    String temp = new String("");
                    temp = new StringBuffer().append(temp).append(this.recordScores[i]).toString();
                    this.recordScores[i] = this.recordScores[j];
                    this.recordScores[j] = temp;
                    temp = new String("");
                    temp = new StringBuffer().append(temp).append(this.recordNames[i]).toString();
                    this.recordNames[i] = this.recordNames[j];
                    this.recordNames[j] = temp;
                }
            }

            ++i;
        }
    }

    public int storedFontHeight;

    public final void backupFontHeight()
    {
        this.storedFontHeight = this.fontLineHeight;
    }

    /**
     * Draws value as decimal text in the bitmap font; getNumberWidth measures the same string.
     */
    public final void drawText(Graphics g, int value, int x, int y)
    {
        this.fontRenderer.drawString(g, (new StringBuffer("")).append(value).toString(), x, y);
    }

    public final int getNumberWidth(int value)
    {
        return this.fontRenderer.getStringWidth((new StringBuffer("")).append(value).toString());
    }

    public final void drawHud(Graphics g)
    {
        // Horizontal colour bands from top to bottom; each band is overdrawn by the next one
        int bandHeight = this.getScreenHeight() / 5;
        g.setColor(6606060);
        g.fillRect(0, 0, this.getScreenWidth(), 0 + bandHeight);
        int y = 0 + bandHeight;
        g.setColor(6606060);
        g.fillRect(0, y, this.getScreenWidth(), y + bandHeight * 3);
        y += bandHeight * 3;
        // The three stripes are stripeHeight - 1, stripeHeight and stripeHeight + 1 pixels, 3 *
        // stripeHeight in total; with bandHeight 41, stripeHeight is 6 and the stripes cover 18
        // pixels.
        int stripeHeight = bandHeight / 6;
        g.setColor(6723514);
        g.fillRect(0, y, this.getScreenWidth(), y + stripeHeight - 1);
        y += stripeHeight - 1;
        g.setColor(15052678);
        g.fillRect(0, y, this.getScreenWidth(), y + stripeHeight);
        y += stripeHeight;
        g.setColor(16569460);
        g.fillRect(0, y, this.getScreenWidth(), y + stripeHeight + 1);
        y += stripeHeight + 1;
        g.setColor(16557653);
        g.fillRect(0, y, this.getScreenWidth(), this.getScreenHeight() - y);
    }

    /**
     * Fills the rectangle, then outlines it in a second colour. drawRect covers width + 1 by
     * height + 1 pixels, so the border reaches one pixel past the fill on the right and at the
     * bottom.
     */
    public static final void drawPanel(Graphics g, int x, int y, int width, int height)
    {
        g.setColor(14203002);
        g.fillRect(x, y, width, height);
        g.setColor(5989198);
        g.drawRect(x, y, width, height);
    }

    /**
     * Returns the first record of the store, or null if there is none or opening fails; opening
     * with true creates the store when it is absent.
     */
    private static byte[] readScoresRecord() {
        byte[] data = null;

        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("/scores.dat", true)).getNumRecords() > 0) {
                data = store.getRecord(1);
            }

            store.closeRecordStore();
        } catch (Throwable e) {
        }

        return data;
    }

    /**
     * Overwrites record 1 if the store has any record, or else creates it. All errors are ignored,
     * so a failed save is silent; the store is closed either way.
     */
    private static void writeScoresRecord(byte[] data) {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("/scores.dat", true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Throwable e) {
            try {
                store.closeRecordStore();
            } catch (Throwable t) {
            }
        }

    }


}
