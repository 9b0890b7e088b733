/*
 * Shows a full-screen list menu drawn with the bitmap font, with its own two soft-key commands and
 * a background repaint thread. addItem fills a ten-slot array, UP and DOWN move selectedIndex with
 * wraparound, and clampScroll keeps the inclusive window firstVisible..lastVisible of up to
 * visibleCount items around the selection. Confirming does not call the listener at once: it sets
 * confirming, and run fires primaryCommand on its fourth tick of about 100 ms. showNotify starts
 * or wakes the thread and hideNotify lets it pause. While transport.exitRequested is set, paint
 * shows an exit prompt and the soft keys mean Yes and No.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas implements Runnable {

   public int screenWidth;
   public int screenHeight;
   public int menuTop;
   public int centerX;
   public int itemSpacing;
   CommandListener listener;
   TheTransport transport;
   String title;
   Image menuImage;
   Image spareImage;
   int itemCount = 0;
   int selectedIndex = 0;
   /**
    * DialogueCanvas also reads anchor and scrollX to place its panel.
    */
   int anchor = Graphics.TOP | Graphics.LEFT;
   /**
    * Fixed at ten slots; addItem has no growth path.
    */
   String[] items = new String[10];
   int firstVisible = 0;
   int lastVisible = 0;
   Command primaryCommand;
   Command secondaryCommand;
   Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   int lineHeight = BitmapFont.getLineHeight();
   /**
    * Maximum number of rows shown at once.
    */
   int visibleCount;
   int transitionTimer;
   int targetY;
   Image upArrowImage;
   Image downArrowImage;
   Image buttonImage;
   /**
    * Static, so it is shared by every MenuCanvas.
    */
   static Image selectionStrip;
   int leftX;
   int bottomY;
   Thread thread;
   short softKeyY;
   short scrollX;
   byte titleY;
   /**
    * Written by showNotify and hideNotify and read by the run thread to choose between ticking and
    * waiting.
    */
   private boolean visible;
   boolean movedUp;
   boolean movedDown;
   /**
    * Set by a confirm and cleared by run just before it fires the command, so repeat confirms are
    * ignored meanwhile.
    */
   boolean confirming;
   /**
    * Counts run ticks since the last confirm or move; run fires the pending command at 4.
    */
   byte frameCounter = 0;

   /**
    * Keeps the window around selectedIndex, then clamps it to the list. Example with 10 items and
    * a window of 0..5: moving to 6 gives 1..6, and wrapping from 0 up to 9 gives 4..9. If the
    * window is narrower than visibleCount, for example after a removal, firstVisible moves up by
    * one to widen it.
    */
   private void clampScroll() {
      if (selectedIndex < firstVisible) {
         firstVisible = selectedIndex;
         lastVisible = firstVisible + visibleCount - 1;
      } else if (selectedIndex > lastVisible) {
         lastVisible = selectedIndex;
         firstVisible = lastVisible - visibleCount + 1;
      } else if (lastVisible - firstVisible < visibleCount - 1) {
         firstVisible--;
      }
      if (lastVisible >= itemCount) {
         lastVisible = itemCount - 1;
      }
      if (firstVisible < 0) {
         firstVisible = 0;
      }
   }

   /**
    * Reached only from run after keyPressed checked that primaryCommand and listener were set, so
    * the listener runs on the menu thread.
    */
   public void fireLeftCommand() {
      listener.commandAction(primaryCommand, this);
   }

   /**
    * Four item rows 40 px tall, at x 61-169 from y 121 every 50 px, select their index and then
    * confirm. The selection is set without clampScroll.
    */
   public void pointerPressed(int x, int y) {
      if (x > 60 && x < 170 && y > 120 && y < 160) {
         selectedIndex = 0;
         keyPressed(transport.leftSoftKey);
      } else if (x > 60 && x < 170 && y > 170 && y < 210) {
         selectedIndex = 1;
         keyPressed(transport.leftSoftKey);
      } else if (x > 60 && x < 170 && y > 220 && y < 260) {
         selectedIndex = 2;
         keyPressed(transport.leftSoftKey);
      } else if (x > 60 && x < 170 && y > 270 && y < 310) {
         selectedIndex = 3;
         keyPressed(transport.leftSoftKey);
      }

      // The bottom-left and bottom-right zones act as the left and right soft keys.
      if (x > 0 && x < 100 && y > 320 && y < 400) {
         keyPressed(transport.leftSoftKey);
      }
      if (x > 180 && x < 240 && y > 320 && y < 400) {
         keyPressed(transport.rightSoftKey);
      }
   }

   /**
    * While the exit prompt is up, confirm ends the app. Otherwise it starts the delayed confirm
    * only once.
    */
   public void keyPressed(int keyCode) {
      if (keyCode == transport.leftSoftKey || getGameAction(keyCode) == Canvas.FIRE) {
         // While the exit prompt is shown, confirm means Yes and rightSoftKey means No.
         if (transport.exitRequested) {
            this.transport.destroyApp(true);
         } else if (!confirming && primaryCommand != null && listener != null) {
            confirming = true;
            transitionTimer = 30;
            // Example: with menuTop 137, itemSpacing 33 and selectedIndex 2, this is 137 +
            // 2*(lineHeight + 33) - 15.
            targetY = menuTop + selectedIndex * (lineHeight + itemSpacing) - 15;
            frameCounter = 0;
         }
      } else if (keyCode == transport.rightSoftKey) {
         if (transport.exitRequested) {
            transport.exitRequested = false;
         } else if (secondaryCommand != null && listener != null) {
            listener.commandAction(secondaryCommand, this);
         }
         repaint();
      }
      switch (this.getGameAction(keyCode)) {
         case Canvas.UP:
            if (itemCount > 0) {
               // The double modulo keeps the result non-negative: from 0 with 5 items, (-1 % 5 +
               // 5) % 5 gives 4.
               selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
               clampScroll();
               movedUp = true;
               frameCounter = 0;
            }
            break;
         case Canvas.DOWN:
            if (itemCount > 0) {
               // Wraps from the last item back to 0, for example 4 + 1 = 5 % 5 = 0.
               selectedIndex = (selectedIndex + 1) % itemCount;
               clampScroll();
               movedDown = true;
               frameCounter = 0;
            }
            break;
      }
   }

   public MenuCanvas(String title, TheTransport t) {
      this.setFullScreenMode(true);
      this.title = title;
      transport = t;
      setupLayout();
   }

   /**
    * itemSpacing is 400 / 12, which is 33 by integer division, and bottomY is 397.
    */
   public void setupLayout() {
      screenWidth = 240;
      screenHeight = 400;
      menuTop = 137;
      centerX = screenWidth / 2;
      itemSpacing = screenHeight / 12;
      visibleCount = 6;
      leftX = 25;
      bottomY = screenHeight - 3;
      softKeyY = 228;
      titleY = 56;
      scrollX = 0;
   }

   /**
    * Drops the splash thread reference and frees other screens' images before loading its own.
    * visible is set before notify so that the woken run loop goes on ticking.
    */
   public void showNotify() {
      this.setFullScreenMode(true);
      if (transport.splashScreen.thread != null) {
         transport.splashScreen.thread = null;
      }
      transport.splashScreen.releaseArrowImages();
      transport.splashScreen.releaseImages();
      transport.infoScreen.releaseImages();
      transport.gameCanvas.releaseImages();
      loadImages();
      visible = true;
      if (thread == null) {
         thread = new Thread(this);
         thread.start();
      } else {
         synchronized (this) {
            this.notify();
         }
      }
   }

   /**
    * With visible false, run() blocks in wait() until showNotify notifies it. setCurrent(menu) while
    * the menu is already current runs showNotify and then hideNotify, so visible stays set then.
    */
   public void hideNotify() {
      if (transport.display.getCurrent() != this) {
         visible = false;
      }
   }

   /**
    * All loads except the button run on every show. A failure leaves later images null, which
    * paint checks for menuImage and the arrows.
    */
   public void loadImages() {
      try {
         selectionStrip = Image.createImage("/strip_14red.png");
         upArrowImage = Image.createImage("/upArrow.png");
         downArrowImage = Image.createImage("/downArrow.png");
         menuImage = Image.createImage("/menu.png");
         if (buttonImage == null) buttonImage = Image.createImage("/button.png");
      } catch (Exception ex) {
         System.out.println("ex in MENU createimage" + ex);
      }
   }

   /**
    * Clears the static strip as well, affecting every instance.
    */
   public void releaseImages() {
      selectionStrip = null;
      upArrowImage = null;
      downArrowImage = null;
      menuImage = null;
      spareImage = null;
      buttonImage = null;
      System.gc();
   }

   /**
    * The loop ends once the thread field no longer refers to the running thread. Each visible tick
    * waits up to 100 ms (notify can cut it short), then repaint and serviceRepaints complete the
    * frame before the next tick. A confirm therefore fires about 400 ms after the key.
    */
   public void run() {
      while (Thread.currentThread() == thread) {
         try {
            if (visible) {
               if (confirming) {
                  frameCounter++;
                  if (frameCounter >= 4) {
                     confirming = false;
                     fireLeftCommand();
                  }
               }
               synchronized (this) {
                  this.wait(100);
               }
               repaint();
               serviceRepaints();
            } else {
               synchronized (this) {
                  // visible is checked again under the lock, so a showNotify that already set it
                  // prevents an untimed wait.
                  if (!visible) this.wait();
               }
            }
         } catch (Exception e) {
         }
      }
   }

   public void paint(Graphics g) {
      try {
         g.setFont(font);
         int row = 0;

         g.setColor(0x1b, 0, 0);
         g.fillRect(0, 0, getWidth(), getHeight());
         if (this.menuImage != null) {
            g.drawImage(this.menuImage, scrollX, 0, anchor);
         } else {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
         }

         if (transport.exitRequested) {
            BitmapFont.drawAligned(g, "Do you want to Exit ?", screenWidth / 2,
                    screenHeight / 2 + 20, Graphics.HCENTER | Graphics.TOP, BitmapFont.normalStyle);

            g.drawImage(buttonImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            BitmapFont.drawAligned(g, "Yes", leftX, bottomY, Graphics.LEFT | Graphics.BOTTOM,
                    BitmapFont.normalStyle);

            g.drawImage(buttonImage, screenWidth, screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
            BitmapFont.drawAligned(g, "No", screenWidth - leftX, bottomY,
                    Graphics.RIGHT | Graphics.BOTTOM, BitmapFont.normalStyle);
         } else {
            g.setColor(0, 0, 0);
            if (title != null) {
               BitmapFont.drawAligned(g, title, screenWidth / 2, titleY,
                       Graphics.HCENTER | Graphics.TOP, BitmapFont.normalStyle);
            }

            // Rows are numbered from the window start. Row 0 is centred at y 5 + menuTop (142),
            // and each later row adds lineHeight + 33; with a lineHeight of 12 that gives 142,
            // 187, 232.
            for (int index = firstVisible; index <= lastVisible; index++) {
               if (selectedIndex == index) {
                  BitmapFont.drawAligned(g, items[index], centerX,
                          5 + menuTop + row * (lineHeight + itemSpacing),
                          Graphics.VCENTER | Graphics.HCENTER, BitmapFont.selectedStyle);
               } else {
                  BitmapFont.drawAligned(g, items[index], centerX,
                          5 + menuTop + row * (lineHeight + itemSpacing),
                          Graphics.VCENTER | Graphics.HCENTER, BitmapFont.normalStyle);
               }
               row++;
            }

            g.setColor(0, 0, 0);
            g.drawImage(buttonImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(buttonImage, screenWidth, screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);

            if (primaryCommand != null) {
               // The primary label starts at leftX - 13 (12); the secondary label is right-aligned
               // 25 pixels from the right edge.
               BitmapFont.drawAligned(g, primaryCommand.getLabel(), leftX - 13, bottomY,
                       Graphics.LEFT | Graphics.BOTTOM, BitmapFont.normalStyle);
            }
            if (secondaryCommand != null) {
               BitmapFont.drawAligned(g, secondaryCommand.getLabel(), screenWidth - leftX,
                       bottomY, Graphics.RIGHT | Graphics.BOTTOM, BitmapFont.normalStyle);
            }

            // The arrows are placed using transport.infoScreen's arrowX and arrowY and shown only
            // when items lie outside the window.
            if (firstVisible > 0 && upArrowImage != null) {
               g.drawImage(upArrowImage, transport.infoScreen.arrowX,
                       transport.infoScreen.arrowY - downArrowImage.getHeight() - 2,
                       Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (lastVisible < itemCount - 1 && downArrowImage != null) {
               g.drawImage(downArrowImage, transport.infoScreen.arrowX,
                       transport.infoScreen.arrowY, Graphics.HCENTER | Graphics.BOTTOM);
            }
         }
      } catch (Exception ea) {
         System.out.println("ex in paint MENU  " + ea);
      }
   }

   public void removeCommand(Command cmd) {
      if (cmd == primaryCommand) {
         primaryCommand = null;
      } else if (cmd == secondaryCommand) {
         secondaryCommand = null;
      }
   }

   /**
    * Same split as DialogueCanvas: BACK, CANCEL and EXIT fill the secondary slot and all other
    * types fill the primary slot.
    */
   public void addCommand(Command cmd) {
      int ctype = cmd.getCommandType();
      if (ctype == Command.BACK || ctype == Command.CANCEL || ctype == Command.EXIT) {
         this.secondaryCommand = cmd;
      } else {
         this.primaryCommand = cmd;
      }
   }

   public void setCommandListener(CommandListener commandlistener) {
      this.listener = commandlistener;
   }

   /**
    * Widens the window by one per add until it holds visibleCount items. The first add leaves
    * lastVisible at 0, the second makes it 1, and so on up to 0..5.
    */
   public void addItem(String item) {
      items[this.itemCount] = item;
      itemCount++;
      if (lastVisible - firstVisible < visibleCount - 1 && lastVisible < itemCount - 1) {
         lastVisible++;
      }
   }

   public void setTitle(String label) {
      this.title = label;
   }

   public int getSelectedIndex() {
      return selectedIndex;
   }

   /**
    * The second argument is ignored, and the window is not adjusted until the next clampScroll.
    */
   public void setSelectedIndex(int idx, boolean selected) {
      selectedIndex = idx;
   }

   public int getItemCount() {
      return itemCount;
   }

   /**
    * Shifts later items down one slot, then re-clamps the window to the shorter list. Removing the
    * selected last item moves the selection to the new last item.
    */
   public void removeItem(int index) {
      if (index < itemCount && itemCount > 0) {
         // Example: removing index 1 from [A, B, C] leaves [A, C, null] with an itemCount of 2.
         for (int shift = index; shift < itemCount - 1; shift++) {
            items[shift] = items[shift + 1];
         }
         items[itemCount - 1] = null;
         itemCount--;
         if (index == selectedIndex && index == itemCount && itemCount > 0) {
            selectedIndex = itemCount - 1;
         }
         clampScroll();
         repaint();
      }
   }
}
