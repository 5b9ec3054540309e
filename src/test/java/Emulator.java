/*
 * Starts the game through MicroEmulator's headless launcher and gives tests ways to drive and
 * observe it. Tests call start or startStopped first, because screen and press reach the running
 * MIDlet through MIDletBridge. startStopped pauses the game loop, so units change only when a test
 * renders them. screen paints the current display into an image, and pixel reads colours back from
 * it. press sends a key and blocks until the game's event thread has handled it. Drawn is passed
 * to a unit's render call to record which images it drew, with mirrored ones kept apart.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as MicroEmulator's headless launcher does, and takes what it shows.
 */
final class Emulator
{
    static BATTLE_ON_THE_RIVER_KWAI_M1 start() {
        // The MIDlet is loaded with the system class loader, so the game class matches the one the
        // test sees. Without that, the cast below would fail.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "BATTLE_ON_THE_RIVER_KWAI_M1" });
        return (BATTLE_ON_THE_RIVER_KWAI_M1) MIDletBridge.getCurrentMIDlet();
    }

    // Stops the game's loop and lets its last frame pass, so that a test moves its units itself.
    static void stop(final BATTLE_ON_THE_RIVER_KWAI_M1 game) throws InterruptedException {
        game.pauseApp();
        // The sleep gives any frame already in progress time to finish before a test starts
        // changing unit fields.
        Thread.sleep(200);
    }

    static BATTLE_ON_THE_RIVER_KWAI_M1 startStopped() throws InterruptedException {
        final BATTLE_ON_THE_RIVER_KWAI_M1 game = start();
        stop(game);
        return game;
    }

    // What the emulator's display shows of the current screen, painted once.
    static Image screen() {
        // The image is 176 by 176, the area that the tests' coordinates and colour scans cover.
        final Image image = Image.createImage(176, 176);
        MIDletBridge.getMIDletAccess().getDisplayAccess().paint(image.getGraphics());
        return image;
    }

    // Presses the key of a game action in the emulator and waits until the game has handled it.
    static void press(final BATTLE_ON_THE_RIVER_KWAI_M1 game, final int gameAction) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(game.canvas.getKeyCode(gameAction));
        final CountDownLatch handled = new CountDownLatch(1);
        // callSerially queues this runnable on the emulator's event thread behind the key event,
        // so the latch opens only after the key has been handled.
        Display.getDisplay(game).callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        // The wait gives up after five seconds instead of hanging a test.
        handled.await(5, TimeUnit.SECONDS);
    }

    static int pixel(final Image image, final int x, final int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so results compare directly with 0xRRGGBB constants such
        // as the tile colours or 0xFFFFFF.
        return rgb[0] & 0xFFFFFF;
    }

    /** Graphics that records the images a unit draws. */
    static final class Drawn extends Graphics
    {
        /**
         * Images are kept in call order with duplicates, so tests can check whether a given sprite
         * was drawn at all in a frame.
         */
        final List<Image> images = new ArrayList<Image>();
        final List<Image> mirrored = new ArrayList<Image>();

        public void drawImage(final Image image, final int x, final int y, final int anchor) {
            this.images.add(image);
        }

        public void drawRegion(final Image image, final int xSrc, final int ySrc, final int width, final int height, final int transform, final int x, final int y, final int anchor) {
            (transform == Sprite.TRANS_MIRROR ? this.mirrored : this.images).add(image);
        }

        public void setColor(final int rgb) {
        }

        public void setFont(final Font font) {
        }
    }
}
