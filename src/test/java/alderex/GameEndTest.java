/*
 * Plays whole games through the Host helper to check how a level and the game end: a boss left
 * with one health point, a boss hit by two bombs at once, a last life lost, and render calls on a
 * Level the test builds itself. The live tests set the canvas field frameDelay to 2 for the run,
 * give the player 99 lives, and set frameDelay back to 60 at the end. Each wait goes through
 * until, which fails after 30 seconds.
 */
package alderex;

import static alderex.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 16 and 17: the end of a level and of the game. */
public class GameEndTest {

    @Test
    public void killedBossExplodesThePlayerWalksOutAndTheNextLevelLoads() {
        Level level = newGame();
        set(game(), "frameDelay", 2);
        level.lives = 99;
        // walkRightUntil presses right again after any respawn has cleared it, and releases it
        // once the level reports scrolling.
        walkRightUntil("the end-of-level scroll", level, () -> level.scrolling);
        until("the boss fight", () -> level.scrollEnded);
        // Slot 7 of the enemy array holds the boss once the scroll has ended; on level 0 it is
        // type 9.
        Enemy boss = level.enemies[7];
        assertTrue(boss.active);
        assertEquals(9, boss.type);
        boss.health = 1;
        until("the boss's death", () -> level.state == 4);
        // No key is held here, so the player's move past x 100 comes from the level itself.
        until("the walk-out", () -> level.player.getX() > 100);
        until("level 1", () -> level.level == 1 && level.state == 3);
        assertSame(Level1Map.levelMap, level.map);
        set(game(), "frameDelay", 60);
    }

    @Test
    public void onlyTheBossesOwnCheckEndsItAndAfterLevelTwoTheGameEnds() {
        Level level = newGame();
        set(game(), "frameDelay", 2);
        level.lives = 99;
        // Setting state 0 with level 1 makes the running game load the next level, the same step
        // the render test below drives by hand. Both fields change while the level's monitor is
        // held.
        synchronized (level) {
            level.level = 1;
            level.state = 0;
        }
        until("level 2", () -> level.level == 2 && level.state == 3);
        walkRightUntil("the end-of-level scroll", level, () -> level.scrolling);
        until("the boss fight", () -> level.scrollEnded);
        Enemy boss = level.enemies[7];
        assertEquals(6, boss.type);

        // A touch while the player drops in after a lost life does not explode the boss.
        synchronized (level) {
            // resetState starts the player's drop-in again, so the boss, moved onto the player,
            // touches it while busy is true.
            level.player.resetState();
            boss.setX(level.player.getX() + (boss.getDirection() == 0 ? 6 : 0));
        }
        // The boss is still active and not dying after the landing, so a touch during the drop-in
        // did not explode it.
        until("the landing", () -> !level.player.busy);
        assertTrue(boss.active);
        assertFalse(boss.dying);

        // Two bombs in one frame take health from 2 to 0.
        synchronized (level) {
            boss.health = 2;
            for (int b = 0; b < 2; b++) {
                // Both bombs stand still at the same point near the boss's middle, so the next
                // update takes both hits in one frame.
                level.setProjectile(level.bombs[b], boss.getX() + boss.getWidth() / 2 - 3,
                        boss.getY() + 15 - boss.getHeight() / 2 - 3, 0, 0, 1);
            }
        }
        // State 6 is the end of the game, as the render test below also shows, and the canvas then
        // returns to the title menu.
        until("the end of the game", () -> level.state == 6);
        until("the title menu", () -> state() == 0);
        set(game(), "frameDelay", 60);
    }

    @Test
    public void losingTheLastLifeReturnsToTheTitleAndRanksTheScore() {
        Level level = newGame();
        level.score = 7000;
        level.lives = 1;
        shootPlayer(level);
        until("the title menu", () -> state() == 0);
        assertEquals(5, level.state);
        // The score of 7000 heads the canvas's scores table.
        assertEquals(7000, ((int[]) get(game(), "scores"))[0]);
    }

    @Test
    public void levelsLoadInOrderAndTheGameEndsAfterLevelTwo() {
        title();
        Level level = new Level(game());
        level.initLevel();
        assertSame(Level0Map.levelMap, level.map);
        // This level is not the canvas's stage, so no game loop moves it; each render call here is
        // one step.
        Graphics g = Image.createImage(176, 208).getGraphics();
        Object[] maps = { Level1Map.levelMap, MapData.levelMap };
        for (int next = 1; next <= 2; next++) {
            level.state = 0;
            // From state 0, two render calls load the next level and leave it in state 3: level 1
            // gets Level1Map and level 2 gets MapData.
            level.render(g);
            level.render(g);
            assertEquals(next, level.level);
            assertSame(maps[next - 1], level.map);
            assertEquals(3, level.state);
        }
        // Opening the settings puts the canvas in state 1, so the final check of state 0 shows
        // that the end of the game sent it back to the title.
        choose(1);
        level.state = 0;
        level.render(g);
        assertEquals(6, level.state);
        assertEquals(0, state());
    }
}
