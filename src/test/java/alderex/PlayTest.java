/*
 * Plays games through the emulator's key queue and checks the running level: the drop-in at the
 * start, scrolling and the next wave, aimed fire, auto-fire, jumps, the shot bonus and its spread,
 * enemies and scoring, lost lives, the in-game menu, and pausing. The game loop keeps running
 * while a test reads the live Level's public fields, so most checks poll with until instead of
 * asserting on one frame. The bombs helper counts active bombs by velocity and kind, which is how
 * the aim and the power-up spread are told apart.
 */
package alderex;

import static alderex.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 9 to 15, 18 and 19: a game in play. */
public class PlayTest {

    /**
     * A plain shot to the right matches (10, 0, 0). The five spread bombs each have dx 10, dy from
     * -2 to 2 and kind 1.
     */
    private static int bombs(Level level, int dx, int dy, int kind) {
        int count = 0;
        for (Sprite bomb : level.bombs) {
            if (bomb.active && bomb.dx == dx && bomb.dy == dy && bomb.kind == kind) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void newGameStartsLevelZeroWithTenLivesAndThePlayerDropsIn() {
        // openNewGame returns before the drop-in ends, so busy is still true here. A new game
        // starts at level 0 with 10 lives and score 0.
        Level level = openNewGame();
        assertEquals(0, level.level);
        assertEquals(10, level.lives);
        assertEquals(0, level.score);
        assertTrue(level.player.busy);
        until("the player on the ground", () -> !level.player.busy);
        // The player lands at y 152 and is still in its safe window just after landing.
        assertEquals(152, level.player.getY());
        assertTrue(level.player.safe);
    }

    @Test
    public void walkingRightPastEightyScrollsTheWorldAndBringsTheNextWave() {
        Level level = newGame();
        walkRightUntil("x 80", level, () -> level.player.getX() >= 80);
        // Past x 80, walking on scrolls the world until strip 0 shows screen 2. The second strip's
        // scrollX has then moved left of 280, and slot 4 holds a type 2 enemy.
        walkRightUntil("the next screen", level, () -> level.scrollRow[0] == 2);
        assertTrue(level.scrollX[1] < 280);
        assertTrue(level.enemies[4].active);
        assertEquals(2, level.enemies[4].type);
    }

    @Test
    public void zeroFiresWhereThePlayerAims() {
        Level level = newGame();
        // '0' alone fires one bomb to the right (dx 10). With UP held, the bomb goes straight up
        // (dy -10).
        tap('0');
        assertEquals(1, bombs(level, 10, 0, 0));
        press(UP);
        tap('0');
        release(UP);
        assertEquals(1, bombs(level, 0, -10, 0));
    }

    @Test
    public void autoFireShootsWithoutTheFireKey() {
        Level level = newGame();
        // The left soft key opens the in-game menu, entry 1 opens the settings, DOWN wraps from
        // row 0 to the auto-fire row, the left soft key toggles it, the right soft key goes back,
        // and entry 7 resumes play.
        tap(LEFT_SOFT);
        choose(1);
        tap(DOWN);
        tap(LEFT_SOFT);
        tap(RIGHT_SOFT);
        choose(7);
        assertTrue(level.autoFire);
        until("an automatic shot", () -> bombs(level, 10, 0, 0) > 0);
    }

    @Test
    public void jumpRisesNineUpdatesThenFallsBackToTheGround() {
        Level level = newGame();
        Monster player = level.player;
        tap('#');
        assertTrue(player.jumping);
        // The lowest y seen over the whole jump is its peak: 152 - 36 = 116.
        int[] top = { player.getY() };
        until("the landing", () -> {
            top[0] = Math.min(top[0], player.getY());
            return !player.jumping;
        });
        assertEquals(152 - 9 * 4, top[0]);
        assertEquals(152, player.getY());

        // Down held as the jump comes down: the player lands on the ground,
        // and the next jump rises as high.
        tap('#');
        // Down is pressed only once the jump is falling from y 116. After the landing, 200 ms more
        // with Down held must still leave the player at 152, and the next jump must reach 116
        // again.
        until("the top", () -> player.getY() == 152 - 9 * 4);
        until("the fall", () -> player.getY() > 152 - 9 * 4);
        press(DOWN);
        until("the landing", () -> !player.jumping);
        sleep(200);
        assertEquals(152, player.getY());
        release(DOWN);
        tap('#');
        top[0] = player.getY();
        until("the landing", () -> {
            top[0] = Math.min(top[0], player.getY());
            return !player.jumping;
        });
        assertEquals(152 - 9 * 4, top[0]);
    }

    @Test
    public void shotBonusFallsAndTouchingItGivesAFiveShotSpread() {
        Level level = newGame();
        Sprite bonus = level.bonus;
        // spawnBonus(20) puts the bonus in play. Firing upward repeats, spawning a new bonus
        // whenever the old one is gone, until a hit turns its kind to 1.
        level.spawnBonus(20);
        press(UP);
        until("the bonus knocked loose", () -> {
            if (!bonus.active) {
                level.spawnBonus(20);
            }
            tap('0');
            sleep(60);
            return bonus.kind == 1;
        });
        release(UP);
        until("the bonus on the ground", () -> !level.canBonusFall());
        until("the pickup", () -> {
            if (!level.player.dying && !level.player.rightPressed && !level.player.leftPressed) {
                // A direction is pressed only when none is held and the player is not dying: right
                // while the bonus lies more than 8 past the player's x, otherwise left. The wait
                // ends when the player's power reaches 2.
                press(bonus.x > level.player.getX() + 8 ? RIGHT : LEFT);
            }
            return level.player.power == 2;
        });
        release(RIGHT);
        release(LEFT);
        assertFalse(bonus.active);
        tap('0');
        // With power 2, one press of '0' puts five kind 1 bombs in the air, one for each dy from
        // -2 to 2.
        assertEquals(5, bombs(level, 10, 0, 1) + bombs(level, 10, 1, 1) + bombs(level, 10, -1, 1)
                + bombs(level, 10, 2, 1) + bombs(level, 10, -2, 1));
    }

    @Test
    public void enemiesSpawnFireAndExplodeForTenPoints() {
        Level level = newGame();
        // The walk ends once the first strip has scrolled to -75 or further left.
        walkRightUntil("the shooter in range", level, () -> level.scrollX[0] <= -75);
        until("a walker and an enemy's shot", () -> {
            boolean walker = false, shot = false;
            // Only slots 0 to 3 are searched for a type 0 walker.
            for (int i = 0; i < 4; i++) {
                walker |= level.enemies[i].active && level.enemies[i].type == 0;
            }
            for (Sprite fireball : level.fireballs) {
                shot |= fireball.active;
            }
            return walker && shot;
        });
        until("an explosion", () -> {
            tap('0');
            sleep(30);
            for (Enemy enemy : level.enemies) {
                if (enemy.active && enemy.dying) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(level.score >= 10);
        // Each kill scores 10, so after at least one explosion the score is a positive multiple of
        // 10.
        assertEquals(0, level.score % 10);
    }

    @Test
    public void aHitCostsALifeThenThePlayerDropsInSafeForAWhile() {
        Level level = newGame();
        Monster player = level.player;
        shootPlayer(level);
        // The dying run comes first and the life is taken later, so lives falls from 10 to 9 only
        // after dying is seen. The drop-in that follows ends in the safe window.
        until("the dying run", () -> player.dying);
        until("a life lost", () -> level.lives == 9);
        assertTrue(player.busy);
        until("the player on the ground", () -> !player.busy);
        assertTrue(player.safe);
        // The second shot stands still on the player's chest. It does no harm for at least 600 ms,
        // then hits once the safe window ends. The lives check right after still reads 9, because
        // the life goes only later in the run.
        shootPlayer(level);
        sleep(600);
        assertFalse(player.dying);
        until("the end of the safe window", () -> player.dying);
        assertEquals(9, level.lives);
    }

    @Test
    public void inGameMenuResumesRestartsAndOpensTheOtherEntries() {
        Level level = newGame();
        Monster player = level.player;
        tap(LEFT_SOFT);
        // The in-game menu is canvas state 7 and lists entry 7 first.
        assertEquals(7, state());
        assertEquals(7, ((Menu) get(game(), "menu")).order[0]);
        choose(1);
        assertEquals(1, state());
        tap(RIGHT_SOFT);
        assertEquals(7, state());
        choose(7);
        assertEquals(8, state());
        // Resuming through entry 7 gives back state 8 with the same player object. Entry 0
        // restarts, which builds a new player and resets the 3 lives to 10.
        assertSame(player, level.player);
        level.lives = 3;
        tap(LEFT_SOFT);
        choose(0);
        assertEquals(8, state());
        assertNotSame(player, level.player);
        assertEquals(10, level.lives);
    }

    @Test
    public void pauseStopsTheLoopAndResumeKeepsTheRunningGame() throws Exception {
        Level level = newGame();
        GameCanvas screen = game();
        press(RIGHT);
        MIDletAccess host = MIDletBridge.getMIDletAccess();
        // The host is paused and the canvas hidden while right is held. The player's x is then the
        // same on two reads 300 ms apart.
        host.pauseApp();
        screen.hideNotify();
        sleep(200);
        int x = level.player.getX();
        sleep(300);
        assertEquals(x, level.player.getX());
        // After the resume, the same canvas is current in state 8, and the right key still held
        // moves the player again.
        host.startApp();
        screen.showNotify();
        assertSame(screen, game());
        assertEquals(8, state());
        until("the loop running again", () -> level.player.getX() != x);
        release(RIGHT);
    }
}
