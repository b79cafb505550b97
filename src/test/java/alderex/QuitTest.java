/*
 * Opens the title menu's last entry, id 5, with a bare key press, then waits until
 * AlderexMIDlet.instance is null and the bridge no longer reports that MIDlet as current.
 */
package alderex;

import static alderex.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: the menu's last entry ends the MIDlet. */
public class QuitTest {

    @Test
    public void lastEntryEndsTheMidlet() {
        title();
        AlderexMIDlet midlet = AlderexMIDlet.instance;
        point(5);
        display().keyPressed(LEFT_SOFT);
        until("the MIDlet's end", () -> AlderexMIDlet.instance == null);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
