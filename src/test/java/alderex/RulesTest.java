/*
 * Checks game rules on a Level the test builds itself and draws into an off-screen 176 by 208
 * Graphics, so nothing moves except through the test's own calls to render, dropBombs, keyPressed
 * or a check. The @Before step only needs the canvas to exist. It then clears the player's flags,
 * turns busy off, and stands the player at x 40, y 152, 22 wide. Each test changes one field at a
 * time, and each assertion message names the case.
 */
package alderex;

import static alderex.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, on a level of their own that no game loop drives. */
public class RulesTest {

    private Level level;
    private Monster player;
    private Graphics g;

    @Before
    public void freshLevel() {
        start();
        until("the game canvas", () -> game() != null);
        g = Image.createImage(176, 208).getGraphics();
        level = new Level(game());
        level.initLevel();
        player = level.player;
        player.clearAll();
        player.busy = false;
        player.setX(40);
        player.setY(152);
        player.setWidth(22);
    }

    @Test
    public void groundIsASolidTileAtATileBoundaryBelowTheWalker() {
        // At y 152 the player stands on ground. y 150 is not on a tile boundary, y 124 is over an
        // open tile, and y 200 is below the map. A dying player at y 168 is still on ground,
        // because the check probes at its own y.
        assertTrue(level.isOnGround(player));
        player.setY(150);
        assertFalse("between boundaries", level.isOnGround(player));
        player.setY(124);
        assertFalse("open tile", level.isOnGround(player));
        player.setY(200);
        assertFalse("below the map", level.isOnGround(player));
        player.dying = true;
        player.setY(168);
        assertTrue("a dying player probes at its own y", level.isOnGround(player));

        // MapData's screen 0, row 3: tile 1 at column 6, tile 7 at column 7.
        level.map = MapData.levelMap;
        Enemy walker = level.enemies[0];
        walker.setX(164);
        walker.setY(68);
        assertFalse("tile 1 is open on level 0", level.isOnGround(walker));
        // level.level stays 2 for the rest of this test, so the edge and bonus checks below run on
        // level 2's ground rule.
        level.level = 2;
        assertTrue("tiles below 5 are ground on level 2", level.isOnGround(walker));
        walker.setX(192);
        assertFalse(level.isOnGround(walker));

        // Facing 0, x 168 probes the left edge and finds ground. Facing 1 with width 28, x 168
        // puts the right edge at 196, which is open. At x 140 the right edge is 168 and finds
        // ground.
        walker.setX(168);
        walker.setDirection(0);
        assertTrue("facing 0 probes the left edge", level.isGroundAhead(walker));
        walker.setDirection(1);
        walker.setWidth(28);
        assertFalse("facing 1 probes the right edge", level.isGroundAhead(walker));
        walker.setX(140);
        assertTrue(level.isGroundAhead(walker));
        walker.setY(180);
        assertFalse("below the map", level.isGroundAhead(walker));

        // A bonus at x 162 stops at y 68 but falls at y 66. It also falls below the map and at x
        // -100, left of both strips.
        level.bonus.x = 162;
        level.bonus.y = 68;
        assertFalse("a bonus stops on ground", level.canBonusFall());
        level.bonus.y = 66;
        assertTrue(level.canBonusFall());
        level.bonus.y = 200;
        assertTrue("below the map", level.canBonusFall());
        level.bonus.x = -100;
        level.bonus.y = 68;
        assertTrue("left of both strips", level.canBonusFall());
    }

    @Test
    public void fireballsHitThePlayerInsideAHitBoxThatFollowsItsPosture() {
        // The shot stands still at x 45, y 147, the same point relative to the player that
        // shootPlayer uses.
        level.fireShot(45, 147, 0, 0, 0, 0);
        Sprite shot = level.fireballs[0];
        player.safe = true;
        // A safe player and a prone player are not hit. A standing one is hit, which uses up the
        // shot and clears rightPressed. After that there is nothing to hit, yet a dying player
        // still returns true.
        assertFalse("the safe window", player.checkCollision());
        player.safe = false;
        player.downPressed = true;
        assertFalse("lying prone ducks a chest-high shot", player.checkCollision());
        player.downPressed = false;
        player.rightPressed = true;
        assertTrue(player.checkCollision());
        assertFalse("the shot is used up", shot.active);
        assertFalse(player.rightPressed);
        assertFalse("nothing left to hit", player.checkCollision());
        player.dying = true;
        assertTrue("the dying run goes on", player.checkCollision());
    }

    @Test
    public void bombsWearDownEnemiesAndEnemiesHurtByTouch() {
        Enemy enemy = level.enemies[0];
        level.setEnemy(0, 1, 100, 100, 3);
        // Health 2 takes two bomb hits. The first lowers it to 1, uses up the bomb and returns
        // false. The second, on the last point, returns true.
        enemy.health = 2;
        enemy.setWidth(20);
        enemy.setHeight(30);
        level.setProjectile(level.bombs[0], 105, 110, 0, 0, 0);
        assertFalse(enemy.collidesWithPlayer(g));
        assertEquals(1, enemy.health);
        assertFalse("the bomb is used up", level.bombs[0].active);
        level.setProjectile(level.bombs[0], 105, 110, 0, 0, 0);
        assertTrue("the last point of health", enemy.collidesWithPlayer(g));

        player.setX(100);
        player.setY(100);
        player.setFrame(0);
        enemy.type = 0;
        enemy.setX(103);
        // A touch from a type 0 enemy returns true during the drop-in but starts no dying run. A
        // safe player and type 2 enemies return false. Otherwise the touch starts the dying run at
        // frame 14.
        player.busy = true;
        assertTrue(enemy.collidesWithPlayer(g));
        assertFalse("no dying run in the entry phase", player.dying);
        player.busy = false;
        player.safe = true;
        assertFalse("the safe window", enemy.collidesWithPlayer(g));
        player.safe = false;
        enemy.type = 2;
        assertFalse("shooters of type 2 never hurt by touch", enemy.collidesWithPlayer(g));
        enemy.type = 0;
        assertTrue(enemy.collidesWithPlayer(g));
        assertTrue(player.dying);
        assertEquals(14, player.getFrame());
    }

    @Test
    public void anExplodedEnemyLeavesItsSlotAfterFiveUpdates() {
        level.setEnemy(4, 1, 100, 100, 3);
        Enemy enemy = level.enemies[4];
        player.setX(0);
        // The explosion scores 10 at once. The enemy keeps its slot through five render calls and
        // leaves it after the fifth.
        enemy.explode();
        assertEquals(10, level.score);
        for (int update = 0; update < 5; update++) {
            assertTrue(enemy.active);
            level.render(g);
        }
        assertFalse(enemy.active);
        assertFalse(enemy.dying);
    }

    @Test
    public void theFrameRunsWholeWithThePlayerInTheStripOfTheLastScreen() {
        // The boss fight of level 0: the strips hold screens 6 and 7, and slot 0 is empty.
        level.scrollRow[0] = 6;
        level.scrollRow[1] = 7;
        level.scrollX[0] = -111;
        level.scrollX[1] = 168;
        level.scrollEnded = true;
        level.enemies[0].active = false;
        player.setX(170);
        // The bomb's dx of 10 takes it from x 100 to 110 in one render. Player x 170 lies in the
        // second strip, which starts at 168.
        level.setProjectile(level.bombs[0], 100, 100, 10, 0, 0);
        level.render(g);
        assertEquals(110, level.bombs[0].x);
    }

    @Test
    public void bombsFlyWhereThePlayerAimsAndThePowerUpSpreadsFive() throws Exception {
        // flag to set, facing, then the bomb's dx, dy and its y relative to the player
        Object[][] aims = { { null, 0, 10, 0, -6 }, { null, 1, -10, 0, -6 }, { "rightPressed", 1, 10, 0, -6 },
                { "leftPressed", 0, -10, 0, -6 }, { "upPressed", 0, 0, -10, -25 }, { "downPressed", 0, 10, 0, 10 },
                { "downPressed", 1, -10, 0, 10 }, { "upLeftPressed", 0, -10, -10, -15 }, { "downLeftPressed", 0, -10, 10, 8 },
                { "upRightPressed", 0, 10, -10, -15 }, { "downRightPressed", 0, 10, 10, 8 }, { "jumping", 0, 0, 10, 0 } };
        // For each row, the flags and bomb 0 are reset first, then only the named flag is set.
        // Only slot 0 fires a plain kind 0 bomb. The jumping row also holds Down and drops the
        // bomb at the player's own y with dy 10.
        for (Object[] aim : aims) {
            player.clearAll();
            level.bombs[0].reset();
            if (aim[0] == "jumping") {
                player.jumping = true;
                player.downPressed = true;
            } else if (aim[0] != null) {
                // The flags are public boolean fields of Player2, set by name.
                Player2.class.getField((String) aim[0]).setBoolean(player, true);
            }
            player.setDirection((Integer) aim[1]);
            level.dropBombs();
            Sprite bomb = level.bombs[0];
            String name = aim[0] + " facing " + aim[1];
            assertEquals(name, aim[2], bomb.dx);
            assertEquals(name, aim[3], bomb.dy);
            assertEquals(name, 152 + (Integer) aim[4], bomb.y);
            assertEquals(0, bomb.kind);
            assertFalse(level.bombs[1].active);
        }
        player.clearAll();
        level.bombs[0].reset();
        // Power 2 fills slots 0 to 4 with kind 1 bombs, each with dx 10 and dy 0, -1, 1, -2, 2,
        // and leaves slot 5 empty.
        player.power = 2;
        level.dropBombs();
        for (int i = 0; i < 5; i++) {
            assertEquals(10, level.bombs[i].dx);
            assertEquals(new int[] { 0, -1, 1, -2, 2 }[i], level.bombs[i].dy);
            assertEquals(1, level.bombs[i].kind);
        }
        assertFalse(level.bombs[5].active);
        // While scrolling, dropBombs adds nothing. With autoFire on, '0' adds nothing. With it
        // off, '0' fires into slot 5, the first free slot while 0 to 4 are still in flight.
        level.scrolling = true;
        level.dropBombs();
        assertFalse("no firing in the end-of-level scroll", level.bombs[5].active);
        level.scrolling = false;
        level.autoFire = true;
        level.keyPressed('0');
        assertFalse("0 does nothing under auto-fire", level.bombs[5].active);
        level.autoFire = false;
        level.keyPressed('0');
        assertTrue(level.bombs[5].active);
    }
}
