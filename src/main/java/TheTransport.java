/*
 * Runs the game as a MIDlet: it builds the storage, fonts, splash, game canvas, menu and dialogue
 * screen, and sends every screen change through showScreen by a numeric screen id. A menu choice
 * goes to screenId * 10 plus the item index, and Back or Ok goes to screenId / 10, so the ids form
 * a tree: 1 is the main menu, 13 the info menu, 130 to 133 its pages, 1001 to 1004 level intros
 * and 2001 to 2005 level results. menuDepth and the savedSelection fields put the highlight back
 * when climbing the tree. Sounds are MIDI players made on first use and released by type.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class TheTransport extends MIDlet implements CommandListener {
    public Display display;
    public GameCanvas gameCanvas;
    MenuCanvas2 splashScreen;
    public GameStorage storage;
    /**
     * Id of the screen last shown. During play it is 11, and after a level intro or result
     * dialogue it is 1000 or 2000, so Ok there leads to 100 or 200.
     */
    int screenId;
    /**
     * Copied from storage.gameInProgress by refreshMenu; when false the main menu has no Resume
     * item and commandAction shifts indexes by one.
     */
    boolean hasResume = false;
    MenuCanvas menu;
    Command okCommand = new Command("Ok", Command.OK, 2);
    Command backCommand = new Command("Back", Command.CANCEL, 1);
    Command exitCommand = new Command("Exit", Command.CANCEL, 2);
    Command selectCommand = new Command("Select", Command.OK, 1);
    Command endCommand = new Command("End", Command.EXIT, 0);
    DialogueCanvas infoScreen = null;
    /**
     * One player per sound, null until first played and again after releasePlayer.
     */
    Player musicPlayer;
    Player winPlayer;
    Player correctPlayer;
    Player wrongPlayer;
    Player switchPlayer;
    Player losePlayer;
    Player clickPlayer;
    int upKey = -1;
    int downKey = -2;
    int leftKey = -3;
    int rightKey = -4;
    int leftSoftKey = -6;
    int rightSoftKey = -7;
    int fireKey = -5;
    /**
     * Only set by the Exit command; commandAction takes no further step on it.
     */
    boolean exitRequested;
    boolean soundToggled;
    /**
     * Set by the level dialogues; case 100 reads it to start either the first level or the next
     * one.
     */
    boolean firstLevel;
    int savedSelection0;
    int savedSelection1;
    /**
     * Menu levels below the main menu, 0 on it; it picks which savedSelection field stores or
     * restores the highlight, for depths 0 to 3.
     */
    int menuDepth = 0;
    int savedSelection2;
    int savedSelection3;

    public TheTransport() {
        System.out.println("in Skelton()");
        this.display = Display.getDisplay(this);
        this.storage = new GameStorage(this);
        BitmapFont.loadGlyphs();
        TextRenderer.loadAssets();
        this.splashScreen = new MenuCanvas2(this);
        this.gameCanvas = new GameCanvas(this);
        // Must follow the GameCanvas construction, because loading writes the saved state into
        // gameCanvas or, on a new store, sets it up at level 1 through saveAll.
        this.storage.loadGame();
        this.menu = new MenuCanvas("Menu", this);
        this.menu.setCommandListener(this);
        this.menu.addCommand(this.selectCommand);
        this.infoScreen = new DialogueCanvas(this);
        this.infoScreen.setCommandListener(this);
        this.infoScreen.addCommand(this.okCommand);
        // Starts on the splash screen; the menu's items are added by buildMenu only when screen 1
        // or 13 is shown.
        showScreen(0);
    }

    /**
     * Resume is offered only when storage.gameInProgress is true. The menu is rebuilt and the
     * highlight moved to the top.
     */
    public void refreshMenu() {
        this.hasResume = this.storage.gameInProgress;
        showScreen(1);
        this.menu.setSelectedIndex(0, true);
    }

    /**
     * Refills the shared menu for screen 1 or 13; any other id leaves it unchanged. Items are
     * removed at index 0 once per item counted before the loop, which empties the list.
     */
    void buildMenu(int screenId) {
        System.out.println(" :::::::::::::::  In MakeMenu ::::::::::::::: " + screenId);
        int counter;
        switch (screenId) {
            case 1:
                this.menuDepth = 0;
                counter = this.menu.getItemCount();
                for (int i = 0; i < counter; i++) {
                    this.menu.removeItem(0);
                }
                this.menu.setTitle("");
                try {
                    // Resume is first only when hasResume is true; without it commandAction adds
                    // one to the index, so New Game still maps to 11, Sound to 12 and Info to 13.
                    if (this.hasResume) {
                        this.menu.addItem("Resume");
                    }
                    this.menu.addItem("New Game");
                    if (!this.storage.soundOn) {
                        this.menu.addItem("Sound off");
                    } else {
                        this.menu.addItem("Sound on");
                    }
                    this.menu.addItem("Info");
                } catch (Exception ex) {
                }
                // The top menu shows Exit in place of Back; case 13 swaps the two the other way.
                this.menu.removeCommand(this.backCommand);
                this.menu.addCommand(this.exitCommand);
                return;
            case 13:
                counter = this.menu.getItemCount();
                for (int i = 0; i < counter; i++) {
                    this.menu.removeItem(0);
                }
                this.infoScreen.compact = false;
                this.menu.setTitle("");
                try {
                    this.menu.addItem("High Score");
                    this.menu.addItem("Instructions");
                    this.menu.addItem("About Us");
                    this.menu.addItem("Disclaimer");
                } catch (Exception ex) {
                }
                this.menu.removeCommand(this.exitCommand);
                this.menu.addCommand(this.backCommand);
                return;
            default:
                return;
        }
    }

    /**
     * Shows the screen for the id and records the id in screenId; some ids only act, then leave
     * the display or the old id in place.
     */
    public void showScreen(int screenId) {
        System.out.println("ScreenID--------------->" + screenId);
        switch (screenId) {
            case 0:
                this.display.setCurrent(this.splashScreen);
                this.screenId = 0;
                return;
            // Both menus share one list, which buildMenu fills before it is shown.
            case 1:
            case 13:
                buildMenu(screenId);
                this.display.setCurrent(this.menu);
                this.screenId = screenId;
                return;
            case 10:
                this.gameCanvas.resumeGame();
                this.display.setCurrent(this.gameCanvas);
                this.screenId = 10;
                return;
            // New Game opens the level 1 intro, which sets screenId to 1000.
            case 11:
                showScreen(1001);
                return;
            // Flips and saves the setting, then rebuilds the main menu labels in place; neither
            // the display nor screenId changes, so the user stays on screen 1.
            case 12:
                this.soundToggled = true;
                this.storage.soundOn = !this.storage.soundOn;
                this.storage.saveGame();
                buildMenu(1);
                return;
            // Reached by Ok on a level intro (1000 / 10). screenId becomes 11 while the game
            // canvas is shown.
            case 100:
                if (this.firstLevel) {
                    this.gameCanvas.startFirstLevel();
                } else {
                    this.gameCanvas.startNextLevel();
                }
                this.display.setCurrent(this.gameCanvas);
                this.screenId = 11;
                return;
            case 130:
                this.infoScreen.compact = false;
                this.infoScreen.setTitle("High Score");
                this.display.setCurrent(this.infoScreen);
                this.screenId = 130;
                return;
            case 131:
                this.infoScreen.setTitle("Instructions ");
                this.infoScreen.wrapText("Info:\n" +
                        "Get ready for the dirty game of time and money with sharp and clever mind and show your  " +
                        "Cleverness to the world. Accomplish assigned tasks to you with full efficiency to get name and " +
                        "fame.  The Transport is a single player multi level game wherein, the main target is to snatch " +
                        "various colored boxes from the moving conveyer belt and put it into its respective colored " +
                        "containers. This game demands great level of coordination between sharp mind and quick actions. " +
                        "If you want to be appreciated in the game then, you have to accomplish the given tasks within the " +
                        "restricted time smartly.  So, let’s get started to do all the wrong things in right way.\n" +
                        "\n" +
                        "Be sure to get the colored boxes into its  respective colored container using the phone keypad.\n" +
                        "In case of correct selection of boxes, you will gain  10 points. While any wrong selection will " +
                        "make you loose 5 points.\n" +
                        "To achieve the highest score, complete the task in the least possible time.\n" +
                        "Change the direction of boxes by pressing ot tap the assigned key for the node, which is displayed " +
                        "on the screen.\n" +
                        "Meet the target before time runs out. The faster you finish before time, the more points you " +
                        "gain.\n" +
                        "\n" +
                        "Keys:\n" +
                        "To change the direction of the boxes, press or tap the key assigned for the node.");
                this.display.setCurrent(this.infoScreen);
                this.screenId = 131;
                return;
            case 132:
                this.infoScreen.compact = false;
                this.infoScreen.setTitle("About Us");
                this.infoScreen.wrapText(" Copyright 2013. Acme Games, Example City.Division of Acme Studios, " +
                        "Example City For more details please contact us at www.acme-games.example. The Transport Version 1.0.0.");
                this.display.setCurrent(this.infoScreen);
                this.screenId = 132;
                return;
            case 133:
                this.infoScreen.compact = false;
                this.infoScreen.setTitle("Disclaimer");
                this.infoScreen.wrapText("By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
                this.display.setCurrent(this.infoScreen);
                this.screenId = 133;
                return;
            // Reached by Ok on a level result (2000 / 10): the game canvas is told the dialogue
            // closed and is shown again.
            case 200:
                this.gameCanvas.dialogueClosed = true;
                this.display.setCurrent(this.gameCanvas);
                this.screenId = 11;
                return;
            // The level number is the id minus 1000, so 1003 gives level 3. currentLevel keeps it
            // for a later loss message, and screenId 1000 makes Ok go to 100, which starts the
            // level.
            case 1001:
            case 1002:
            case 1003:
            case 1004:
                int levelNo = screenId - 1000;
                this.infoScreen.compact = true;
                this.infoScreen.dialogueState = 1000 + levelNo;
                this.infoScreen.currentLevel = 1000 + levelNo;
                this.infoScreen.setTitle("Level " + levelNo);
                switch (this.infoScreen.currentLevel) {
                    case 1001:
                        this.infoScreen.wrapText("Hey gorgeous! It is time to make some money! Your first task is to snatch products of 2 different colors from the flight No. DQS 7080. ");
                        // Only level 1 sets firstLevel, so case 100 calls startFirstLevel for it
                        // and startNextLevel for levels 2 to 4.
                        this.firstLevel = true;
                        break;
                    case 1002:
                        this.infoScreen.wrapText("Hey Merry lets move fast! Now you both have to snatch products of 3 different colors from the flight No. NCM  0778. All the best!");
                        this.firstLevel = false;
                        break;
                    case 1003:
                        this.infoScreen.wrapText("Hi Daniel! Get ready to snatch products of 3 different colors from flight No. SCE 8878 with Ana and me!  Come on! Let’s see how smart you are.");
                        this.firstLevel = false;
                        break;
                    case 1004:
                        this.infoScreen.wrapText("Since all the clever are together. It’s time to make more money. Our final mission is to snatch products of 4 different colors from the flight No. UCR 3112. Be on time! ");
                        this.firstLevel = false;
                        break;
                    default:
                        break;
                }
                this.display.setCurrent(this.infoScreen);
                this.screenId = 1000;
                return;
            // Level won: levelNo is the id minus 2000, and currentLevel is left as the intro set
            // it.
            case 2001:
            case 2002:
            case 2003:
            case 2004:
                levelNo = screenId - 2000;
                this.infoScreen.setTitle("Level " + levelNo);
                this.infoScreen.compact = true;
                this.infoScreen.dialogueState = 2000 + levelNo;
                switch (this.infoScreen.dialogueState) {
                    case 2001:
                        this.infoScreen.wrapText("Great Job Ana! Now I can call you Clever!");
                        this.firstLevel = true;
                        break;
                    case 2002:
                        this.infoScreen.wrapText("Well done guys! Welcome, to the Gangster Company. Move forward to get more fame. ");
                        this.firstLevel = false;
                        break;
                    case 2003:
                        this.infoScreen.wrapText("Excellent job Team! And you are quite awesome Daniel. Welcome to the clever gang.");
                        this.firstLevel = false;
                        break;
                    case 2004:
                        this.infoScreen.wrapText("Congrats Team! Its party time. We finally did it.");
                        this.firstLevel = false;
                        break;
                    default:
                        break;
                }
                this.display.setCurrent(this.infoScreen);
                this.screenId = 2000;
                return;
            // Level lost: the message follows currentLevel from the last intro shown, and screenId
            // 2000 sends Ok to 200.
            case 2005:
                showLooseLevelMsg();
                this.infoScreen.compact = true;
                this.infoScreen.dialogueState = 2005;
                this.display.setCurrent(this.infoScreen);
                this.screenId = 2000;
                this.firstLevel = false;
                return;
            default:
                return;
        }
    }

    /**
     * Chooses the loss text from infoScreen.currentLevel; any value other than 1001 to 1004 leaves
     * the dialogue text as it was.
     */
    public void showLooseLevelMsg() {
        System.out.println("LooseLevelMsg " + this.infoScreen.currentLevel);
        switch (this.infoScreen.currentLevel) {
            case 1001:
                this.infoScreen.wrapText("Oops Ana! You lost! Do you wanna try your luck again?");
                return;
            case 1002:
                this.infoScreen.wrapText("Too bad Team! You couldn’t do it. Try again if you still want fame.");
                return;
            case 1003:
                this.infoScreen.wrapText("Too bad Team! You couldn’t do it. Try again if you want to.");
                return;
            case 1004:
                this.infoScreen.wrapText("Oops! You guys couldn’t prove your Cleverness. Come On! Wanna try again! ");
                return;
            default:
                return;
        }
    }

    protected void startApp() {
        System.out.println("in startApp()");
    }

    /**
     * Skipped while storage.paused is true, as after markPaused or resetState.
     */
    protected void pauseApp() {
        if (!this.storage.paused) {
            this.gameCanvas.pauseGame();
        }
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Receives commands from both the menu and the dialogue screen, which share the one listener.
     */
    public void commandAction(Command command, Displayable displayable) {
        int menuItemIndex;
        if (command == this.endCommand) {
            destroyApp(true);
        }
        if (command == List.SELECT_COMMAND || command == this.selectCommand) {
            // Only on the main menu (ids 0 to 9) is the index shifted: without Resume the list
            // starts at New Game, so position 0 counts as 1. Example: with no Resume, Info at
            // position 2 becomes 3 and leads to screen 13.
            if (this.screenId / 10 == 0) {
                menuItemIndex = this.menu.getSelectedIndex();
                if (!this.hasResume) {
                    menuItemIndex++;
                }
            } else {
                menuItemIndex = this.menu.getSelectedIndex();
            }
            // Both tests pick the Sound item: with Resume it sits at itemCount - 2 (2 of 4), and
            // without it the shifted index 2 equals itemCount - 1 (3 items). Choosing Sound keeps
            // the highlight on it and does not go a level deeper.
            if (this.hasResume && menuItemIndex == this.menu.getItemCount() - 2 && this.screenId == 1) {
                this.menu.setSelectedIndex(this.menu.getItemCount() - 2, false);
            } else if (!this.hasResume && menuItemIndex == this.menu.getItemCount() - 1 && this.screenId == 1) {
                this.menu.setSelectedIndex(this.menu.getItemCount() - 2, false);
            } else {
                // Any other choice saves the highlight for the current depth, goes one level
                // deeper and starts the next list at its first item.
                if (this.menuDepth == 0) {
                    this.savedSelection0 = this.menu.selectedIndex;
                }
                if (this.menuDepth == 1) {
                    this.savedSelection1 = this.menu.selectedIndex;
                }
                if (this.menuDepth == 2) {
                    this.savedSelection2 = this.menu.selectedIndex;
                }
                if (this.menuDepth == 3) {
                    this.savedSelection3 = this.menu.selectedIndex;
                }
                this.menuDepth++;
                this.menu.setSelectedIndex(0, false);
            }
            // Example: on the info menu, Instructions at index 1 gives 13 * 10 + 1 = 131.
            showScreen((this.screenId * 10) + menuItemIndex);
            this.menu.confirming = false;
            return;
        }
        if (command == this.backCommand || command == this.okCommand) {
            System.out.println("APPSTATE/10   " + (this.screenId / 10));
            // Climbs one level, so 131 returns to 13 and 13 to 1. The saved highlight is restored
            // after showScreen because buildMenu empties and refills the list first.
            this.menuDepth--;
            showScreen(this.screenId / 10);
            if (this.menuDepth == 0) {
                this.menu.setSelectedIndex(this.savedSelection0, false);
            }
            if (this.menuDepth == 1) {
                this.menu.setSelectedIndex(this.savedSelection1, false);
            }
            if (this.menuDepth == 2) {
                this.menu.setSelectedIndex(this.savedSelection2, false);
            }
            if (this.menuDepth == 3) {
                this.menu.setSelectedIndex(this.savedSelection3, false);
            }
            return;
        }
        if (command == this.exitCommand) {
            this.exitRequested = true;
        }
    }

    /**
     * Plays the sound of the given type, numbered as in releasePlayer, and only while sound is on.
     * Music loops and is not started again while it plays.
     */
    public void playSound(int type) {
        if (!this.storage.soundOn) {
            return;
        }
        switch (type) {
            case 1:
                if (this.musicPlayer == null || this.musicPlayer.getState() != Player.STARTED) {
                    this.musicPlayer = startPlayer(this.musicPlayer, "/music.mid", -1);
                }
                return;
            case 2:
                this.correctPlayer = startPlayer(this.correctPlayer, "/correct.mid", 1);
                return;
            case 3:
                this.wrongPlayer = startPlayer(this.wrongPlayer, "/wrong.mid", 1);
                return;
            case 4:
                this.switchPlayer = startPlayer(this.switchPlayer, "/switch.mid", 1);
                return;
            case 5:
                this.winPlayer = startPlayer(this.winPlayer, "/win.mid", 1);
                return;
            case 6:
                this.losePlayer = startPlayer(this.losePlayer, "/lose.mid", 1);
                return;
            case 7:
                this.clickPlayer = startPlayer(this.clickPlayer, "/click.mid", 1);
                return;
            default:
                return;
        }
    }

    /**
     * Makes the player from the resource when there is none yet, then starts it. Errors are
     * ignored, and the player made so far is returned.
     */
    Player startPlayer(Player player, String resource, int loopCount) {
        try {
            if (player == null) {
                // The player is made once and reused; releasePlayer drops it so the next call
                // builds a fresh one from the resource.
                player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
                // In the media API a loop count of -1 repeats until stopped, while 1 plays once.
                player.setLoopCount(loopCount);
            }
            player.start();
        } catch (Exception ex) {
        }
        return player;
    }

    /**
     * Types are 1 music, 2 correct, 3 wrong, 4 switch, 5 win, 6 lose, 7 click. A held player is
     * stopped, deallocated, closed and set to null, then a garbage collection is requested; a
     * missing player, an unknown type or an error does nothing more.
     */
    public void releasePlayer(int type) {
        try {
            switch (type) {
                case 1:
                    if (this.musicPlayer != null) {
                        this.musicPlayer.stop();
                        this.musicPlayer.deallocate();
                        this.musicPlayer.close();
                        this.musicPlayer = null;
                        System.gc();
                        return;
                    }
                    return;
                case 2:
                    if (this.correctPlayer != null) {
                        this.correctPlayer.stop();
                        this.correctPlayer.deallocate();
                        this.correctPlayer.close();
                        this.correctPlayer = null;
                        System.gc();
                        return;
                    }
                    return;
                case 3:
                    if (this.wrongPlayer != null) {
                        this.wrongPlayer.stop();
                        this.wrongPlayer.deallocate();
                        this.wrongPlayer.close();
                        this.wrongPlayer = null;
                        System.gc();
                        return;
                    }
                    return;
                case 4:
                    if (this.switchPlayer != null) {
                        this.switchPlayer.stop();
                        this.switchPlayer.deallocate();
                        this.switchPlayer.close();
                        this.switchPlayer = null;
                        System.gc();
                        return;
                    }
                    return;
                case 5:
                    if (this.winPlayer != null) {
                        this.winPlayer.stop();
                        this.winPlayer.deallocate();
                        this.winPlayer.close();
                        this.winPlayer = null;
                        System.gc();
                        return;
                    }
                    return;
                case 6:
                    if (this.losePlayer != null) {
                        this.losePlayer.stop();
                        this.losePlayer.deallocate();
                        this.losePlayer.close();
                        this.losePlayer = null;
                        System.gc();
                        return;
                    }
                    return;
                case 7:
                    if (this.clickPlayer != null) {
                        this.clickPlayer.stop();
                        this.clickPlayer.deallocate();
                        this.clickPlayer.close();
                        this.clickPlayer = null;
                        System.gc();
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            return;
        }
    }
}
