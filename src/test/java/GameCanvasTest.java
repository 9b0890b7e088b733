/*
 * Plays levels by hand through the base helpers, stepping tick directly instead of by the thread,
 * and checks scoring, node switching, the result and intro screens, pause and resume, and the
 * saved state. Restores are checked by starting a second TheTransport, which reads the same
 * in-memory record store back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameCanvasTest extends TransportTestBase {

    @Test
    public void ownColourGivesTenAndAnotherTakesFive() {
        newGame();
        gc.boxColor[0] = 1;
        gc.boxColor[1] = 0;
        tickUntilDelivered(0);
        assertEquals(1, gc.boxPath[0]);
        assertEquals(10, gc.points);
        tickUntilDelivered(1);
        assertEquals(5, gc.points);
    }

    @Test
    public void nodeKeyAndTapChooseTheContainer() {
        newGame();
        // Key 1 turns node 0 down, so box 0 falls into container 0; the tap on node 0 turns it
        // back before box 1 reaches x 80, so box 1 goes on to container 1.
        gc.keyPressed(Canvas.KEY_NUM1);
        tickUntilDelivered(0);
        assertEquals(0, gc.boxPath[0]);
        gc.pointerPressed(gc.nodeX[0], gc.nodeY[0]);
        tickUntilDelivered(1);
        assertEquals(1, gc.boxPath[1]);
    }

    @Test
    public void reachingTargetShowsResultAndOkLeadsToNextIntro() throws Exception {
        newGame();
        winLevel();
        assertEquals(1, gc.phase);
        // With every box matching, the sixth delivery reaches 60 exactly, and the seconds left are
        // then added.
        assertEquals(60 + gc.timer, gc.points);
        assertEquals(gc.points, gc.bestScore);
        assertEquals(gc.bestScore, t.storage.score);
        assertEquals(2001, t.infoScreen.dialogueState);
        await(t.infoScreen);
        t.commandAction(t.okCommand, t.infoScreen);
        // The Ok only sets up the next step; the tick after it moves on to the level 2 intro.
        gc.tick();
        assertEquals(2, gc.level);
        assertEquals("Level 2", t.infoScreen.title);
        t.commandAction(t.okCommand, t.infoScreen);
        assertEquals(3, gc.containerX.length);
        assertTrue(gc.running && !gc.finished);
    }

    @Test
    public void losingShowsTheLevelsTextAndOkRetriesIt() throws Exception {
        newGame();
        gc.timer = 1;
        // Ten ticks take the one remaining second off, and a timer at 0 loses.
        for (int i = 0; i < 10; i++) {
            gc.tick();
        }
        assertEquals(2, gc.phase);
        assertEquals(2005, t.infoScreen.dialogueState);
        assertTrue(t.infoScreen.textLines[0].startsWith("Oops Ana!"));
        t.commandAction(t.okCommand, t.infoScreen);
        gc.tick();
        assertEquals("Level 1", t.infoScreen.title);
        t.commandAction(t.okCommand, t.infoScreen);
        assertEquals(60, gc.timer);

        // Every box delivered short of target loses too.
        for (int i = 0; i < gc.boxColor.length; i++) {
            gc.boxColor[i] = 0;
        }
        // With every box of colour 0 and all going to container 1, each of the ten scores -5, and
        // the level ends before the timer runs out.
        for (int i = 0; i < 2000 && !gc.finished; i++) {
            gc.tick();
        }
        assertEquals(2, gc.phase);
        assertTrue(gc.timer > 0);
        assertEquals(-5 * gc.boxColor.length, gc.points);
    }

    @Test
    public void rightSoftKeyPausesAndResumeGoesOn() throws Exception {
        newGame();
        for (int i = 0; i < 25; i++) {
            gc.tick();
        }
        int timer = gc.timer;
        short x = gc.boxX[0];
        // -7 is the right soft key in this emulator.
        gc.keyPressed(-7);
        await(t.menu);
        assertFalse(gc.running);
        gc.tick();
        assertEquals(x, gc.boxX[0]);
        assertEquals("Resume", t.menu.items[0]);
        select(0);
        await(gc);
        assertTrue(gc.running);
        assertEquals(timer, gc.timer);
        gc.tick();
        // Resuming keeps the timer and moves box 0 by exactly one step of 3 px.
        assertEquals(x + 3, gc.boxX[0]);
    }

    @Test
    public void restartOffersResumeWithSameLevelBoxesAndTimer() {
        newGame();
        winLevel();
        t.commandAction(t.okCommand, t.infoScreen);
        gc.tick();
        t.commandAction(t.okCommand, t.infoScreen);
        // After 35 ticks of level 2 box 0 is at x 98, short of node 1 at 120, so it is still on
        // the belt when the game is saved.
        for (int i = 0; i < 35; i++) {
            gc.tick();
        }
        // Key 2 flips node 1, which the restored arrowDirection must show.
        gc.keyPressed(Canvas.KEY_NUM2);
        gc.pauseGame();

        TheTransport again = new TheTransport();
        GameCanvas restored = again.gameCanvas;
        // The restored canvas gets the same never-started thread as gc, so only the explicit tick
        // moves it.
        restored.thread = new Thread();
        again.refreshMenu();
        assertEquals("Resume", again.menu.items[0]);
        assertEquals(2, restored.level);
        assertEquals(gc.timer, restored.timer);
        assertEquals(gc.bestScore, restored.bestScore);
        for (int i = 0; i < gc.boxX.length; i++) {
            assertEquals(gc.boxX[i], restored.boxX[i]);
            assertEquals(gc.boxColor[i], restored.boxColor[i]);
            assertEquals(gc.boxState[i], restored.boxState[i]);
        }
        assertEquals(1, restored.arrowDirection[1]);
        again.menu.setSelectedIndex(0, true);
        again.commandAction(again.selectCommand, again.menu);
        assertTrue(restored.running);
        restored.tick();
        assertEquals(gc.boxX[0] + 3, restored.boxX[0]);
    }

    @Test
    public void saveAfterFlagsOnlySaveOverwritesTheFlagsAndIsReadBack() throws Exception {
        // The store is removed and written afresh by saveAll(false), so the later saveGame is
        // checked against a store written only that way.
        RecordStore.deleteRecordStore("RYW");
        t.storage.saveAll(false);
        t.storage.soundOn = true;
        t.storage.score = 40;
        t.storage.saveGame();
        TheTransport again = new TheTransport();
        assertTrue(again.storage.soundOn);
        assertEquals(40, again.storage.score);
    }

    @Test
    public void winningLevelFourEndsAtMenuWithoutResume() throws Exception {
        newGame();
        for (int level = 1; level <= 4; level++) {
            assertEquals(level, gc.level);
            winLevel();
            assertEquals(2000 + level, t.infoScreen.dialogueState);
            t.commandAction(t.okCommand, t.infoScreen);
            gc.tick();
            if (level < 4) {
                t.commandAction(t.okCommand, t.infoScreen);
            }
        }
        await(t.menu);
        assertEquals("New Game", t.menu.items[0]);
        // The four targets sum to 360, so the excess comes from the seconds-left bonuses.
        assertTrue(gc.bestScore > 360);
        assertEquals(gc.bestScore, t.storage.score);
        assertEquals(gc.bestScore, new TheTransport().storage.score);
    }
}
