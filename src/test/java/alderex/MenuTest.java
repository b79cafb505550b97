/*
 * Checks the title menu and the screens it opens, starting each test from the title menu that the
 * @Before step reaches. The cursor is read from the canvas field menuIndex. Screen contents are
 * judged by Host.ink pixel counts, taken through settledInk so that a frame still being drawn is
 * not measured. Every test ends with the right soft key and checks that the canvas is back in
 * state 0.
 */
package alderex;

import static alderex.Host.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3 to 7: the title menu and the screens it opens. */
public class MenuTest {

    @Before
    public void toTitle() {
        title();
    }

    private int cursor() {
        return (Integer) get(game(), "menuIndex");
    }

    @Test
    public void cursorWrapsAroundAndTheLeftSoftKeyOpensTheEntry() {
        // Step up to entry 0, then one more UP wraps the cursor to the last index, 5. The Menu's
        // own selected field follows it.
        while (cursor() != 0) {
            tap(UP);
        }
        tap(UP);
        assertEquals(5, cursor());
        assertEquals(5, ((Menu) get(game(), "menu")).selected);
        tap(DOWN);
        assertEquals(0, cursor());
        // Key '8' moves the cursor down like DOWN, from 0 to 1, and the left soft key opens that
        // entry, the settings screen (state 1).
        tap('8');
        assertEquals(1, cursor());
        tap(LEFT_SOFT);
        assertEquals(1, state());
        tap(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void settingsToggleSoundAndAutoFireThenGoBack() {
        choose(1);
        assertEquals(1, state());
        boolean sound = game().soundOn;
        // Row 0 of the settings toggles sound. UP from row 0 lands on row 1, which toggles the
        // level's autoFire and leaves sound alone. DOWN then returns to row 0.
        tap(LEFT_SOFT);
        assertEquals(!sound, game().soundOn);
        tap(UP);
        assertEquals(1, game().settingsIndex);
        boolean autoFire = level().autoFire;
        tap(LEFT_SOFT);
        assertEquals(!autoFire, level().autoFire);
        assertEquals(!sound, game().soundOn);
        tap(DOWN);
        assertEquals(0, game().settingsIndex);
        tap(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void helpShowsEachOfItsThreePages() {
        choose(2);
        assertEquals(2, state());
        // Each page's ink count is kept so the pages can be told apart at the end.
        int[] pages = new int[3];
        for (int page = 0; page < 3; page++) {
            assertEquals(page, get(game(), "selection"));
            pages[page] = settledInk(35, 150);
            assertTrue("page " + page + " shows no text", pages[page] > 0);
            tap(DOWN);
        }
        // DOWN after the third page wraps to page 0, and UP from page 0 wraps to page 2.
        assertEquals(0, get(game(), "selection"));
        tap(UP);
        assertEquals(2, get(game(), "selection"));
        assertTrue(pages[0] != pages[1] && pages[1] != pages[2] && pages[0] != pages[2]);
        tap(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void rankListsTheFiveBestScoresBestFirst() {
        choose(3);
        assertEquals(3, state());
        // The ink of the empty rank list is the baseline that a filled list must differ from.
        int empty = settledInk(58, 170);
        tap('5');
        assertEquals(0, state());
        // goToTitle ranks the level's current score each time. Of the six scores, 10 drops out and
        // the other five are kept best first.
        for (int score : new int[] { 30, 10, 50, 20, 40, 60 }) {
            level().score = score;
            game().goToTitle();
        }
        assertArrayEquals(new int[] { 60, 50, 40, 30, 20 }, (int[]) get(game(), "scores"));
        choose(3);
        assertTrue("the scores are not listed", settledInk(58, 170) != empty);
        tap(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void aboutShowsTheGamesNameAndVersion() {
        choose(4);
        assertEquals(4, state());
        assertTrue(settledInk(85, 110) > 0);
        tap(RIGHT_SOFT);
        assertEquals(0, state());
    }

    /** Ink of the rows, once two frames a little apart agree. */
    private static int settledInk(int top, int bottom) {
        // The first sample is compared with -1, which no pixel count can equal, so at least two
        // samples 100 ms apart are taken and the first pair that agrees is returned.
        sleep(150);
        for (int previous = -1;;) {
            int now = ink(top, bottom);
            if (now == previous) {
                return now;
            }
            previous = now;
            sleep(100);
        }
    }
}
