package alderex;

import static alderex.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: each key press jumps the splash to its next stage; after the third the game canvas starts. */
public class SkipSplashTest {

    @Test
    public void eachKeyJumpsToTheNextStage() {
        start();
        until("the splash", () -> display().getCurrent() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) display().getCurrent();
        long begin = System.currentTimeMillis();
        tap('5');
        assertEquals(20, ((Integer) get(splash, "frame")) / 20 * 20);
        tap('5');
        assertEquals(40, ((Integer) get(splash, "frame")) / 20 * 20);
        tap('5');
        until("the game canvas", () -> game() != null && display().getCurrent() == game());
        assertTrue("three stages take six seconds unskipped", System.currentTimeMillis() - begin < 3000);
    }
}
