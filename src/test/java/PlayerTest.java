/*
 * Sends direction and fire keys through the emulator with the game loop stopped, so only key
 * handling and painting change the game. The tests cover crosshair movement and clamping, enemy
 * hits under the crosshair, and death animations on land and water. They also check how allies
 * turn toward the crosshair, show a shield when it covers them, and explode at zero health. aim is
 * the shared helper that walks the crosshair to a point.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PlayerTest
{
    private final BATTLE_ON_THE_RIVER_KWAI_M1 game;

    public PlayerTest() throws InterruptedException {
        this.game = Emulator.startStopped();
    }

    // Moves the crosshair from 88, 88 to x, y (each a multiple of 4) with the direction keys.
    private void aim(final int x, final int y) throws InterruptedException {
        // Each press moves the crosshair 4 pixels, so x and y must differ from 88 by a multiple of
        // 4, or the loop never ends. The horizontal axis is walked first.
        while (this.game.targetX != x) {
            Emulator.press(this.game, this.game.targetX < x ? Canvas.RIGHT : Canvas.LEFT);
        }
        while (this.game.targetY != y) {
            Emulator.press(this.game, this.game.targetY < y ? Canvas.DOWN : Canvas.UP);
        }
    }

    @Test
    public void keysMoveTheCrosshairInsideTheCanvasAndFireKillsTheEnemyUnderIt() throws Exception {
        aim(100, 100);
        final Unit enemy = this.game.enemies[1];
        // At 8, 16 from the crosshair the enemy is outside the hit area and survives. At 5, 16 it
        // is hit.
        enemy.posX = 100 + 8;
        enemy.posY = 100 + 16;
        Emulator.press(this.game, Canvas.FIRE);
        assertTrue("beside the sprite", enemy.alive);
        enemy.posX = 100 + 5;
        Emulator.press(this.game, Canvas.FIRE);
        assertFalse(enemy.alive);
        // Only the enemy under the crosshair dies.
        for (int i = 0; i < this.game.enemies.length; ++i) {
            assertEquals(i != 1, this.game.enemies[i].alive);
        }

        for (int i = 0; i < 50; ++i) {
            Emulator.press(this.game, Canvas.RIGHT);
            Emulator.press(this.game, Canvas.UP);
        }
        // Fifty presses from 100, 100 clamp the target at 175, 0, and the crosshair is drawn there
        // in red.
        assertEquals(175, this.game.targetX);
        assertEquals(0, this.game.targetY);
        assertEquals(0xFF0000, Emulator.pixel(Emulator.screen(), 172, 0));
    }

    @Test
    public void killedEnemiesExplodeOnLandAndSinkAndDriftOnWater() {
        final Unit enemy = this.game.enemies[0];
        enemy.alive = false;
        boolean exploded = false;
        // A dead enemy on land shows explosion sprite 0 within twenty frames and stops at
        // deathFrame 8. After that it draws nothing.
        for (int i = 0; i < 20; ++i) {
            final Emulator.Drawn g = new Emulator.Drawn();
            enemy.render(g);
            exploded |= g.images.contains(this.game.explosionSprites[0]);
        }
        assertTrue(exploded);
        assertEquals(8, enemy.deathFrame);
        final Emulator.Drawn after = new Emulator.Drawn();
        enemy.render(after);
        assertTrue(after.images.isEmpty());

        final Unit swimmer = this.game.enemies[1];
        swimmer.alive = false;
        swimmer.onWater = true;
        swimmer.posX = 100;
        boolean sank = false;
        // A dead enemy on water shows sink sprite 6 together with explosion sprite 0 in some
        // frame, and drifts left from x 100.
        for (int i = 0; i < 20; ++i) {
            final Emulator.Drawn g = new Emulator.Drawn();
            swimmer.render(g);
            sank |= g.images.contains(this.game.sinkSprites[6]) && g.images.contains(this.game.explosionSprites[0]);
        }
        assertTrue(sank);
        assertTrue("drifted left", swimmer.posX < 100);
    }

    @Test
    public void alliesFaceTheCrosshairShowTheShieldWhenCoveredAndExplodeAtNoHealth() throws Exception {
        final Unit ally = this.game.allies[1];
        final int allyColour = Emulator.pixel(this.game.allyFrontSprite, 0, 0);
        final int shieldColour = Emulator.pixel(this.game.shieldSprite, 0, 0);
        // The side sprite is wider: 7 px left of the ally's centre shows it, and not the front one.
        aim(ally.posX - 12, 100);
        assertEquals(allyColour, Emulator.pixel(Emulator.screen(), ally.posX - 7, ally.posY + 8));
        aim(ally.posX + 12, 100);
        assertEquals(allyColour, Emulator.pixel(Emulator.screen(), ally.posX - 7, ally.posY + 8));
        aim(ally.posX + 8, 100);
        assertTrue(allyColour != Emulator.pixel(Emulator.screen(), ally.posX - 7, ally.posY + 8));
        final Emulator.Drawn left = new Emulator.Drawn();
        // The third argument is the crosshair x: to the left the side sprite is drawn plain, and
        // to the right it is drawn mirrored.
        Unit.drawUnit(ally, left, ally.posX - 12);
        final Emulator.Drawn right = new Emulator.Drawn();
        Unit.drawUnit(ally, right, ally.posX + 12);
        assertTrue(left.images.contains(this.game.allySideSprite) && right.mirrored.contains(this.game.allySideSprite));
        assertFalse(ally.showShield);
        assertTrue(shieldColour != Emulator.pixel(Emulator.screen(), ally.posX - 16, ally.posY - 8));

        // A crosshair 4 right of and 6 below this ally covers it, so its shield shows at 16 left
        // and 8 above. The other allies show none.
        aim(ally.posX + 4, ally.posY + 6);
        assertEquals(shieldColour, Emulator.pixel(Emulator.screen(), ally.posX - 16, ally.posY - 8));
        assertFalse(this.game.allies[0].showShield || this.game.allies[2].showShield);

        ally.health = 0;
        // Each paint advances the ally even with the loop stopped, so twenty paints act as twenty
        // frames of its explosion.
        for (int i = 0; i < 20; ++i) {
            Emulator.screen();
        }
        assertFalse(ally.alive);
        assertEquals(Emulator.pixel(this.game.explosionSprites[2], 0, 0), Emulator.pixel(Emulator.screen(), ally.posX, ally.posY - 4));
    }
}
