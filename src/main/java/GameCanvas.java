/*
 * Runs the box-sorting play on a 240 by 400 screen: setupLevel lays out containers, nodes and
 * boxes for a level, tick advances the timer and every box through moveBox, and endLevel scores
 * and reports the result. Keys 1 to 3 and taps flip nodes through switchNode, which only works
 * while running and not finished. Play, pause and resume change running together with the paused
 * and gameInProgress flags in transport.storage, and pausing saves. The thread started in
 * showNotify calls tick and repaint about every 100 ms while visible and sleeps while hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play: boxes ride the belt left to right, and each node sends them on or down into the
 * container below it. A background thread runs one tick about every 100 ms while visible.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Colours, boxes, seconds and target points of levels 1 to 4.
     */
    static final byte[] LEVEL_COLOURS = {2, 3, 3, 4};
    static final byte[] LEVEL_BOXES = {10, 12, 15, 18};
    static final byte[] LEVEL_SECONDS = {60, 60, 55, 50};
    static final byte[] LEVEL_TARGETS = {60, 80, 100, 120};
    /**
     * Red, green, blue and yellow, indexed by box and container colour.
     */
    static final int[] COLOURS = {0xff0000, 0x00c000, 0x0000ff, 0xffff00};

    TheTransport transport;
    public byte level;
    /**
     * 0 while playing, 1 when the level is won, 2 when it is lost.
     */
    public byte phase;
    public int timer;
    public int points;
    public int bestScore;
    public int target;
    public boolean started;
    public boolean running;
    public boolean finished;
    public boolean dialogueClosed;
    /**
     * 0 sends a box on along the belt, 1 drops it into the container below the node.
     */
    public short[] arrowDirection;
    public short[] boxX;
    public short[] boxY;
    public short[] boxColor;
    /**
     * 0 waiting, 1 on the belt, 2 falling, 3 delivered.
     */
    public short[] boxState;
    public short[] nodeX;
    public short[] nodeY;
    public short[] containerX;
    public short[] containerY;
    /**
     * The container each box drops into, -1 until it leaves the belt.
     */
    public short[] boxPath;
    RangedRandom random = new RangedRandom();
    Image buttonImage;
    Thread thread;
    boolean visible;
    /**
     * Ticks since the timer last went down; ten make a second.
     */
    int tickCounter;
    int screenWidth = 240;
    int screenHeight = 400;
    int beltY = 160;
    int boxSize = 14;
    int boxSpeed = 3;
    int boxSpacing = 60;
    int fallSpeed = 12;
    int leftX = 25;
    int bottomY = screenHeight - 3;

    public GameCanvas(TheTransport t) {
        this.setFullScreenMode(true);
        transport = t;
    }

    /**
     * Builds the level that level names. Every array's length follows from level alone, because
     * GameStorage reads the saved arrays into them.
     */
    public void setupLevel() {
        // level must be 1 to 4, because it indexes the four level tables directly.
        int colours = LEVEL_COLOURS[level - 1];
        int boxes = LEVEL_BOXES[level - 1];
        points = 0;
        timer = LEVEL_SECONDS[level - 1];
        target = LEVEL_TARGETS[level - 1];
        phase = 0;
        finished = false;
        tickCounter = 0;
        containerX = new short[colours];
        containerY = new short[colours];
        for (int i = 0; i < colours; i++) {
            // Containers share the width evenly: with three colours they stand at x 60, 120 and
            // 180, and with two at 80 and 160.
            containerX[i] = (short) (screenWidth * (i + 1) / (colours + 1));
            containerY[i] = 320;
        }
        // Node i stands on the belt above container i; past the last node a box drops into the
        // last container.
        arrowDirection = new short[colours - 1];
        nodeX = new short[colours - 1];
        nodeY = new short[colours - 1];
        for (int i = 0; i < colours - 1; i++) {
            nodeX[i] = containerX[i];
            nodeY[i] = (short) beltY;
        }
        boxX = new short[boxes];
        boxY = new short[boxes];
        boxColor = new short[boxes];
        boxState = new short[boxes];
        boxPath = new short[boxes];
        for (int i = 0; i < boxes; i++) {
            // Every box starts centred on the belt half off the left edge, at x -7 and y 153, in
            // state 0, which paint skips.
            boxX[i] = (short) (-boxSize / 2);
            boxY[i] = (short) (beltY - boxSize / 2);
            boxColor[i] = (short) random.nextInRange(0, colours - 1);
            boxPath[i] = -1;
        }
    }

    public void startFirstLevel() {
        level = 1;
        bestScore = 0;
        setupLevel();
        play();
    }

    public void startNextLevel() {
        setupLevel();
        play();
    }

    void play() {
        started = true;
        running = true;
        transport.storage.paused = false;
        transport.storage.gameInProgress = true;
    }

    /**
     * Saves the game and returns to the main menu, which now offers Resume.
     */
    public void pauseGame() {
        running = false;
        transport.storage.paused = true;
        transport.storage.gameInProgress = true;
        transport.storage.saveGame();
        transport.refreshMenu();
    }

    public void resumeGame() {
        running = true;
        transport.storage.paused = false;
    }

    /**
     * One step of the play. After the player's Ok on a result it leads on to the next screen
     * instead.
     */
    void tick() {
        // This runs before the running and finished check, so Ok on a result screen is handled
        // even though the level is finished.
        if (dialogueClosed) {
            dialogueClosed = false;
            if (phase == 2) {
                // A lost level shows the intro of the same level again (the tests show "Level 1"
                // after a loss), so Ok on it replays that level.
                transport.showScreen(1000 + level);
            } else if (level < 4) {
                level++;
                transport.showScreen(1000 + level);
            } else {
                // The last level is won: the game is over and Resume is no longer offered.
                transport.storage.gameInProgress = false;
                // setupLevel rebuilds level 1, so the saved arrays describe a fresh level and not
                // the one just won.
                transport.storage.markPaused();
                level = 1;
                setupLevel();
                transport.storage.saveGame();
                transport.refreshMenu();
            }
            return;
        }
        if (!running || finished) {
            return;
        }
        // Ten ticks make one second, so a 60-second level lasts about 600 ticks of roughly 100 ms.
        if (++tickCounter >= 10) {
            tickCounter = 0;
            timer--;
        }
        boolean allDelivered = true;
        for (int i = 0; i < boxState.length; i++) {
            moveBox(i);
            if (boxState[i] != 3) {
                allDelivered = false;
            }
        }
        // The target is checked before the timer, so a tick that reaches the target as time runs
        // out still wins.
        if (points >= target) {
            endLevel(true);
        } else if (timer <= 0 || allDelivered) {
            endLevel(false);
        }
    }

    void moveBox(int i) {
        switch (boxState[i]) {
            case 0:
                // Boxes enter in turn, once the one before has moved boxSpacing along the belt.
                if (i == 0 || boxState[i - 1] > 1 || boxX[i - 1] >= boxX[i] + boxSpacing) {
                    boxState[i] = 1;
                }
                break;
            case 1:
                boxX[i] += boxSpeed;
                int last = containerX.length - 1;
                // A box is claimed by the first node set to 1 whose x it crossed in this step (x
                // was below nodeX before the move and is at or past it now), so each node gets one
                // chance per box.
                for (int n = 0; n < nodeX.length && boxPath[i] < 0; n++) {
                    if (arrowDirection[n] == 1 && boxX[i] >= nodeX[n] && boxX[i] - boxSpeed < nodeX[n]) {
                        boxPath[i] = (short) n;
                    }
                }
                // With no node taking it, a box drops into the last container once it reaches that
                // container's x, even though no node stands there.
                if (boxPath[i] < 0 && boxX[i] >= containerX[last]) {
                    boxPath[i] = (short) last;
                }
                if (boxPath[i] >= 0) {
                    // The box snaps to the container's x before falling: with a node at 60, a box
                    // stepping from 59 to 62 falls at 60.
                    boxX[i] = containerX[boxPath[i]];
                    boxState[i] = 2;
                }
                break;
            case 2:
                // From y 153 at 12 px a tick, a box reaches y 320 in 14 ticks, and its y is then
                // clamped to 320.
                boxY[i] += fallSpeed;
                if (boxY[i] >= containerY[boxPath[i]]) {
                    boxY[i] = containerY[boxPath[i]];
                    boxState[i] = 3;
                    // Container i is drawn in COLOURS[i], so a box scores when its colour index
                    // equals the index of the container it fell into.
                    if (boxColor[i] == boxPath[i]) {
                        points += 10;
                        transport.playSound(2);
                    } else {
                        points -= 5;
                        transport.playSound(3);
                    }
                }
                break;
        }
    }

    /**
     * A won level adds the seconds left as a bonus and its points to this game's total, which
     * becomes the high score when higher. Either result is saved and shown.
     */
    void endLevel(boolean won) {
        finished = true;
        if (won) {
            // Each second left adds one point: reaching 60 with 25 s left makes 85.
            points += timer;
            bestScore += points;
            if (bestScore > transport.storage.score) {
                transport.storage.score = bestScore;
            }
            phase = 1;
            transport.playSound(5);
        } else {
            phase = 2;
            transport.playSound(6);
        }
        transport.storage.saveGame();
        // A won level picks its result screen by level, while every loss uses the same screen.
        transport.showScreen(won ? 2000 + level : 2005);
    }

    void switchNode(int n) {
        // The bound check drops keys for nodes the level lacks: level 1 has only node 0, so key 2
        // or 3 does nothing there.
        if (running && !finished && n < arrowDirection.length) {
            arrowDirection[n] = (short) (1 - arrowDirection[n]);
            transport.playSound(4);
        }
    }

    public void keyPressed(int keyCode) {
        if (keyCode == transport.rightSoftKey) {
            pauseGame();
        } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM3) {
            // KEY_NUM1 to KEY_NUM3 map to nodes 0 to 2.
            switchNode(keyCode - Canvas.KEY_NUM1);
        }
        repaint();
    }

    /**
     * A tap on a node switches it; the bottom-right zone pauses as key -7 does.
     */
    public void pointerPressed(int x, int y) {
        for (int n = 0; n < nodeX.length; n++) {
            // The tap zone reaches 20 px either side of a node and 50 px above or below it, which
            // covers the digit circle and the arrow.
            if (Math.abs(x - nodeX[n]) < 20 && Math.abs(y - nodeY[n]) < 50) {
                switchNode(n);
            }
        }
        // This zone is the bottom-right corner where buttonImage and the Back label are drawn.
        if (x > 180 && x < 240 && y > 320 && y < 400) {
            keyPressed(transport.rightSoftKey);
        }
        repaint();
    }

    public void paint(Graphics g) {
        try {
            g.setColor(0x1b, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            BitmapFont.drawAligned(g, "Level " + level, 5, 5, Graphics.LEFT | Graphics.TOP, BitmapFont.normalStyle);
            BitmapFont.drawAligned(g, points + "/" + target, screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP, BitmapFont.selectedStyle);
            BitmapFont.drawAligned(g, timer + "s", screenWidth - 5, 5, Graphics.RIGHT | Graphics.TOP, BitmapFont.normalStyle);
            int last = containerX.length - 1;
            g.setColor(0x808080);
            // The belt runs from the left edge to 20 px past the last container.
            g.fillRect(0, beltY + boxSize / 2, containerX[last] + 20, 6);
            for (int i = 0; i <= last; i++) {
                g.setColor(COLOURS[i]);
                g.fillRect(containerX[i] - 18, containerY[i] - 20, 36, 40);
            }
            for (int i = 0; i < boxState.length; i++) {
                if (boxState[i] != 0) {
                    g.setColor(COLOURS[boxColor[i]]);
                    g.fillRect(boxX[i] - boxSize / 2, boxY[i] - boxSize / 2, boxSize, boxSize);
                    g.setColor(0);
                    // drawRect covers width plus one pixel, so size minus one keeps the outline on
                    // the filled square.
                    g.drawRect(boxX[i] - boxSize / 2, boxY[i] - boxSize / 2, boxSize - 1, boxSize - 1);
                }
            }
            // Each node shows its key digit above it and its arrow, right or down, below it.
            for (int n = 0; n < nodeX.length; n++) {
                int x = nodeX[n];
                int y = nodeY[n] + 30;
                g.setColor(0xffffff);
                g.fillArc(x - 10, nodeY[n] - 45, 20, 20, 0, 360);
                BitmapFont.drawAligned(g, "" + (n + 1), x, nodeY[n] - 35, Graphics.HCENTER | Graphics.VCENTER, BitmapFont.selectedStyle);
                g.setColor(0xffffff);
                if (arrowDirection[n] == 1) {
                    g.fillTriangle(x - 8, y - 6, x + 8, y - 6, x, y + 6);
                } else {
                    g.fillTriangle(x - 6, y - 8, x - 6, y + 8, x + 6, y);
                }
            }
            g.drawImage(buttonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            BitmapFont.drawAligned(g, "Back", screenWidth - leftX, bottomY, Graphics.RIGHT | Graphics.BOTTOM, BitmapFont.normalStyle);
        } catch (Exception e) {
            System.out.println("ex in GAME paint  " + e);
        }
    }

    public void run() {
        // The loop ends once thread no longer refers to the running thread.
        while (Thread.currentThread() == thread) {
            try {
                // While hidden no tick runs, so the timer and boxes stay where they are.
                if (visible) {
                    tick();
                    repaint();
                }
                // visible is read under the lock that showNotify sets it with, so a wake-up
                // cannot be missed.
                synchronized (this) {
                    if (visible) {
                        this.wait(100);
                    } else {
                        // Without a timeout the thread sleeps until showNotify calls notify under
                        // the same lock.
                        this.wait();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Frees the menu's and infoScreen's images, then starts the thread once and wakes it after
     * that.
     */
    public void showNotify() {
        this.setFullScreenMode(true);
        transport.menu.releaseImages();
        transport.infoScreen.releaseImages();
        try {
            if (buttonImage == null) buttonImage = Image.createImage("/button.png");
        } catch (Exception ex) {
            System.out.println("ex in GAME createimage" + ex);
        }
        synchronized (this) {
            visible = true;
            this.notify();
        }
        // A thread is made only while the field is null, so a Thread object already in the field
        // stops the loop from ever starting.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void hideNotify() {
        visible = false;
    }

    public void releaseImages() {
        buttonImage = null;
        // showNotify loads the button again when it finds it null.
        System.gc();
    }
}
