/*
 * Each test gets its own MIDlet and canvas in the fields t and gc, and the helpers drive them the
 * way a player would: select picks a menu item, newGame goes from the main menu into level 1, and
 * the tick helpers step the canvas by hand with caps on the number of ticks.
 */
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host before each test, with a fresh in-memory
 * record store. The game canvas gets a thread object that never starts, so tests step its ticks.
 */
public abstract class TransportTestBase {
    TheTransport t;
    GameCanvas gc;

    @Before
    public void startMidlet() {
        // Headless runs the named MIDlet class with an in-memory record store and the system class
        // loader.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "TheTransport"});
        t = (TheTransport) MIDletBridge.getCurrentMIDlet();
        gc = t.gameCanvas;
        gc.thread = new Thread();
    }

    /** The display changes screens on its own thread. */
    void await(Displayable d) throws InterruptedException {
        // Waits up to 2 s for d to become current, then fails if it has not.
        for (int i = 0; i < 200 && t.display.getCurrent() != d; i++) {
            Thread.sleep(10);
        }
        assertSame(d, t.display.getCurrent());
    }

    void select(int index) {
        t.menu.setSelectedIndex(index, true);
        t.commandAction(t.selectCommand, t.menu);
    }

    /** Main menu, New Game, Ok on the level 1 intro. */
    void newGame() {
        t.refreshMenu();
        select(0);
        t.commandAction(t.okCommand, t.infoScreen);
    }

    void tickUntilDelivered(int box) {
        // At most 500 ticks; this also stops if the level ends before the box is delivered.
        for (int i = 0; i < 500 && gc.boxState[box] != 3 && !gc.finished; i++) {
            gc.tick();
        }
    }

    /** Gives every box the colour of the last container, where boxes go by default. */
    void winLevel() {
        for (int i = 0; i < gc.boxColor.length; i++) {
            // Index containerX.length - 1 is the last container's colour.
            gc.boxColor[i] = (short) (gc.containerX.length - 1);
        }
        // At most 2000 ticks, stopping as soon as the level ends.
        for (int i = 0; i < 2000 && !gc.finished; i++) {
            gc.tick();
        }
    }
}
