/*
 * Checks which sound players exist after the front screen is painted and after a box is delivered,
 * with the sound flag set or left off.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SoundTest extends TransportTestBase {

    void paintFrontScreen() throws Exception {
        // Waits up to 3 s for the front screen to be confirmed before painting it.
        for (int i = 0; i < 300 && !t.splashScreen.confirmed; i++) {
            Thread.sleep(10);
        }
        t.splashScreen.paint(Image.createImage(240, 400).getGraphics());
    }

    @Test
    public void soundOnPlaysMusicOnFrontScreenUntilItHides() throws Exception {
        t.storage.soundOn = true;
        paintFrontScreen();
        assertNotNull(t.musicPlayer);
        // A tap leaves the front screen, and the music player is then gone within 2 s.
        t.splashScreen.pointerPressed(120, 200);
        await(t.menu);
        for (int i = 0; i < 200 && t.musicPlayer != null; i++) {
            Thread.sleep(10);
        }
        assertNull(t.musicPlayer);
    }

    @Test
    public void soundOffMakesNoPlayer() throws Exception {
        paintFrontScreen();
        newGame();
        gc.boxColor[0] = 1;
        tickUntilDelivered(0);
        // With sound off neither the music nor the correct-box player is ever made.
        assertNull(t.musicPlayer);
        assertNull(t.correctPlayer);
    }

    @Test
    public void correctBoxPlaysCorrectSound() {
        t.storage.soundOn = true;
        newGame();
        gc.boxColor[0] = 1;
        tickUntilDelivered(0);
        assertNotNull(t.correctPlayer);
        // A matching box makes only the correct-box player.
        assertNull(t.wrongPlayer);
    }
}
