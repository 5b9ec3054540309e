/*
 * Runs the real game loop for half a second and checks that the canvas is current, that there are
 * three allies and that the enemies' frame counters advanced. It then stops the loop and paints
 * the screen once. The scan checks that every tile colour, the allies, the enemies and white
 * health text all appear. A second paint after changing playerHealth must differ in the top-left
 * health area.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class GameTest
{
    @Test
    public void startShowsTheMapTheUnitsAndTheHealthAndMovesOn() throws Exception {
        final BATTLE_ON_THE_RIVER_KWAI_M1 game = Emulator.start();
        // The counter is read before the wait; it changes only if the game loop actually ran.
        final int enemyFrame = game.enemies[0].frameCounter;
        Thread.sleep(500);
        assertSame(game.canvas, Display.getDisplay(game).getCurrent());
        assertEquals(3, game.allies.length);
        assertNotEquals(enemyFrame, game.enemies[0].frameCounter);
        Emulator.stop(game);
        for (int i = 0; i < game.enemies.length; ++i) {
            game.enemies[i].posY = 120;
        }
        final Image screen = Emulator.screen();
        final Set<Integer> colours = new HashSet<Integer>();
        for (int y = 0; y < 176; ++y) {
            for (int x = 0; x < 176; ++x) {
                colours.add(Emulator.pixel(screen, x, y));
            }
        }
        // Each entry of TILE_COLOURS must appear somewhere on the painted map.
        for (int code = 0; code < BATTLE_ON_THE_RIVER_KWAI_M1.TILE_COLOURS.length; ++code) {
            assertTrue("tile " + code, colours.contains(BATTLE_ON_THE_RIVER_KWAI_M1.TILE_COLOURS[code]));
        }
        // The ally front sprite's top-left pixel colour must appear at 88, 152 on screen.
        assertEquals(Emulator.pixel(game.allyFrontSprite, 0, 0), Emulator.pixel(screen, 88, 152));
        assertTrue("enemies", colours.contains(Emulator.pixel(game.enemySprites[0], 0, 0)));
        assertTrue("health", colours.contains(0xFFFFFF));
        // The health drawn at the top left shows the player's health as it changes.
        game.playerHealth = 7;
        final Image later = Emulator.screen();
        boolean changed = false;
        // Only the 60 by 12 area at the top left is compared, so the difference comes from the
        // health drawing alone.
        for (int y = 0; y < 12; ++y) {
            for (int x = 0; x < 60; ++x) {
                changed |= Emulator.pixel(screen, x, y) != Emulator.pixel(later, x, y);
            }
        }
        assertTrue("health changed", changed);
    }
}
