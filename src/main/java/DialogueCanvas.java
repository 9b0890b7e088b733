/*
 * Shows a full-screen text panel: wrapText splits a string into lines by bitmap-font width, and
 * paint draws a window of those lines starting at firstLine. paint uses the bitmap font by
 * default; when compact is set it uses TextRenderer and first draws a dialogue scene chosen by
 * dialogueState through drawDialogue. paint records lastVisibleLine, and keyPressed reads it to
 * decide whether scrolling down is allowed. keyPressed and the bottom touch zones move firstLine
 * and send primaryCommand straight to the stored listener. showNotify frees the menu's and game
 * canvas's images before loading this screen's own, and releaseImages drops them again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogueCanvas extends Canvas {

    String title;
    /**
     * Starts with five slots; ensureCapacity adds five more whenever lineCount reaches the length,
     * so textLines[lineCount] stays a valid index during wrapText.
     */
    String[] textLines = {null, null, null, null, null};
    /**
     * Number of wrapped lines. A value of 1 makes paint centre the single line instead of running
     * the scrolling loop.
     */
    int lineCount;
    /**
     * Index of the first line paint draws. wrapText resets it to 0, and keyPressed moves it by one
     * per scroll key.
     */
    int firstLine;
    /**
     * Copy of lineCount taken at the end of wrapText; keyPressed compares it with lastVisibleLine.
     */
    int totalLines;
    /**
     * One past the last line drawn by the most recent paint, taken from drawIndex after the loop
     * exits. It equals lineCount when every remaining line fit.
     */
    int lastVisibleLine;
    int screenWidth;
    int screenHeight;
    /**
     * drawIndex and textY are paint's working cursor and are reset at the start of each paint.
     */
    int drawIndex;
    int textY;
    Command primaryCommand;
    Command secondaryCommand;
    CommandListener listener;
    Image spareImage;
    Image buttonImage;
    Image panelImage;
    Image unknownAvatar;
    Image shahidHappy;
    Image shahidSad;
    Image anushkaHappy;
    Image zingHappy;
    Image zingSad;
    Image chanduHappy;
    Image chanduSad;
    Image anushkaSad;
    /**
     * Static, so the arrows are shared by every DialogueCanvas, and releaseImages on any instance
     * clears them for all.
     */
    static Image upArrowImage;
    static Image downArrowImage;
    int lineHeight;
    int sideButtonY;
    int titleY;
    int lineSpacing;
    int textX;
    int menuTop;
    int bottomMargin;
    int wrapWidth;
    int arrowX;
    int arrowY;
    int okX;
    int okY;
    TheTransport transport;
    Font font;
    /**
     * Selects dialogue mode: TextRenderer text at textX, the drawDialogue background, and a wrap
     * limit of wrapWidth + 40 (260) instead of wrapWidth - 30 (190).
     */
    boolean compact = false;
    /**
     * Picks the scene in drawDialogue. Values outside the listed cases draw only the panel.
     */
    int dialogueState;
    /**
     * Read only by the 2005 scene, to pick its bottom row and caption.
     */
    int currentLevel;
    /**
     * Loaded once by paint and kept afterwards; releaseImages does not clear it.
     */
    Image menuImage = null;
    /**
     * Only written, by pointerPressed, before the touch is dispatched.
     */
    int pointerX;

    /**
     * Images are not loaded here; they load through loadImages when showNotify runs.
     */
    public DialogueCanvas(TheTransport t) {
        this.setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        transport = t;
        setupLayout();
    }

    /**
     * Positions are fixed for a 240x400 layout regardless of getWidth/getHeight, so arrowY is 370
     * and okY is 397.
     */
    public void setupLayout() {
        screenWidth       = 240;
        screenHeight      = 400;
        textX             = 15;
        menuTop           = 75;
        bottomMargin      = 50;
        wrapWidth         = 220;
        // Both heights depend on font metrics. paint recomputes them on every call with different
        // padding, so the values set here hold only until the first paint.
        lineHeight        = BitmapFont.getLineHeight() + 4;
        lineSpacing       = TextRenderer.getLineHeight() + 4;
        sideButtonY       = 232;
        titleY            = 45;
        arrowX            = 110;
        arrowY            = screenHeight - 30;
        okX               = 25;
        okY               = screenHeight - 3;
    }

    public void setTitle(String t) {
        title = t;
    }

    /**
     * Draws the panel at the menu's scrollX and anchor, then for a known state a portrait at the
     * top left, three bottom portraits at x 14, 91 and 168, and a caption centred at y 180 (and
     * 190 for a second line). Centring uses (getWidth() - width) / 2; for example, a 100-pixel
     * caption on a 240-pixel screen starts at x 70.
     */
    public void drawDialogue(Graphics g) {
        // paint has already set lineHeight before calling here, so this value lasts for the rest
        // of that paint.
        if (compact)
            lineHeight = TextRenderer.getLineHeight() + 2;
        g.drawImage(panelImage, transport.menu.scrollX, 0, transport.menu.anchor);
        switch (dialogueState) {
            case 1001:
                // Anchor 0 is treated as TOP | LEFT.
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(unknownAvatar, 14, 229, 0);
                g.drawImage(anushkaHappy, 91, 230, 0);
                g.drawImage(unknownAvatar, 168, 230, 0);
                TextRenderer.drawAligned(g, "I think I can handle", ((getWidth() - TextRenderer.stringWidth("I think I can handle")) / 2), 180, 0, TextRenderer.normalStyle);
                TextRenderer.drawAligned(g, "that John!", ((getWidth() - TextRenderer.stringWidth("that John!")) / 2), 190, 0, TextRenderer.normalStyle);
                break;
            case 1002:
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(unknownAvatar, 14, 229, 0);
                g.drawImage(zingHappy, 91, 230, 0);
                g.drawImage(unknownAvatar, 168, 230, 0);
                TextRenderer.drawAligned(g, "Yes John! That’s what", ((getWidth() - TextRenderer.stringWidth("Yes John! That’s what")) / 2), 180, 0, TextRenderer.normalStyle);
                TextRenderer.drawAligned(g, "we are here for.", ((getWidth() - TextRenderer.stringWidth("we are here for.")) / 2), 190, 0, TextRenderer.normalStyle);
                break;
            case 1003:
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(anushkaHappy, 14, 229, 0);
                g.drawImage(chanduHappy, 91, 230, 0);
                g.drawImage(unknownAvatar, 168, 230, 0);
                TextRenderer.drawAligned(g, "Sit tight and watch!", ((getWidth() - TextRenderer.stringWidth("Sit tight and watch!")) / 2), 180, 0, TextRenderer.normalStyle);
                break;
            case 1004:
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(chanduHappy, 14, 229, 0);
                g.drawImage(anushkaHappy, 91, 230, 0);
                g.drawImage(zingHappy, 168, 230, 0);
                TextRenderer.drawAligned(g, "Got that John!", ((getWidth() - TextRenderer.stringWidth("Got that John!")) / 2), 180, 0, TextRenderer.normalStyle);
                TextRenderer.drawAligned(g, "Start the action,guys.", ((getWidth() - TextRenderer.stringWidth("Start the action,guys.")) / 2), 190, 0, TextRenderer.normalStyle);
                break;
            case 2001:
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(unknownAvatar, 14, 229, 0);
                g.drawImage(anushkaHappy, 91, 230, 0);
                g.drawImage(unknownAvatar, 168, 230, 0);
                TextRenderer.drawAligned(g, "Yeah! Better you do that.", ((getWidth() - TextRenderer.stringWidth("Yeah! Better you do that.")) / 2), 180, 0, TextRenderer.normalStyle);
                break;
            case 2002:
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(unknownAvatar, 14, 229, 0);
                g.drawImage(zingHappy, 91, 230, 0);
                g.drawImage(unknownAvatar, 168, 230, 0);
                TextRenderer.drawAligned(g, "Yes John! That’s what we", ((getWidth() - TextRenderer.stringWidth("Yes John! That’s what we")) / 2), 180, 0, TextRenderer.normalStyle);
                TextRenderer.drawAligned(g, "are here for.", ((getWidth() - TextRenderer.stringWidth("are here for.")) / 2), 190, 0, TextRenderer.normalStyle);
                break;
            case 2003:
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(anushkaHappy, 14, 229, 0);
                g.drawImage(chanduHappy, 91, 230, 0);
                g.drawImage(unknownAvatar, 168, 230, 0);
                TextRenderer.drawAligned(g, "Yes John! That’s what we", ((getWidth() - TextRenderer.stringWidth("Yes John! That’s what we")) / 2), 180, 0, TextRenderer.normalStyle);
                TextRenderer.drawAligned(g, "are here for.", ((getWidth() - TextRenderer.stringWidth("are here for.")) / 2), 190, 0, TextRenderer.normalStyle);
                break;
            case 2004:
                g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(chanduHappy, 14, 229, 0);
                g.drawImage(anushkaHappy, 91, 230, 0);
                g.drawImage(zingHappy, 168, 230, 0);
                TextRenderer.drawAligned(g, "Let's Celebrate.", ((getWidth() - TextRenderer.stringWidth("Let's Celebrate.")) / 2), 180, 0, TextRenderer.normalStyle);
                break;
            case 2005:
                // In this state the bottom row and caption depend on currentLevel, which takes the
                // same 1001 to 1004 values as the earlier states.
                g.drawImage(shahidSad, 3, 3, Graphics.TOP | Graphics.LEFT);
                // A currentLevel outside 1001 to 1004 draws only the sad top portrait, with no
                // bottom row or caption.
                switch (currentLevel) {
                    case 1001:
                        g.drawImage(unknownAvatar, 14, 229, 0);
                        g.drawImage(anushkaSad, 91, 230, 0);
                        g.drawImage(unknownAvatar, 168, 230, 0);
                        TextRenderer.drawAligned(g, "I would love to try again.", ((getWidth() - TextRenderer.stringWidth("I would love to try again.")) / 2), 180, 0, TextRenderer.normalStyle);
                        break;
                    case 1002:
                        g.drawImage(unknownAvatar, 14, 229, 0);
                        g.drawImage(zingSad, 91, 230, 0);
                        g.drawImage(unknownAvatar, 168, 230, 0);
                        TextRenderer.drawAligned(g, "Yeah John! We will ", ((getWidth() - TextRenderer.stringWidth("Yeah John! We will ")) / 2), 180, 0, TextRenderer.normalStyle);
                        TextRenderer.drawAligned(g, "try again.", ((getWidth() - TextRenderer.stringWidth("try again.")) / 2), 190, 0, TextRenderer.normalStyle);
                        break;
                    case 1003:
                        g.drawImage(anushkaSad, 14, 229, 0);
                        g.drawImage(chanduSad, 91, 230, 0);
                        g.drawImage(unknownAvatar, 168, 230, 0);
                        TextRenderer.drawAligned(g, "Sure John! We will ", ((getWidth() - TextRenderer.stringWidth("Sure John! We will ")) / 2), 180, 0, TextRenderer.normalStyle);
                        TextRenderer.drawAligned(g, "rock this time.", ((getWidth() - TextRenderer.stringWidth("rock this time.")) / 2), 190, 0, TextRenderer.normalStyle);
                        break;
                    case 1004:
                        g.drawImage(chanduSad, 14, 229, 0);
                        g.drawImage(anushkaSad, 91, 230, 0);
                        g.drawImage(zingSad, 168, 230, 0);
                        TextRenderer.drawAligned(g, "We would love to try again.", ((getWidth() - TextRenderer.stringWidth("We would love to try again.")) / 2), 180, 0, TextRenderer.normalStyle);
                        break;
                }
                break;
        }
    }

    /**
     * Draws in a fixed order: a dark red fill, the background image or dialogue scene, the title,
     * the score or the body lines, the scroll arrows, and the button with its "Ok" label. Any
     * exception stops the rest of the frame and is only printed, so it never escapes paint.
     */
    public void paint(Graphics g) {
        try {
            lineHeight = BitmapFont.getLineHeight() + 4;
            lineSpacing = TextRenderer.getLineHeight() + 2;
            g.setFont(font);
            textY = 1;
            drawIndex = 0;
            g.setColor(0x1b, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // If the resource cannot be loaded, createImage throws and the outer catch skips the
            // rest of this frame.
            if (menuImage == null)
                menuImage = Image.createImage("/menu.png");
            if (menuImage != null && !compact) {
                g.drawImage(menuImage, 0, 0, 0);
            } else if (compact) {
                drawDialogue(g);
            } else {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            // The title sits at titleY + 6 (51) in compact mode and at 110 otherwise.
            if (title != null) {
                if (compact) {
                    BitmapFont.drawAligned(g, title, screenWidth / 2, titleY + 6, Graphics.HCENTER | Graphics.TOP, BitmapFont.selectedStyle);
                } else {
                    BitmapFont.drawAligned(g, title, screenWidth / 2, 110, Graphics.HCENTER | Graphics.TOP, BitmapFont.selectedStyle);
                }
            }
            textY = BitmapFont.getLineHeight() + 2;
            // The High Score screen shows the stored score centred on the screen instead of the
            // wrapped lines.
            if (title == "High Score") {
                BitmapFont.drawAligned(g, "" + transport.storage.score, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP, BitmapFont.normalStyle);
            } else {
                // Body text starts at menuTop + 10 (85) in compact mode and at 160 otherwise.
                if (compact) {
                    textY = menuTop + 10;
                } else {
                    textY = 160;
                }
                if (this.lineCount == 1) {
                    BitmapFont.drawAligned(g, this.textLines[0], screenWidth / 2, textY, Graphics.HCENTER | Graphics.TOP, BitmapFont.normalStyle);
                } else {
                    if (compact) {
                        // Rows are drawn while the next row would end above screenHeight -
                        // bottomMargin (350). With a lineSpacing of 12, rows start at 85, 97 and
                        // so on up to 337, which gives 22 rows.
                        for (drawIndex = firstLine; drawIndex < lineCount
                                && (textY + lineSpacing) < (screenHeight - bottomMargin);
                                drawIndex++) {
                            TextRenderer.drawAligned(g, textLines[drawIndex], textX, textY,
                                    Graphics.LEFT | Graphics.TOP, TextRenderer.normalStyle);
                            textY += lineSpacing;
                        }
                    } else {
                        for (drawIndex = firstLine; drawIndex < lineCount
                                && (textY + lineHeight) < (screenHeight - bottomMargin);
                                drawIndex++) {
                            // Bitmap rows are drawn 20 pixels right of textX and 10 pixels above
                            // the cursor.
                            BitmapFont.drawAligned(g, textLines[drawIndex], textX + 20,
                                    textY - 10, Graphics.LEFT | Graphics.TOP, BitmapFont.normalStyle);
                            textY += lineHeight;
                        }
                    }
                    this.lastVisibleLine = this.drawIndex;
                }
                // The up arrow appears once the text has been scrolled. The down arrow at (170,
                // 395) appears while lines remain below the last one drawn.
                if (firstLine > 0 && lineCount > 1)
                    g.drawImage(upArrowImage, arrowX, arrowY - downArrowImage.getHeight() - 2 + 45,
                            Graphics.HCENTER | Graphics.BOTTOM);
                if (lastVisibleLine < lineCount && lineCount > 1)
                    g.drawImage(downArrowImage, arrowX + 60, arrowY + 25,
                            Graphics.HCENTER | Graphics.BOTTOM);
            }
            // The button image appears only when a primary command exists, but the "Ok" label is
            // always drawn.
            if (this.primaryCommand != null) {
                g.drawImage(buttonImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            BitmapFont.drawAligned(g, "Ok", okX, okY, Graphics.LEFT | Graphics.BOTTOM,
                    BitmapFont.normalStyle);
        } catch (Exception ea) {
            System.out.println("ex in FORM paint      " + ea);
        }
    }

    /**
     * Matches by reference and clears only the slot that holds this exact command.
     */
    public void removeCommand(Command cmd) {
        if (cmd == primaryCommand) {
            primaryCommand = null;
        } else if (cmd == secondaryCommand) {
            secondaryCommand = null;
        }
    }

    /**
     * Does not call the Canvas version, so commands are kept in two slots and handled by
     * keyPressed. BACK, CANCEL and EXIT go to the secondary slot and all other types to the
     * primary slot; a later command of the same kind replaces the earlier one.
     */
    public void addCommand(Command cmd) {
        int ctype = cmd.getCommandType();
        if (ctype == Command.BACK || ctype == Command.CANCEL || ctype == Command.EXIT)
            this.secondaryCommand = cmd;
        else
            this.primaryCommand = cmd;
    }

    public void setCommandListener(CommandListener commandlistener) {
        this.listener = commandlistener;
    }

    /**
     * Greedy word wrap by BitmapFont width. A trailing space is appended so the last word is
     * always flushed, and each character is added to word before the width check. Example,
     * non-compact (limit 190): the line holds "AAA " at 150 px and word reaches "BBB" at 45 px;
     * 195 > 190 on a letter with a non-empty line, so a new empty line starts and "BBB" carries
     * over. At the next space it fits and is appended there.
     */
    public void wrapText(String input) {
        int w = 0;
        // The pixel width of the line being built.
        int lineWidth = 0;
        firstLine = 0;
        this.lineCount = 0;
        textLines[lineCount] = "";
        String word = "";
        char[] inputChars = (input + " ").toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            word += inputChars[i];
            w = BitmapFont.stringWidth(word);
            lineWidth = BitmapFont.stringWidth(textLines[lineCount]);
            int maxW;
            if (compact) {
                maxW = wrapWidth + 40;
            } else {
                maxW = wrapWidth - 30;
            }
            // Overflow is split three ways: a separator or an empty line is handled in the first
            // branch, and a letter on a non-empty line starts a fresh line while the word carries
            // on.
            if (w + lineWidth > maxW) {
                // If the line has text, the overflowing word (with its separator) starts the next
                // line. If the line is empty, the word alone is too wide: its last character is
                // dropped, i is stepped back so that character is read again, and the shortened
                // word becomes the line. This splits a long word across lines.
                if (inputChars[i] == ' ' || inputChars[i] == '\n' || inputChars[i] == '\r'
                        || textLines[lineCount].length() == 0) {
                    if (textLines[lineCount].length() > 0) {
                        lineCount++;
                        ensureCapacity(lineCount);
                    } else {
                        word = word.substring(0, word.length() - 1);
                        i--;
                    }
                    textLines[lineCount] = word;
                    word = "";
                } else {
                    lineCount++;
                    ensureCapacity(lineCount);
                    textLines[lineCount] = "";
                }
            } else if (inputChars[i] == ' ') {
                textLines[lineCount] += word;
                word = "";
            } else if (inputChars[i] == '\n' || inputChars[i] == '\r') {
                textLines[lineCount] += word;
                lineCount++;
                ensureCapacity(lineCount);
                textLines[lineCount] = "";
                word = "";
            }
        }
        // Counts the line still being built, so lineCount becomes the number of lines and also the
        // bound that paint's loop uses.
        lineCount++;
        ensureCapacity(lineCount);
        this.totalLines = this.lineCount;
    }

    /**
     * Grows only when i equals the current length, which works because wrapText raises lineCount
     * by exactly one before each call.
     */
    public void ensureCapacity(int i) {
        if (i == textLines.length) {
            String[] newArray = new String[textLines.length + 5];
            System.arraycopy(textLines, 0, newArray, 0, textLines.length);
            textLines = newArray;
            System.gc();
        }
    }

    /**
     * Touch zones along the bottom 80 pixels: x 0-80 sends the left soft key (confirm), 95-135 up
     * and 150-190 down.
     */
    public void pointerPressed(int x, int y) {
        // pointerX is stored before dispatch; a touch outside the three zones does nothing else.
        pointerX = x;
        if (x > 0 && x < 80 && y > 320 && y < 400)
            keyPressed(transport.leftSoftKey);
        if (x > 95 && x < 135 && y > 320 && y < 400)
            keyPressed(transport.upKey);
        if (x > 150 && x < 190 && y > 320 && y < 400)
            keyPressed(transport.downKey);
    }

    public void keyPressed(int keyCode) {
        // downKey and upKey are handled like DOWN and UP so the touch zones scroll. Scrolling down
        // stops once lastVisibleLine reaches totalLines.
        if (getGameAction(keyCode) == Canvas.DOWN || keyCode == transport.downKey) {
            if (this.totalLines > this.lastVisibleLine)
                firstLine++;
        } else if (getGameAction(keyCode) == Canvas.UP || keyCode == transport.upKey) {
            if (firstLine > 0)
                firstLine--;
        }
        // Confirm calls the listener on this thread before the repaint is requested. The repaint
        // follows every key so the arrows reflect the new firstLine.
        if ((keyCode == transport.leftSoftKey || getGameAction(keyCode) == Canvas.FIRE)
                && primaryCommand != null && listener != null) {
            listener.commandAction(primaryCommand, this);
        }
        this.repaint();
    }

    /**
     * Loads only images that are still null, so a repeated showNotify reuses them. All loads share
     * one try, so the first failure leaves the remaining images null.
     */
    public void loadImages() {
        try {
            if (upArrowImage == null)
                upArrowImage = Image.createImage("/upArrow.png");
            if (downArrowImage == null)
                downArrowImage = Image.createImage("/downArrow.png");
            if (buttonImage == null)
                buttonImage = Image.createImage("/button.png");
            if (panelImage == null)
                panelImage = Image.createImage("/Dilouge-panel.png");
            if (unknownAvatar == null)
                unknownAvatar = Image.createImage("/Unknown.png");
            if (shahidHappy == null)
                shahidHappy = Image.createImage("/Shahid_happy.png");
            if (shahidSad == null)
                shahidSad = Image.createImage("/Shahid_sad.png");
            if (zingHappy == null)
                zingHappy = Image.createImage("/Zing_happy.png");
            if (zingSad == null)
                zingSad = Image.createImage("/Zing_Sad.png");
            if (chanduHappy == null)
                chanduHappy = Image.createImage("/Chandu_Happy.png");
            if (chanduSad == null)
                chanduSad = Image.createImage("/Chandu_sad.png");
            if (anushkaHappy == null)
                anushkaHappy = Image.createImage("/Anushka_happy.png");
            if (anushkaSad == null)
                anushkaSad = Image.createImage("/Anushka_sad.png");
        } catch (Exception e) {
            System.out.println("ex in form createimage");
        }
    }

    /**
     * Frees the menu's and game canvas's images before loading this screen's own. It requires
     * transport.menu and transport.gameCanvas to be set.
     */
    public void showNotify() {
        this.setFullScreenMode(true);
        transport.menu.releaseImages();
        transport.gameCanvas.releaseImages();
        loadImages();
    }

    public void hideNotify() {
    }

    /**
     * Also nulls the static arrows, which every instance shares. menuImage is kept and not
     * reloaded.
     */
    public void releaseImages() {
        upArrowImage = null;
        downArrowImage = null;
        spareImage = null;
        buttonImage = null;
        panelImage = null;
        shahidHappy = null;
        unknownAvatar = null;
        anushkaHappy = null;
        shahidSad = null;
        zingHappy = null;
        zingSad = null;
        chanduHappy = null;
        chanduSad = null;
        anushkaSad = null;
        System.gc();
    }
}
