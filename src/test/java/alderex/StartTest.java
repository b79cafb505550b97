/*
 * Follows a cold start. The splash carries a progress image and reaches frame 40 while gameScreen
 * is still null. The game canvas then becomes current, its loadProgress reaches 100 and a Level
 * exists. Last, the canvas passes through state 11 and settles in state 0.
 */
package alderex;

import static alderex.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the host starts the MIDlet, the splash runs its stages, then loading, title splash, title menu. */
public class StartTest {

    @Test
    public void startRunsTheSplashStagesThenLoadingThenTheTitleMenu() {
        start();
        until("the splash", () -> display().getCurrent() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) display().getCurrent();
        assertNotNull(get(splash, "progressImage"));
        until("the splash's third stage", () -> (Integer) get(splash, "frame") >= 40);
        assertNull(game());
        until("the game canvas", () -> game() != null && display().getCurrent() == game());
        until("the loading bar at 100%", () -> (Integer) get(game(), "loadProgress") == 100);
        assertNotNull(level());
        until("the title splash", () -> state() == 11);
        until("the title menu", () -> state() == 0);
    }
}
