/*
 * Runs a small MIDP game in which enemy units roam a tiled river map while the player aims a
 * crosshair at them. startApp loads every sprite once, installs a Canvas that forwards paint and
 * key events back to this class, and starts a thread that only requests repaints. All simulation
 * therefore happens inside paint, so each repaint advances every Unit by one step. paint draws the
 * tiles, updates and draws the allies through Unit.drawUnit, and then calls render on each enemy,
 * which reads the terrain and turn tables and writes alliesDestroyed, playerHealth and
 * fireFlashCounter. keyPressed moves the crosshair inside the canvas, and on FIRE it marks every
 * covered enemy dead.
 */
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The game: the river map, the turn tables, the sprites, the allies, the enemies and the player,
 * and the loop that repaints its canvas about every 50 ms. Each frame every Unit moves
 * and draws itself.
 */
public class BATTLE_ON_THE_RIVER_KWAI_M1 extends MIDlet implements Runnable
{
    // Tiles are 16 px square: 11 x 11 of them cover the 176 x 176 canvas.
    static final int TILE = 16;
    // One plain colour per tile code, indexed by the code.
    static final int[] TILE_COLOURS = { 0x4A7A2A, 0x2A5AC8, 0xC8B46E, 0x1E3C8C, 0x6E5A32, 0x3C643C };
    /**
     * Declared above allies and enemies because field initializers run in textual order, and the
     * enemy constructor and the enemies initializer both call randomBetween. If it were declared
     * lower, random would still be null at that point and construction would throw a
     * NullPointerException.
     */
    private final Random random = new Random();
    // 0 land, 1 water, 2 shore, 3 a turning point in the river, 4 and 5 turning points on land
    byte[][] terrain = {
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 4, 0, 0, 0, 0, 0, 5, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 },
        { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
        { 1, 1, 3, 1, 1, 1, 1, 1, 3, 1, 1 },
        { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
        { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 5, 0, 0, 0, 0, 0, 4, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
    // Directions as the unit numbers them: 0 down, 1 left, 2 right, 3 down-left, 4 down-right,
    // 5 up, 6 up-left, 7 up-right.
    byte[] landToShoreTurns = { 0, 5 };
    /**
     * A unit arriving at the shore from water never picks 0 or 5, so it turns sideways or
     * diagonally rather than straight up or down.
     */
    byte[] waterToShoreTurns = { 1, 2, 3, 4, 6, 7 };
    /**
     * Tile 4 turns a unit into one of the four diagonals, and tile 5 into one of the four straight
     * directions.
     */
    byte[] tileFourTurns = { 3, 4, 6, 7 };
    byte[] tileFiveTurns = { 0, 1, 2, 5 };
    // Each bounce table holds only directions that lead away from the edge its heading crosses.
    byte[] bounceFromDown = { 5, 6, 7 };
    byte[] bounceFromLeft = { 2, 4, 7 };
    byte[] bounceFromRight = { 1, 3, 6 };
    byte[] bounceFromDownLeft = { 2, 5, 7 };
    byte[] bounceFromDownRight = { 1, 5, 6 };
    byte[] bounceFromUp = { 0, 3, 4 };
    byte[] bounceFromUpLeft = { 0, 2, 4 };
    byte[] bounceFromUpRight = { 0, 1, 3 };
    /**
     * Filled by startApp from sprite strips. enemySprites has 28 frames: render uses 0..23 for
     * walking and 24, 26 and 27 for the firing pose. explosionSprites has 4 frames and sinkSprites
     * has 9.
     */
    Image[] enemySprites;
    Image[] explosionSprites;
    Image[] sinkSprites;
    Image fireFlashA;
    Image fireFlashB;
    Image shieldSprite;
    Image allySideSprite;
    Image allyFrontSprite;
    /**
     * Built with the health-driven constructor, so each ally starts at 50 health, 150 in all.
     */
    Unit[] allies = {
        new Unit(this, 44, 150),
        new Unit(this, 88, 150),
        new Unit(this, 132, 150) };
    /**
     * Set by an enemy's render once the allies' health sums to 0. From then on, firing enemies
     * drain playerHealth instead of ally health.
     */
    boolean alliesDestroyed;
    int playerHealth = 100;
    /**
     * Shared by every firing enemy. Each one advances it once per frame and wraps it to 0 once it
     * passes 20.
     */
    int fireFlashCounter;
    // Enough energy to roam for a while before falling below 7 and attacking.
    Unit[] enemies = {
        new Unit(this, 30, 30, randomBetween(40, 80)),
        new Unit(this, 70, 30, randomBetween(40, 80)),
        new Unit(this, 110, 30, randomBetween(40, 80)),
        new Unit(this, 150, 30, randomBetween(40, 80)) };
    // The player's crosshair, moved AIM_STEP px a key press
    static final int AIM_STEP = 4;
    /**
     * 88 is half of the 176 px canvas, so the crosshair starts in the centre.
     */
    int targetX = 88;
    int targetY = 88;
    Canvas canvas;
    /**
     * Declared volatile so that the loop thread sees pauseApp or destroyApp setting it to null, or
     * startApp replacing it, and leaves its while loop.
     */
    private volatile Thread loop;

    // 0..n-1
    int randomInt(final int n) {
        return this.random.nextInt(n);
    }

    // lo..hi, both ends included
    int randomBetween(final int lo, final int hi) {
        // Example: randomBetween(40, 80) calls nextInt(41), which gives 0..40, and then adds 40.
        // hi must not be below lo, because nextInt rejects a bound of 0 or less.
        return lo + this.random.nextInt(hi - lo + 1);
    }

    /**
     * Example: y 150 gives row 150 / 16 = 9. Integer division truncates toward zero, so small
     * negative values also give 0.
     */
    static int toRow(final int y) {
        return y / TILE;
    }

    static int toColumn(final int x) {
        return x / TILE;
    }

    // Cuts a strip of equally wide frames into its images.
    private static Image[] loadFrames(final String name, final int count) throws IOException {
        final Image strip = Image.createImage(name);
        // Any width left over by the integer division is dropped at the right edge; for example, a
        // 283 px strip cut into 28 frames gives 10 px frames.
        final int width = strip.getWidth() / count;
        final Image[] frames = new Image[count];
        for (int i = 0; i < count; ++i) {
            frames[i] = Image.createImage(strip, i * width, 0, width, strip.getHeight(), 0);
        }
        return frames;
    }

    protected void startApp() throws MIDletStateChangeException {
        // The canvas doubles as a loaded flag. startApp runs again after pauseApp, and this check
        // stops the sprites being loaded twice while still letting a new loop thread start below.
        if (this.canvas == null) {
            try {
                this.enemySprites = loadFrames("/enemies.png", 28);
                this.explosionSprites = loadFrames("/explosions.png", 4);
                this.sinkSprites = loadFrames("/sink.png", 9);
                this.fireFlashA = Image.createImage("/flashA.png");
                this.fireFlashB = Image.createImage("/flashB.png");
                this.shieldSprite = Image.createImage("/shield.png");
                this.allySideSprite = Image.createImage("/allySide.png");
                this.allyFrontSprite = Image.createImage("/allyFront.png");
            }
            catch (IOException e) {
                // Throwing from startApp tells the application manager that the start failed,
                // instead of running on with null sprites.
                throw new MIDletStateChangeException(e.toString());
            }
            this.canvas = new Canvas() {
                protected void paint(final Graphics g) {
                    BATTLE_ON_THE_RIVER_KWAI_M1.this.paint(g);
                }

                protected void keyPressed(final int keyCode) {
                    // getGameAction turns the device key code into the UP, DOWN, LEFT, RIGHT or
                    // FIRE constants that keyPressed switches on.
                    BATTLE_ON_THE_RIVER_KWAI_M1.this.keyPressed(getGameAction(keyCode));
                }
            };
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        // Each start makes a fresh thread. An older thread, if still running, sees that loop no
        // longer equals itself and stops.
        this.loop = new Thread(this);
        this.loop.start();
    }

    protected void pauseApp() {
        this.loop = null;
    }

    protected void destroyApp(final boolean unconditional) {
        this.loop = null;
    }

    public void run() {
        // Only requests repaints, about 20 a second. The game advances inside paint, so slower
        // repaints also slow the game.
        while (this.loop == Thread.currentThread()) {
            this.canvas.repaint();
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    // Whether a sprite drawn centred on x with its top at top covers the crosshair.
    boolean covers(final Image sprite, final int x, final int top) {
        // The test is half-open on both axes. For example, a 20 px wide sprite centred on x 50
        // spans 40 through 59, so targetX 60 misses it.
        final int left = x - sprite.getWidth() / 2;
        return this.targetX >= left && this.targetX < left + sprite.getWidth()
            && this.targetY >= top && this.targetY < top + sprite.getHeight();
    }

    void keyPressed(final int gameAction) {
        switch (gameAction) {
            case Canvas.UP: {
                // Each axis is clamped. From targetY 2, UP gives max(0, -2) = 0, and DOWN stops at
                // the canvas height minus 1.
                this.targetY = Math.max(0, this.targetY - AIM_STEP);
                break;
            }
            case Canvas.DOWN: {
                this.targetY = Math.min(this.canvas.getHeight() - 1, this.targetY + AIM_STEP);
                break;
            }
            case Canvas.LEFT: {
                this.targetX = Math.max(0, this.targetX - AIM_STEP);
                break;
            }
            case Canvas.RIGHT: {
                this.targetX = Math.min(this.canvas.getWidth() - 1, this.targetX + AIM_STEP);
                break;
            }
            case Canvas.FIRE: {
                // Enemies are drawn with anchor BOTTOM|HCENTER, so a sprite's top is posY minus its height.
                final int height = this.enemySprites[0].getHeight();
                // Every enemy under the crosshair is marked dead, not only the first, and the size
                // of frame 0 is used for every frame. Marking an already dead enemy again changes
                // nothing.
                for (int i = 0; i < this.enemies.length; ++i) {
                    if (this.covers(this.enemySprites[0], this.enemies[i].posX, this.enemies[i].posY - height)) {
                        this.enemies[i].alive = false;
                    }
                }
                break;
            }
        }
    }

    void paint(final Graphics g) {
        // Tiles are painted first so that units, text and the crosshair appear on top of them.
        for (int row = 0; row < this.terrain.length; ++row) {
            for (int column = 0; column < this.terrain[row].length; ++column) {
                g.setColor(TILE_COLOURS[this.terrain[row][column]]);
                g.fillRect(column * TILE, row * TILE, TILE, TILE);
            }
        }
        // showShield is recomputed every frame before drawUnit reads it, so the shield follows the
        // crosshair at once.
        for (int i = 0; i < this.allies.length; ++i) {
            // Allies are drawn with anchor TOP|HCENTER; a covered ally is within 10 px of the
            // crosshair, so it faces front.
            this.allies[i].showShield = this.covers(this.allyFrontSprite, this.allies[i].posX, this.allies[i].posY);
            Unit.drawUnit(this.allies[i], g, this.targetX);
        }
        // Allies are drawn before enemies, so any health loss or alliesDestroyed flag set during
        // render only shows in the allies on the next frame.
        for (int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].render(g);
        }
        // render leaves the white, small, bold font set.
        g.drawString("Health " + this.playerHealth, 2, 2, Graphics.TOP | Graphics.LEFT);
        // The crosshair is drawn last, as a red plus sign 11 px across centred on targetX,
        // targetY.
        g.setColor(0xFF0000);
        g.drawLine(this.targetX - 5, this.targetY, this.targetX + 5, this.targetY);
        g.drawLine(this.targetX, this.targetY - 5, this.targetX, this.targetY + 5);
    }
}
