/*
 * Moves, animates and kills the units of the game, in one of two forms chosen by the constructor
 * used. For enemies, render runs once per frame: it advances a byte clock, drains energy,
 * alternates roaming with firing pauses through cooldown and waitTimer, steps the unit by its
 * direction, samples the game's terrain to switch between land and water sprites and to pick
 * turns, turns the unit back at the edges, plays the death animation, and once energy falls below
 * 7 damages allies or the player through fields on the game. For allies, drawUnit chooses a facing
 * from the crosshair, draws the shield, and plays an explosion once health reaches 0.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One class serves two roles: render moves a unit that spends energy and fires, and drawUnit draws
 * a stationary unit tracked by health.
 */
final class Unit
{
    // Movement direction: 0 down, 1 left, 2 right, 3 down-left, 4 down-right, 5 up, 6 up-left, 7 up-right
    byte direction;
    /**
     * Per-unit clock for animation and timing, kept within 0..126 by both render and drawUnit.
     */
    byte frameCounter;
    /**
     * Holds the last index drawn from a turn or bounce table, and is always written just before it
     * is read.
     */
    byte randomIndex;
    /**
     * Heading of the last step taken inside the area, read when the unit has to turn back from an
     * edge.
     */
    byte lastDirection;
    /**
     * Stays 0 while the unit is alive; during the death animation it counts up every second frame
     * until it reaches 8.
     */
    byte deathFrame;
    int posX;
    int posY;
    /**
     * Position before the last step, used to undo a step that left the area and to sample the
     * previous tile.
     */
    int lastX;
    int lastY;
    /**
     * Base index into enemySprites for the walking image. Land directions use 0..8 and water
     * directions use 10..22.
     */
    int frameIndex;
    // Vertical offset used when looking up the terrain tile under the unit
    int rowOffset;
    /**
     * Selects the water sprite set for walking and firing, and the sinking death instead of the
     * land explosion.
     */
    boolean onWater;
    boolean alive;
    boolean turnPending;
    /**
     * Set by rightward and up-left moves so that the walking image is drawn mirrored.
     */
    boolean useAltFrame;
    /**
     * True while the unit stands still in its firing pose between two spells of roaming.
     */
    boolean shooting;
    boolean showShield;
    /**
     * Frames left before the next firing pause.
     */
    int cooldown;
    /**
     * Drains over time; below 7 the unit attacks every frame.
     */
    int energy;
    /**
     * Counts up during a firing pause until it reaches fireDelay.
     */
    int waitTimer;
    int fireDelay;
    int hpBarRed;
    int hpBarGreen;
    /**
     * Used only by the ally form: it starts at 50, firing enemies lower it, and 0 means dead.
     */
    public int health;
    private final BATTLE_ON_THE_RIVER_KWAI_M1 game;
    
    /**
     * Energy-driven form. A random starting cooldown of 25..35 frames staggers the first shot
     * between units, and health stays 0.
     */
    public Unit(BATTLE_ON_THE_RIVER_KWAI_M1 game, final int x, final int y, final int energy) {
        this.game = game;
        this.direction = 0;
        this.frameIndex = 0;
        // 6 matches direction 0, the starting heading, so the first tile sample uses the same
        // offset a downward step would.
        this.rowOffset = 6;
        this.onWater = false;
        this.alive = true;
        this.turnPending = false;
        this.useAltFrame = false;
        this.shooting = false;
        this.showShield = false;
        this.waitTimer = 0;
        this.posX = x;
        this.posY = y;
        this.lastX = x;
        this.lastY = y;
        this.energy = energy;
        this.cooldown = game.randomBetween(25, 35);
        this.hpBarRed = 50;
        this.hpBarGreen = 50;
    }
    
    /**
     * Health-driven form sets health to 50 for drawUnit and for enemy fire. Energy, cooldown,
     * lastX and lastY stay 0.
     */
    public Unit(final BATTLE_ON_THE_RIVER_KWAI_M1 game, final int x, final int y) {
        this.game = game;
        this.direction = 0;
        this.frameIndex = 0;
        this.rowOffset = 6;
        this.onWater = false;
        this.alive = true;
        this.turnPending = false;
        this.useAltFrame = false;
        this.shooting = false;
        this.showShield = false;
        this.waitTimer = 0;
        this.health = 50;
        this.posX = x;
        this.posY = y;
    }
    
    // Whether the position lies inside the playable area
    private static boolean isInBounds(final int x, final int y) {
        // x runs from 15 to 165 and y from 15 to 175, both ends included; for example, a unit at
        // posX 166 is outside.
        return y >= 15 && y <= 175 && x >= 15 && x <= 165;
    }
    
    // Draws the whole image flipped left to right.
    private static void drawMirrored(final Graphics g, final Image image, final int x, final int y, final int anchor) {
        // drawRegion applies the anchor to the mirrored region, so BOTTOM|HCENTER and TOP|HCENTER
        // place the image as drawImage would.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
    }
    
    public final void render(final Graphics g) {
        // frameCounter is a byte. Resetting it at 127 keeps it within 0..126 wherever it is used
        // below, so it never wraps negative.
        ++this.frameCounter;
        if (this.frameCounter >= 127) {
            this.frameCounter = 0;
        }
        // Energy drops at counter values 0, 13, ..., 117, which is ten times per 127-frame cycle.
        if (this.frameCounter % 13 == 0 && this.energy > 0) {
            // Example: an energy of 40 needs 34 drops to reach 6. At ten drops per 127 frames that
            // takes about 430 frames, roughly 21 s at one frame every 50 ms.
            --this.energy;
        }
        // cooldown only counts down while energy is above 0, so a unit with no energy never starts
        // another shot.
        if (!this.shooting && this.cooldown > 0 && this.energy > 0) {
            // Example: a cooldown of 30 lets the unit roam for 30 frames before its first firing
            // pause.
            --this.cooldown;
        } else if (this.cooldown == 0 && !this.shooting && this.alive && this.energy > 0) {
            // Starting a pause also stops movement, because the step branch below requires
            // !shooting.
            this.shooting = true;
            this.fireDelay = this.game.randomBetween(10, 15);
        } else if (this.shooting && this.alive && this.energy > 0) {
            if (this.frameCounter % 3 == 0) {
                ++this.waitTimer;
            }
            // waitTimer rises every third frame, so a fireDelay of 10..15 holds the firing pose
            // for about 30..45 frames.
            if (this.waitTimer >= this.fireDelay) {
                this.shooting = false;
                // Each finished shot picks a fresh random direction and a fresh cooldown.
                this.direction = (byte)this.game.randomInt(8);
                this.waitTimer = 0;
                this.cooldown = this.game.randomBetween(25, 35);
            }
            // The firing pose is frame 24 on land. On water, frames 26 and 27 alternate, with 26
            // shown on every third frame.
            if (!this.onWater) {
                // posX,posY mark the bottom centre of the sprite.
                g.drawImage(this.game.enemySprites[24], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else if (this.frameCounter % 3 == 0) {
                g.drawImage(this.game.enemySprites[26], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else {
                g.drawImage(this.game.enemySprites[27], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        // Bounds are tested before the move, so one step may leave the area. On the next frame the
        // out-of-bounds branch restores lastX/lastY.
        if (this.alive && isInBounds(this.posX, this.posY) && !this.shooting) {
            // Saved before moving so the out-of-bounds branch can undo the step and pick a bounce
            // from lastDirection.
            this.lastX = this.posX;
            this.lastY = this.posY;
            this.lastDirection = this.direction;
            switch (this.direction) {
                // Each case picks the land or water sprite base and the rowOffset used to sample
                // the tile: 6 for downward moves, 3 for sideways moves and 4 for upward moves.
                case 0: {
                    this.posY += 2;
                    if (!this.onWater) {
                        this.frameIndex = 0;
                    }
                    else {
                        this.frameIndex = 10;
                    }
                    this.rowOffset = 6;
                    break;
                }
                case 1: {
                    this.posX -= 2;
                    if (!this.onWater) {
                        this.frameIndex = 2;
                    }
                    else {
                        this.frameIndex = 12;
                    }
                    this.rowOffset = 3;
                    break;
                }
                case 2: {
                    this.posX += 2;
                    if (!this.onWater) {
                        this.frameIndex = 2;
                        this.useAltFrame = true;
                    }
                    else {
                        this.frameIndex = 14;
                    }
                    this.rowOffset = 3;
                    break;
                }
                case 3: {
                    // Diagonal moves go one pixel on each axis; straight moves go two pixels.
                    ++this.posY;
                    --this.posX;
                    if (!this.onWater) {
                        this.frameIndex = 4;
                    }
                    else {
                        this.frameIndex = 16;
                    }
                    this.rowOffset = 6;
                    break;
                }
                case 4: {
                    ++this.posY;
                    ++this.posX;
                    if (!this.onWater) {
                        this.frameIndex = 4;
                        this.useAltFrame = true;
                    }
                    else {
                        this.frameIndex = 18;
                    }
                    this.rowOffset = 6;
                    break;
                }
                case 5: {
                    this.posY -= 2;
                    if (!this.onWater) {
                        this.frameIndex = 6;
                    }
                    else {
                        this.frameIndex = 20;
                    }
                    this.rowOffset = 4;
                    break;
                }
                case 6: {
                    --this.posY;
                    --this.posX;
                    if (!this.onWater) {
                        this.frameIndex = 8;
                    }
                    else {
                        this.frameIndex = 22;
                    }
                    this.useAltFrame = true;
                    this.rowOffset = 4;
                    break;
                }
                case 7: {
                    --this.posY;
                    ++this.posX;
                    if (!this.onWater) {
                        this.frameIndex = 8;
                    }
                    else {
                        this.frameIndex = 22;
                    }
                    this.rowOffset = 4;
                    break;
                }
            }
            // The new tile is sampled at posY minus rowOffset. The previous tile is sampled at
            // lastY minus the same, newly chosen rowOffset, so both lookups in a step share one
            // offset.
            switch (this.game.terrain[BATTLE_ON_THE_RIVER_KWAI_M1.toRow(this.posY - this.rowOffset)][BATTLE_ON_THE_RIVER_KWAI_M1.toColumn(this.posX)]) {
                case 0: {
                    // A single land sample clears onWater at once, while setting it needs two
                    // water samples in a row.
                    this.onWater = false;
                    break;
                }
                case 1: {
                    // onWater turns true only when both the new and the previous sample are tile
                    // 1; otherwise it keeps its old value.
                    if (this.game.terrain[BATTLE_ON_THE_RIVER_KWAI_M1.toRow(this.lastY - this.rowOffset)][BATTLE_ON_THE_RIVER_KWAI_M1.toColumn(this.lastX)] == 1) {
                        this.onWater = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    // Arriving at the shore from land picks up or down, and arriving from water
                    // picks a sideways or diagonal turn. Moving along the shore matches neither
                    // branch, so the heading is kept.
                    if (this.game.terrain[BATTLE_ON_THE_RIVER_KWAI_M1.toRow(this.lastY - this.rowOffset)][BATTLE_ON_THE_RIVER_KWAI_M1.toColumn(this.lastX)] == 0 && !this.turnPending) {
                        // Reaching tile 2 from land and reaching it from water draw from different
                        // turn tables.
                        this.randomIndex = (byte)this.game.randomInt(this.game.landToShoreTurns.length);
                        this.direction = this.game.landToShoreTurns[this.randomIndex];
                        this.turnPending = true;
                    }
                    else if (this.game.terrain[BATTLE_ON_THE_RIVER_KWAI_M1.toRow(this.lastY - this.rowOffset)][BATTLE_ON_THE_RIVER_KWAI_M1.toColumn(this.lastX)] == 1 && !this.turnPending) {
                        this.randomIndex = (byte)this.game.randomInt(this.game.waterToShoreTurns.length);
                        this.direction = this.game.waterToShoreTurns[this.randomIndex];
                        this.turnPending = true;
                    }
                    this.turnPending = false;
                    break;
                }
                case 3: {
                    // Only a turning point reached from plain water turns the unit, and then only
                    // sideways.
                    if (this.game.terrain[BATTLE_ON_THE_RIVER_KWAI_M1.toRow(this.lastY - this.rowOffset)][BATTLE_ON_THE_RIVER_KWAI_M1.toColumn(this.lastX)] == 1 && !this.turnPending) {
                        // With randomInt(2) giving 0 or 1, the result is 1 (left) or 2 (right).
                        this.direction = (byte)this.game.randomInt(2);
                        ++this.direction;
                        this.turnPending = true;
                    }
                    this.turnPending = false;
                    break;
                }
                case 4: {
                    // Tiles 4 and 5 force a random turn on every visit, whatever the previous tile
                    // was.
                    this.randomIndex = (byte)this.game.randomInt(this.game.tileFourTurns.length);
                    this.direction = this.game.tileFourTurns[this.randomIndex];
                    break;
                }
                case 5: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.tileFiveTurns.length);
                    this.direction = this.game.tileFiveTurns[this.randomIndex];
                    break;
                }
            }
        }
        else if (this.alive && !isInBounds(this.posX, this.posY) && !this.shooting) {
            // Step back inside and pick a new direction away from the edge
            this.posX = this.lastX;
            this.posY = this.lastY;
            // The bounce table is chosen by the heading that left the area, not by any direction
            // set since.
            switch (this.lastDirection) {
                case 0: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromDown.length);
                    this.direction = this.game.bounceFromDown[this.randomIndex];
                    break;
                }
                case 1: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromLeft.length);
                    this.direction = this.game.bounceFromLeft[this.randomIndex];
                    break;
                }
                case 2: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromRight.length);
                    this.direction = this.game.bounceFromRight[this.randomIndex];
                    break;
                }
                case 3: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromDownLeft.length);
                    this.direction = this.game.bounceFromDownLeft[this.randomIndex];
                    break;
                }
                case 4: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromDownRight.length);
                    this.direction = this.game.bounceFromDownRight[this.randomIndex];
                    break;
                }
                case 5: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromUp.length);
                    this.direction = this.game.bounceFromUp[this.randomIndex];
                    break;
                }
                case 6: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromUpLeft.length);
                    this.direction = this.game.bounceFromUpLeft[this.randomIndex];
                    break;
                }
                case 7: {
                    this.randomIndex = (byte)this.game.randomInt(this.game.bounceFromUpRight.length);
                    this.direction = this.game.bounceFromUpRight[this.randomIndex];
                    break;
                }
            }
        }
        else if (!this.alive && !this.onWater) {
            // deathFrame advances every second frame and stops at 8. Frames 1..3 show explosion
            // images 0..2, and frames 4..6 hold image 2.
            if (this.frameCounter % 2 == 0 && this.deathFrame < 8) {
                ++this.deathFrame;
            }
            if (this.deathFrame < 7) {
                if (this.deathFrame == 1) {
                    g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.deathFrame == 2) {
                    g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.deathFrame == 3) {
                    g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.deathFrame > 3) {
                    g.drawImage(this.game.explosionSprites[2], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            // Jumping to 8 once 7 is reached ends the land death sequence, and nothing is drawn
            // after that.
            if (this.deathFrame >= 7) {
                this.deathFrame = 8;
            }
        }
        else if (!this.alive && this.onWater) {
            // Uses the same clock as the land death, but each of the first three frames also draws
            // a sink image over the explosion.
            if (this.frameCounter % 2 == 0 && this.deathFrame < 8) {
                ++this.deathFrame;
            }
            if (this.deathFrame == 1) {
                g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                // sinkSprites 6, 7 and 8 go with the first three explosion frames.
                g.drawImage(this.game.sinkSprites[this.deathFrame + 5], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else if (this.deathFrame == 2) {
                g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(this.game.sinkSprites[this.deathFrame + 5], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else if (this.deathFrame == 3) {
                g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(this.game.sinkSprites[this.deathFrame + 5], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else if (this.deathFrame == 4) {
                g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else if (this.deathFrame > 4 && this.deathFrame < 7 && this.posX > 0) {
                // During frames 5 and 6 the wreck drifts left 3 px per frame, and the drift stops
                // once posX is no longer above 0.
                this.posX -= 3;
                g.drawImage(this.game.explosionSprites[3], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (this.deathFrame >= 7) {
                this.deathFrame = 8;
            }
        }
        if (!this.shooting && this.alive) {
            // Every third frame shows frameIndex and the others show frameIndex + 1, giving a
            // two-image walk. The highest walking index is 22 + 1 = 23.
            if (!this.useAltFrame) {
                if (this.frameCounter % 3 == 0) {
                    // Example: frameIndex 10, moving down on water, shows image 10 when the
                    // counter is divisible by 3 and image 11 otherwise.
                    g.drawImage(this.game.enemySprites[this.frameIndex], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else {
                    g.drawImage(this.game.enemySprites[this.frameIndex + 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            else {
                // The alternate frame is the same image mirrored, so the unit faces the other way.
                if (this.frameCounter % 3 == 0) {
                    drawMirrored(g, this.game.enemySprites[this.frameIndex], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else {
                    drawMirrored(g, this.game.enemySprites[this.frameIndex + 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                // useAltFrame lasts one frame; movement cases 2, 4 and 6 set it again on each
                // step.
                this.useAltFrame = false;
            }
        }
        // A unit with no energy left is drawn in the firing pose every frame while it is inside
        // the area.
        if (this.energy == 0 && this.alive && isInBounds(this.posX, this.posY)) {
            if (!this.onWater) {
                g.drawImage(this.game.enemySprites[24], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else if (this.frameCounter % 3 == 0) {
                g.drawImage(this.game.enemySprites[26], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else {
                g.drawImage(this.game.enemySprites[27], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        // Below 7 energy the unit fires every frame, hitting a random ally, or the player once
        // alliesDestroyed is set.
        if (this.energy < 7 && this.alive) {
            g.setColor(0xFF0000);
            // Starting from 50, both bars drop by 3 every second frame until both are below 25:
            // 50, 47, ..., 23 after nine steps.
            if (this.frameCounter % 2 == 0 && (this.hpBarRed >= 25 || this.hpBarGreen >= 25)) {
                this.hpBarRed -= 3;
                this.hpBarGreen -= 3;
            }
            // fireFlashCounter lives on the game and cycles 0..20, so flash A shows for counts
            // 11..20. Every firing unit advances it.
            if (this.game.fireFlashCounter > 10) {
                // The flash is drawn with its top 28 px above the unit's bottom edge, 1 px right
                // of its centre.
                g.drawImage(this.game.fireFlashA, this.posX + 1, this.posY - 28, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                g.drawImage(this.game.fireFlashB, this.posX + 1, this.posY - 28, Graphics.TOP | Graphics.HCENTER);
            }
            ++this.game.fireFlashCounter;
            if (this.game.fireFlashCounter > 20) {
                this.game.fireFlashCounter = 0;
            }
            g.setColor(0x00FF00);
            System.out.println("enemy firing: x-" + this.posX + " y-" + this.posY);
            if (this.posX < 0 || this.posY < 0) {
                // Energy 14 is above the firing threshold of 7, so a unit past the left or top
                // edge stops firing.
                this.energy = 14;
            }
            // Example: with one firing enemy, playerHealth falls from 100 by one every third frame
            // and reaches 0 after 300 frames, about 15 s.
            if (this.game.alliesDestroyed) {
                if (this.frameCounter % 3 == 0) {
                    // playerHealth loses 1 every third frame and is clamped at 0.
                    --this.game.playerHealth;
                }
                if (this.game.playerHealth < 0) {
                    this.game.playerHealth = 0;
                }
            }
            else {
                // randomInt(3) indexes allies directly, so the array needs at least three entries.
                final int allyIndex = this.game.randomInt(3);
                // Health only decrements while positive, so it never goes below 0 here; drawUnit
                // treats exactly 0 as dead.
                if (this.game.allies[allyIndex].health > 0) {
                    --this.game.allies[allyIndex].health;
                }
                // The sum over all allies is recomputed on every shot. A shot at an ally already
                // on 0 changes nothing, so with only one ally left, two shots in three have no
                // effect.
                int totalHealth = 0;
                for (int i = 0; i < this.game.allies.length; ++i) {
                    System.out.println("al" + i + this.game.allies[i].health);
                    totalHealth += this.game.allies[i].health;
                }
                if (totalHealth == 0) {
                    this.game.alliesDestroyed = true;
                }
            }
        }
        // Restored after the red and green set for the firing effect, on every call whichever
        // branches ran.
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }
    
    /**
     * The unit faces sideways when it is more than 10 px left or right of targetX and front-on
     * otherwise.
     */
    private void drawUnit(final Graphics g, int targetX) {
        // Checked before anything is drawn, so the call on which health reaches 0 already takes
        // the death branch.
        if (this.health == 0) {
            // Nothing here sets alive back to true, so reaching 0 health is permanent.
            this.alive = false;
        }
        // 1 towards a crosshair on the left, 2 front-on, 3 towards one on the right
        int facing = 2;
        // Advanced on every call; the front and side sprites do not use it, but death timing
        // depends on it.
        ++this.frameCounter;
        if (this.frameCounter >= 127) {
            this.frameCounter = 0;
        }
        // Example: an ally at posX 44 with targetX 88 gives 44 - 88 = -44, which is below -10, so
        // facing 3 draws the side sprite mirrored. With targetX 50 the difference is -6, and the
        // ally stays front-on.
        if (this.posX - targetX > 10) {
            facing = 1;
        }
        else if (this.posX - targetX < -10) {
            facing = 3;
        }
        if (this.showShield && this.alive) {
            // The shield is drawn 10 px left of the unit's centre
            // line and 10 px above its position.
            g.drawImage(this.game.shieldSprite, this.posX - 10, this.posY - 10, Graphics.TOP | Graphics.HCENTER);
        }
        if (!this.alive) {
            System.out.println("allian die");
            // Steps deathFrame on even counter values, as the enemy land death does, so images
            // 0..2 each last about two calls.
            if (this.frameCounter % 2 == 0 && this.deathFrame < 8) {
                ++this.deathFrame;
            }
            if (this.deathFrame < 7) {
                if (this.deathFrame == 1) {
                    g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.deathFrame == 2) {
                    g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.deathFrame == 3) {
                    g.drawImage(this.game.explosionSprites[this.deathFrame - 1], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.deathFrame > 3) {
                    g.drawImage(this.game.explosionSprites[2], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            if (this.deathFrame < 7) {
                return;
            }
            // After the last explosion frame, explosionSprites[2] stays drawn on every call.
            this.deathFrame = 8;
            g.drawImage(this.game.explosionSprites[2], this.posX, this.posY, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        else {
            switch (facing) {
                case 1: {
                    g.drawImage(this.game.allySideSprite, this.posX, this.posY, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                case 2: {
                    g.drawImage(this.game.allyFrontSprite, this.posX, this.posY, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                case 3: {
                    // The mirrored side sprite turns the ally towards a crosshair on its right.
                    drawMirrored(g, this.game.allySideSprite, this.posX, this.posY, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }
    
    /**
     * Static entry point so code outside the class can reach the private instance method.
     */
    static void drawUnit(Unit unit, Graphics g, int targetX) {
        unit.drawUnit(g, targetX);
    }
}
