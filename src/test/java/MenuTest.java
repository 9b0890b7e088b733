/*
 * Drives the front screen, main menu, Info submenu, info screens and exit prompt through
 * commandAction, the canvases' key and pointer methods, and the emulator's display key path.
 * Screen changes are awaited because the display switches on its own thread, and rendering is
 * checked by painting into an off-screen 240 by 400 image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class MenuTest extends TransportTestBase {

    @Test
    public void keyOrTapOnFrontScreenOpensMainMenuOnceLogoHasPassed() throws Exception {
        await(t.splashScreen);
        // A key while the logo still shows leaves the front screen up.
        t.splashScreen.keyPressed(Canvas.KEY_NUM5);
        assertSame(t.splashScreen, t.display.getCurrent());
        // Keys are repeated every 20 ms for up to 6 s until the menu appears.
        for (int i = 0; i < 300 && t.display.getCurrent() != t.menu; i++) {
            t.splashScreen.keyPressed(Canvas.KEY_NUM5);
            Thread.sleep(20);
        }
        await(t.menu);
        assertEquals(3, t.menu.getItemCount());
        assertEquals("New Game", t.menu.items[0]);
        assertEquals("Sound off", t.menu.items[1]);
        assertEquals("Info", t.menu.items[2]);
        assertSame(t.exitCommand, t.menu.secondaryCommand);

        // Screen 0 brings back the front screen, where a tap at its centre also opens the menu.
        t.showScreen(0);
        await(t.splashScreen);
        t.splashScreen.pointerPressed(120, 200);
        await(t.menu);
    }

    @Test
    public void confirmKeyOnFrontScreenKeepsTheSoundChoice() throws Exception {
        await(t.splashScreen);
        for (int i = 0; i < 300 && t.display.getCurrent() != t.menu; i++) {
            // Pressing the left soft key on the front screen leaves sound on, as the menu label
            // then shows.
            t.splashScreen.keyPressed(t.leftSoftKey);
            Thread.sleep(20);
        }
        await(t.menu);
        assertTrue(t.storage.soundOn);
        assertEquals("Sound on", t.menu.items[1]);
    }

    @Test
    public void soundItemFlipsLabelAndIsSaved() {
        t.refreshMenu();
        select(1);
        assertEquals("Sound on", t.menu.items[1]);
        // The selection stays on the sound row after the label changes.
        assertEquals(1, t.menu.getSelectedIndex());
        // A new TheTransport reads the saved flag, showing the toggle was stored.
        assertTrue(new TheTransport().storage.soundOn);
        select(1);
        assertEquals("Sound off", t.menu.items[1]);
        assertFalse(new TheTransport().storage.soundOn);
    }

    @Test
    public void infoScreensScrollAndReturnWithHighlight() throws Exception {
        t.refreshMenu();
        select(2);
        assertEquals("High Score", t.menu.items[0]);
        // Inside the Info submenu the secondary command becomes Back instead of Exit.
        assertSame(t.backCommand, t.menu.secondaryCommand);
        // Key -2 moves the selection down to Instructions.
        t.menu.keyPressed(-2);
        t.commandAction(t.selectCommand, t.menu);
        await(t.infoScreen);
        assertEquals("Instructions ", t.infoScreen.title);
        assertTrue(t.infoScreen.lineCount > 10);
        // Painting computes lastVisibleLine, which shows the text is longer than one screen.
        t.infoScreen.paint(Image.createImage(240, 400).getGraphics());
        assertTrue(t.infoScreen.lastVisibleLine < t.infoScreen.lineCount);
        t.infoScreen.keyPressed(-2);
        assertEquals(1, t.infoScreen.firstLine);
        t.infoScreen.keyPressed(-1);
        assertEquals(0, t.infoScreen.firstLine);
        // Taps at y 350 scroll as the keys do: x 170 goes down a line and x 115 goes up.
        t.infoScreen.pointerPressed(170, 350);
        assertEquals(1, t.infoScreen.firstLine);
        t.infoScreen.pointerPressed(115, 350);
        assertEquals(0, t.infoScreen.firstLine);

        // This tap returns to the submenu with the item just opened still selected.
        t.infoScreen.pointerPressed(40, 380);
        await(t.menu);
        assertEquals("Instructions", t.menu.items[t.menu.getSelectedIndex()]);
        // Back leaves the submenu with Info selected and Exit restored.
        t.commandAction(t.backCommand, t.menu);
        assertEquals("Info", t.menu.items[t.menu.getSelectedIndex()]);
        assertSame(t.exitCommand, t.menu.secondaryCommand);

        select(2);
        select(0);
        assertEquals("High Score", t.infoScreen.title);
        // Ok on an info screen returns to the Info submenu, so the next select picks from its
        // items.
        t.commandAction(t.okCommand, t.infoScreen);
        select(2);
        assertEquals("About Us", t.infoScreen.title);
        t.commandAction(t.okCommand, t.infoScreen);
        select(3);
        assertEquals("Disclaimer", t.infoScreen.title);
    }

    @Test
    public void exitPromptAnswersNoThenYes() throws Exception {
        t.refreshMenu();
        await(t.menu);
        t.commandAction(t.exitCommand, t.menu);
        assertTrue(t.exitRequested);
        // -7 answers no to the exit prompt, keeping the MIDlet current.
        t.menu.keyPressed(-7);
        assertFalse(t.exitRequested);
        assertSame(t, MIDletBridge.getCurrentMIDlet());
        t.commandAction(t.exitCommand, t.menu);
        // -6 answers yes; the emulator then drops this MIDlet within about 2 s.
        t.menu.keyPressed(-6);
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == t; i++) {
            Thread.sleep(10);
        }
        assertNotSame(t, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void newGameOpensLevelOneIntroAndOkStartsPlay() throws Exception {
        t.refreshMenu();
        select(0);
        await(t.infoScreen);
        assertEquals("Level 1", t.infoScreen.title);
        assertTrue(t.infoScreen.compact);
        t.commandAction(t.okCommand, t.infoScreen);
        await(gc);
        assertTrue(gc.started && gc.running);
        assertEquals(1, gc.level);
        assertEquals(60, gc.timer);
    }

    @Test
    public void windowKeysOpenInfoItemAndBackThenNewGame() throws Exception {
        t.refreshMenu();
        await(t.menu);
        // Keys go through the emulator's display, so they are routed to whichever screen is
        // current, as on a device.
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int down = t.menu.getKeyCode(Canvas.DOWN);
        int fire = t.menu.getKeyCode(Canvas.FIRE);
        // Two downs reach Info, whose confirm opens the submenu with High Score first.
        press(keys, down);
        press(keys, down);
        press(keys, fire);
        awaitFirstItem("High Score");
        press(keys, fire);
        await(t.infoScreen);
        assertEquals("High Score", t.infoScreen.title);
        press(keys, t.leftSoftKey);
        await(t.menu);
        // The right soft key leaves the submenu for the main menu.
        press(keys, t.rightSoftKey);
        awaitFirstItem("New Game");
        press(keys, t.menu.getKeyCode(Canvas.UP));
        press(keys, t.menu.getKeyCode(Canvas.UP));
        press(keys, fire);
        await(t.infoScreen);
        assertEquals("Level 1", t.infoScreen.title);
    }

    @Test
    public void selectedRowIsDrawnRedAndGlyphsClipToTheLineHeight() throws Exception {
        t.refreshMenu();
        await(t.menu);
        Image shot = Image.createImage(240, 400);
        Graphics g = shot.getGraphics();
        t.menu.paint(g);
        // The strip from y 135 holds red pixels from the selected row, and the one from y 182
        // holds none.
        assertTrue(redPixels(shot, 135) > 0);
        assertEquals(0, redPixels(shot, 182));
        BitmapFont.drawChar(g, '!', 0, 0, BitmapFont.normalStyle);
        // Drawing a glyph leaves the clip set to one line height.
        assertEquals(BitmapFont.getLineHeight(), g.getClipHeight());
    }

    @Test
    public void removingTheSelectedLastOfTenItemsSelectsTheNewLast() {
        // The menu is padded up to ten items.
        for (int i = t.menu.getItemCount(); i < 10; i++) {
            t.menu.addItem("Item " + i);
        }
        t.menu.setSelectedIndex(9, true);
        t.menu.removeItem(9);
        assertEquals(9, t.menu.getItemCount());
        // Removing the selected last item moves the selection to the new last, index 8.
        assertEquals(8, t.menu.getSelectedIndex());
    }

    /** Pure red pixels of the 14 rows from y, where the red font strip draws. */
    private int redPixels(Image shot, int y) {
        int[] rgb = new int[240 * 14];
        // The 240 by 14 pixels from row y are read into rgb with a scan length of 240.
        shot.getRGB(rgb, 0, 240, 0, y, 240, 14);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops alpha so only the colour is compared.
            if ((rgb[i] & 0xFFFFFF) == 0xFF0000) {
                count++;
            }
        }
        return count;
    }

    /** The list is rebuilt on the menu's thread (confirm) or the display's (Back). */
    private void awaitFirstItem(String item) throws InterruptedException {
        for (int i = 0; i < 200 && !item.equals(t.menu.items[0]); i++) {
            Thread.sleep(10);
        }
        assertEquals(item, t.menu.items[0]);
    }

    private void press(DisplayAccess keys, int code) {
        keys.keyPressed(code);
        // A full press and release pair, as a device sends.
        keys.keyReleased(code);
    }
}
