package alderex;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's Headless host (once per test JVM; surefire forks
 * one for each test class) and plays keys through the host's display, as a user's key presses go.
 */
final class Host {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static void start() {
        if (AlderexMIDlet.instance == null) {
            Headless.main(new String[] { "--appclassloader", "system", "alderex.AlderexMIDlet" });
        }
        until("the MIDlet's display", () -> MIDletBridge.getMIDletAccess().getDisplayAccess() != null);
    }

    /** Starts the MIDlet if it is not running, skips the splashes with keys, waits for the title menu. */
    static GameCanvas title() {
        start();
        while (display().getCurrent() instanceof SplashCanvas) {
            tap('5');
        }
        until("the game canvas", () -> game() != null && display().getCurrent() == game());
        until("the end of loading", () -> state() != 10);
        if (state() == 11) {
            tap('5');
        }
        until("the title menu", () -> state() == 0 && (Boolean) get(game(), "canPlay"));
        return game();
    }

    /** Starts a new game from the title or the in-game menu and waits until the player stands. */
    static Level newGame() {
        Level level = openNewGame();
        until("the player on the ground", () -> !level.player.busy && !level.player.safe);
        return level;
    }

    /** Opens the menu entry that starts a game, from the title or the in-game menu. */
    static Level openNewGame() {
        if (game() != null && state() == 8) {
            tap(LEFT_SOFT);
        } else {
            title();
        }
        choose(0);
        assertTrue(state() == 8);
        return level();
    }

    /** Holds the right key, pressing it again whenever a respawn has cleared it. */
    static void walkRightUntil(String what, Level level, BooleanSupplier done) {
        until(what, () -> {
            if (!level.player.rightPressed && !level.player.dying) {
                press(RIGHT);
            }
            return done.getAsBoolean();
        });
        release(RIGHT);
    }

    /** Fires an enemy shot that stands still on the player's chest. */
    static void shootPlayer(Level level) {
        level.fireShot(level.player.getX() + 5, level.player.getY() - 5, 0, 0, 0, 0);
    }

    /** Moves the menu cursor down to the entry with this id and opens it with the left soft key. */
    static void choose(int item) {
        point(item);
        tap(LEFT_SOFT);
    }

    static void point(int item) {
        Menu menu = (Menu) get(game(), "menu");
        for (int i = 0; menu.order[(Integer) get(game(), "menuIndex")] != item; i++) {
            assertTrue("no menu entry " + item, i < menu.order.length);
            tap(DOWN);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static GameCanvas game() {
        return AlderexMIDlet.gameScreen;
    }

    static Level level() {
        return (Level) get(game(), "stage");
    }

    static int state() {
        return (Integer) get(game(), "state");
    }

    static void press(int key) {
        display().keyPressed(key);
        settle();
    }

    static void release(int key) {
        display().keyReleased(key);
        settle();
    }

    static void tap(int key) {
        press(key);
        release(key);
    }

    /** Waits until the host's event queue has delivered every key sent so far. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        try {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Polls the condition for up to 30 seconds. */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Counts the pixels in rows top to bottom of the game canvas's last frame that differ from the background. */
    static int ink(int top, int bottom) {
        Image frame = (Image) get(game(), "bufferImage");
        int[] rgb = new int[176 * (bottom - top)];
        frame.getRGB(rgb, 0, 176, 0, top, 176, bottom - top);
        int count = 0;
        for (int pixel : rgb) {
            if (pixel != rgb[0]) {
                count++;
            }
        }
        return count;
    }

    static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
