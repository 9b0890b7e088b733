/*
 * Full-screen start menu that moves between a logo, a sound setting screen and a front screen. A
 * background thread ticks about every 100 ms while the canvas is visible, advancing frameCounter
 * for the current state and repainting. paint loads each state's image on first use and drops the
 * previous state's image. Key and pointer input confirm the screen, store the sound choice and
 * call transport.refreshMenu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuCanvas2 extends Canvas implements Runnable {

	/**
	 * Supplies the soft and fire key codes, sound playback, stored settings, the menu scroll
	 * offset and refreshMenu.
	 */
	private TheTransport transport;

	Thread thread = new Thread(this);
	boolean running = false;

	boolean visible;
	boolean menuReady = false;
	boolean soundOn = true;
	private int frameCounter = 1;
	boolean confirmed;

	Image logoImage;
	Image frontImage;
	Image menuImage;
	Image upArrowImage;
	Image downArrowImage;
	Image buttonImage;

	Font font;

	short menuY;

	/**
	 * Static because BitmapFont.drawText reads them to reset its clip.
	 */
	static int screenWidth;
	static int screenHeight;
	int buttonX;
	int okY;

	private final int MENU_LOGO = 0;
	private final int MENU_SOUND = 1;
	private final int MENU_GAME_FRONT = 2;
	/**
	 * Selects both the per-tick logic in run and the drawing in paint.
	 */
	byte state = MENU_LOGO;


	Image spareImage = null;
		
	public MenuCanvas2(TheTransport transport)
	{
		setFullScreenMode(true);
		this.transport = transport;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		initLayout();
	}


	public void initLayout() {
		// A fixed 240 by 400 layout is used whatever the device reports.
		screenWidth = 240;
		screenHeight = 400;
		buttonX = 25;
		// Ok is drawn with its bottom 3 pixels above the screen edge.
		okY = screenHeight - 3;
		menuY = 180;
	}

	public void hideNotify() {						 //when canvas moves to background release images
		transport.releasePlayer(1);

		visible = false;
		releaseArrowImages();

	}

	public void showNotify() {
		setFullScreenMode(true);
		loadButtonImage();
		
		loadArrowImages();                            //for redisplaying arrow images
		
		// The same Thread object is reused, and a Thread can be started only once, so later
		// showNotify calls only set visible again.
		if (!running && !thread.isAlive()) {
			thread.start();
		}
		visible = true;

	}



	public void loadButtonImage() {
		try {
			if (buttonImage == null) {
				buttonImage = Image.createImage("/button.png");
			}
		} catch (Exception exception) {
			System.out.println("in wc create image     " + exception);
		}
	}

	public void releaseImages() {
		logoImage = null;
		frontImage = null;
		spareImage = null;
		menuImage = null;
		buttonImage = null;
		System.gc();                         //to release images
	}

	// load and release for the menu arrow images
	public void loadArrowImages() {
		try {
			upArrowImage = Image.createImage("/upArrow.png");
			downArrowImage = Image.createImage("/downArrow.png");
		} catch (Exception ex) {
		}

	}

	public void releaseArrowImages() {
		upArrowImage = null;
		downArrowImage = null;
		System.gc();

	}


	public void run() {
		// The loop exits only once the thread field refers to a different thread.
		while (Thread.currentThread() == thread) {
			running = true;
			try {
				if (visible) {
					switch (state) {
						case MENU_LOGO:
							frameCounter++;
							// frameCounter starts at 1, so the logo gives way on the 14th tick,
							// roughly 1.4 seconds of 100 ms waits.
							if (frameCounter >= 15) {
								menuReady = true;
								loadArrowImages();
								state = MENU_GAME_FRONT;
								// Resetting here makes keyPressed wait three more ticks before it
								// calls refreshMenu.
								frameCounter = 0;
								confirmed = true;
							}

							break;                           //breaking from case MENU_LOGO

						case MENU_SOUND:
							if (soundOn) {
								frameCounter++;
								// Cycles through 0, 1, 2 while sound is on.
								if (frameCounter > 2) {
									frameCounter = 0;
								}
							}
							break;

							//handling front screen paint
						case MENU_GAME_FRONT:
							// Capped at 10 so the counter cannot grow without bound on the front
							// screen.
							if (frameCounter < 10) {
								frameCounter++;
							}
							break;
					}
					repaint();
					synchronized (this) {
						// Sets the tick rate; waiting on this monitor also lets a notify wake the
						// loop early.
						wait(100);

					}
				}
			} catch (Exception exception) {
			}
		}//while

	}


	public void pointerPressed(int x, int y) {
		if (confirmed) {
			transport.refreshMenu();
			frameCounter = 0;
		}
	}


	public void keyPressed(int keyCode) {


		// The soft key or fire key confirms the sound choice and copies it into storage.
		if (keyCode == transport.leftSoftKey || keyCode == transport.fireKey){

			if (menuReady) {
				confirmed = true;
				state = MENU_GAME_FRONT;
				releaseArrowImages();
				menuReady = false;
				transport.storage.soundOn = soundOn;

			}
		}
		if (menuReady) {
			// Up and down both flip the sound setting, and only while menuReady is set.
			switch (getGameAction(keyCode)) {

				//up or down toggles the sound setting
				case Canvas.UP:
				case Canvas.DOWN:
					if (soundOn) {
						soundOn = false;
					} else {
						soundOn = true;
					}
					repaint();
					break;
			}
		}
		// The frameCounter check means refreshMenu is called only after more than two ticks since
		// the last reset.
		if ((confirmed) && (frameCounter > 2)) {
			frameCounter = 0;
			transport.refreshMenu();
		}
	}

	public void paint(Graphics g) {
		try {
			g.setFont(font);

			switch (state) {
				case MENU_LOGO:
					// Loaded on the first paint and kept until the state changes.
					if (logoImage == null) {
						logoImage = Image.createImage("/logo.png");

					}

					g.setColor(255, 255, 255);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(logoImage, (screenWidth / 2), (screenHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
					break;


					//handling menu paint
				case MENU_SOUND:
					if (logoImage != null) {
						logoImage = null;
					}

					g.setColor(0x1b0000);
					g.fillRect(0, 0, getWidth(), getHeight());
					if (menuImage == null) {
						menuImage = Image.createImage("/menu.png");
					}

					if (menuImage != null) {
						// The menu image scrolls horizontally by the offset held in
						// transport.menu.
						g.drawImage(menuImage, transport.menu.scrollX, 0, 0);
					}

					g.drawImage(upArrowImage, (screenWidth / 2), (menuY - BitmapFont.getLineHeight() - 5), Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(downArrowImage, (screenWidth / 2), (menuY + BitmapFont.getLineHeight() + 5), Graphics.TOP | Graphics.HCENTER);

					BitmapFont.drawAligned(g, "Sound", (screenWidth / 2), (menuY - 60), Graphics.VCENTER | Graphics.HCENTER, BitmapFont.normalStyle);
					if (soundOn) {
						BitmapFont.drawAligned(g, "Sound On", (screenWidth / 2), (menuY), Graphics.VCENTER | Graphics.HCENTER, BitmapFont.selectedStyle);
					} else {
						BitmapFont.drawAligned(g, "Sound Off", (screenWidth / 2), (menuY), Graphics.VCENTER | Graphics.HCENTER, BitmapFont.selectedStyle);
					}

					g.drawImage(buttonImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT  );
					BitmapFont.drawAligned(g, "Ok", buttonX, okY, Graphics.BOTTOM |Graphics.LEFT, BitmapFont.normalStyle);

					break;


					//handling front screen paint
				case MENU_GAME_FRONT:
					if (menuImage != null) {
						menuImage = null;
					}

					if (frontImage == null) {
						frontImage = Image.createImage("/front.png");
					}

					// playSound(1) is called on every repaint of the front screen.
					transport.playSound(1);

					if (frontImage != null) {
						g.drawImage(frontImage, 0, 0, 0);
					}

					break;

			}


		} catch (Exception exception) {
			// Any failure while painting falls back to a plain bitmap-font line in the middle of
			// the screen.
			BitmapFont.drawAligned(g, "This is splash Screen", 0, (screenHeight / 2), Graphics.TOP | Graphics.LEFT, BitmapFont.normalStyle);
			System.out.println("error in welcome paint " + exception);

		}

	}

}
