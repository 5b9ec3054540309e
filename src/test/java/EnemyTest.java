/*
 * Drives a single enemy one frame at a time with the game loop stopped. Each test sets the enemy's
 * position, heading or counters directly, calls render once per frame, and reads back its new
 * position, direction, water state and shooting state. Some tests also check the damage done to
 * the allies and the player. Every test builds a fresh game in the constructor, so field changes
 * made by one test never reach another. step is the shared helper, and holds checks a new
 * direction against the game's turn tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest
{
    // Steps of directions 0..7: down, left, right, down-left, down-right, up, up-left, up-right
    private static final int[] DX = { 0, -2, 2, -1, 1, 0, -1, 1 };
    /**
     * Paired with DX and indexed by direction: a straight step is 2 pixels, and a diagonal step is
     * 1 pixel on each axis. For example, direction 7 from 88, 40 ends at 89, 39.
     */
    private static final int[] DY = { 2, 0, 0, 1, 1, -2, -1, -1 };

    private final BATTLE_ON_THE_RIVER_KWAI_M1 game;
    private final Unit enemy;

    public EnemyTest() throws InterruptedException {
        this.game = Emulator.startStopped();
        // Only the first enemy is moved; the others stay where the stopped loop left them.
        this.enemy = this.game.enemies[0];
        this.enemy.energy = 1000;
        // A cooldown of 1000 keeps a shot from starting during the movement and terrain tests. The
        // shooting test lowers it to 1.
        this.enemy.cooldown = 1000;
    }

    // Puts the enemy at x, y heading in direction and renders one frame.
    private Emulator.Drawn step(final int x, final int y, final int direction) {
        this.enemy.posX = x;
        this.enemy.posY = y;
        this.enemy.direction = (byte) direction;
        final Emulator.Drawn g = new Emulator.Drawn();
        // One render both draws the enemy and advances it, so each call to step is exactly one
        // frame of movement and turning.
        this.enemy.render(g);
        return g;
    }

    /**
     * Linear scan; the byte entries are widened to int before the comparison. An empty table gives
     * false.
     */
    private static boolean holds(final byte[] table, final int direction) {
        for (int i = 0; i < table.length; ++i) {
            if (table[i] == direction) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enemiesRoamStraightTwoPixelsAndDiagonallyOne() {
        for (int direction = 0; direction < 8; ++direction) {
            // The point 88, 40 is land, as the terrain test's return to land shows, so every
            // heading here is a plain land step.
            final Emulator.Drawn g = step(88, 40, direction);
            // On land right, down-right and up-left show the frame of left, down-left and up-right mirrored.
            assertEquals("mirrored " + direction, direction == 2 || direction == 4 || direction == 6, !g.mirrored.isEmpty());
            assertEquals(88 + DX[direction], this.enemy.posX);
            assertEquals(40 + DY[direction], this.enemy.posY);
            assertEquals(direction, this.enemy.direction);
        }
    }

    @Test
    public void terrainTurnsAndSwimming() {
        // Each position is chosen so that the next sample falls on a given terrain. The test
        // checks only that the new direction is one of that terrain's allowed turns, not which
        // one.
        step(40, 20, 0);
        assertTrue("tile 4", holds(this.game.tileFourTurns, this.enemy.direction));
        step(137, 24, 3);
        assertTrue("tile 5", holds(this.game.tileFiveTurns, this.enemy.direction));
        step(88, 53, 4);
        assertTrue("shore from land", holds(this.game.landToShoreTurns, this.enemy.direction));
        step(88, 68, 5);
        assertTrue("shore from water", holds(this.game.waterToShoreTurns, this.enemy.direction));
        step(40, 85, 0);
        assertTrue("tile 3 from water", this.enemy.direction == 1 || this.enemy.direction == 2);
        // Resets the flag left set by the earlier water steps, so the sampling checks below start
        // from land.
        this.enemy.onWater = false;
        step(88, 69, 0);
        // At y 69 only one of the enemy's samples is in water, and that alone does not switch it
        // to swimming. At y 71 both samples are, and it does.
        assertFalse("one water sample", this.enemy.onWater);
        step(88, 71, 0);
        assertTrue("two water samples", this.enemy.onWater);
        step(88, 73, 0);
        // Frame index 10 is the one required while the enemy swims.
        assertEquals(10, this.enemy.frameIndex);
        step(88, 40, 0);
        assertFalse("back on land", this.enemy.onWater);
    }

    @Test
    public void everyBounceLeadsBackInsideByTheHeadingThatLeft() {
        for (int heading = 0; heading < 8; ++heading) {
            // Starts on the border the heading crosses: x 15 or 165, y 15 or 175, or 88 on an axis
            // the heading does not change. For example, heading 5 (up) starts at 88, 15.
            final int x = DX[heading] < 0 ? 15 : DX[heading] > 0 ? 165 : 88;
            final int y = DY[heading] < 0 ? 15 : DY[heading] > 0 ? 175 : 88;
            // Repeated twenty times so that turns varying between calls are all checked against
            // the bounds.
            for (int i = 0; i < 20; ++i) {
                step(x, y, heading);
                // A direction set after the heading left does not choose the bounce.
                this.enemy.direction = (byte) ((heading + 1) % 8);
                this.enemy.render(new Emulator.Drawn());
                // The render after the leaving step must put the enemy back exactly at x, y. So
                // the bounce reverses the heading that crossed the border, whatever direction is
                // set afterwards.
                assertEquals(x, this.enemy.posX);
                assertEquals(y, this.enemy.posY);
                this.enemy.render(new Emulator.Drawn());
                final String where = "heading " + heading + " then " + this.enemy.direction;
                // The following frame must stay within 15..165 horizontally and 15..175
                // vertically.
                assertTrue(where, this.enemy.posX >= 15 && this.enemy.posX <= 165);
                assertTrue(where, this.enemy.posY >= 15 && this.enemy.posY <= 175);
            }
        }
    }

    @Test
    public void enemiesShootAfterTheirCooldownThenTakeAFreshOne() {
        this.enemy.cooldown = 1;
        step(88, 40, 0);
        // With the cooldown at 1, the second frame starts a shot.
        step(88, 40, 0);
        assertTrue(this.enemy.shooting);
        final int fireDelay = this.enemy.fireDelay;
        assertTrue(fireDelay >= 10 && fireDelay <= 15);
        int held = 0;
        // The cap of 100 ends the loop even if shooting never stops.
        while (this.enemy.shooting && held < 100) {
            final Emulator.Drawn g = step(88, 40, 0);
            assertTrue(g.images.contains(this.game.enemySprites[24]));
            assertTrue("moved while shooting", !this.enemy.shooting || this.enemy.posY == 40);
            ++held;
        }
        // A shot lasts three frames per fireDelay unit, give or take up to two units. For example,
        // a fireDelay of 12 allows 31 to 36 frames.
        assertTrue("held " + held, held > 3 * (fireDelay - 2) && held <= 3 * fireDelay);
        // After a shot the cooldown is redrawn between 25 and 35, and the wait timer is cleared.
        assertTrue(this.enemy.cooldown >= 25 && this.enemy.cooldown <= 35);
        assertEquals(0, this.enemy.waitTimer);

        this.enemy.energy = 50;
        this.enemy.frameCounter = 0;
        // Starting from frameCounter 0, 127 frames take energy from 50 to 40.
        for (int i = 0; i < 127; ++i) {
            this.enemy.render(new Emulator.Drawn());
        }
        assertEquals(40, this.enemy.energy);

        this.enemy.energy = 0;
        this.enemy.shooting = false;
        final Emulator.Drawn g = step(88, 40, 0);
        assertFalse(this.enemy.shooting);
        // With no energy, no shot starts, yet sprite 24 is still drawn.
        assertTrue(g.images.contains(this.game.enemySprites[24]));
    }

    @Test
    public void enemiesAttackTheAlliesThenThePlayer() {
        this.enemy.energy = 6;
        // With energy 6, one frame shows a muzzle flash and leaves the allies' health summing to
        // 149.
        final Emulator.Drawn g = step(88, 40, 0);
        assertTrue(g.images.contains(this.game.fireFlashA) || g.images.contains(this.game.fireFlashB));
        assertEquals(149, this.game.allies[0].health + this.game.allies[1].health + this.game.allies[2].health);

        this.game.allies[0].health = 0;
        this.game.allies[1].health = 0;
        this.game.allies[2].health = 1;
        // The player's health must stay at 100 for as long as any ally still has health. The
        // 500-step cap ends the loop if the allies are never marked destroyed.
        for (int i = 0; i < 500 && !this.game.alliesDestroyed; ++i) {
            assertEquals(100, this.game.playerHealth);
            step(88, 40, 0);
        }
        assertEquals(0, this.game.allies[2].health);
        assertTrue(this.game.alliesDestroyed);

        this.enemy.frameCounter = 0;
        for (int i = 0; i < 30; ++i) {
            step(88, 40, 0);
        }
        // Once the allies are gone, 30 frames from frameCounter 0 take the player from 100 to 90.
        assertEquals(90, this.game.playerHealth);

        this.game.playerHealth = 1;
        for (int i = 0; i < 6; ++i) {
            step(88, 40, 0);
        }
        // Six frames take a player at health 1 to exactly 0, never below it.
        assertEquals(0, this.game.playerHealth);
    }

    @Test
    public void alliesAreDestroyedOnlyWhenAllThreeHaveNoHealth() {
        this.enemy.energy = 6;
        this.game.allies[0].health = 0;
        // A single ally at zero health is not enough to set alliesDestroyed.
        step(88, 40, 0);
        assertFalse(this.game.alliesDestroyed);
    }
}
