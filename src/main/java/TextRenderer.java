/*
 * Draws text with bitmap fonts: each of two image strips holds the glyphs for '!' to '~' side by
 * side, and one glyph is shown by clipping to its cell and drawing the whole strip shifted left.
 * loadAssets builds the glyph start offsets from charWidths and loads the strips, and must run
 * before any drawing. Measuring and drawing use the same widths, so aligned text lands where
 * stringWidth predicts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
	/**
	 * Glyph widths in pixels, indexed by character code minus 33, in strip order.
	 */
	static byte[] charWidths = new byte[]{3, 5, 7, 6, 9, 7, 2, 3, 3, 4, 6, 3, 3, 2, 4, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 6, 6, 6, 6, 11, 8, 6, 6, 6, 6, 5, 7, 6, 2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 6, 6, 6, 8, 9, 7, 6, 5, 3, 4, 3, 5, 7, 3, 6, 6, 6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 6, 4, 6, 4, 6, 7, 10, 6, 6, 5, 4, 3, 5, 8};
	static int lineHeight = 10;
	static short[] charOffsets;
	static Image[] fontStrips;
	static int spaceWidth = 4;
	static int tabWidth = 8;
	static int defaultStyle = 1;
	static int fallbackStyle = 1;
	static int normalStyle = 0;
	static int shadowStyle = 2;

    public static void loadAssets() {
        // Each offset is the sum of all earlier widths; with the first widths 3 and 5, the offsets
        // begin 0, 3, 8.
        charOffsets = new short[charWidths.length];
        for (int index = 1; index < charWidths.length; index++) {
            charOffsets[index] = (short) (charOffsets[index - 1] + charWidths[index - 1]);
        }
        // Image errors are ignored and leave that strip null.
        try {
            fontStrips = new Image[2];
            fontStrips[0] = Image.createImage("/strip_10.png");
            fontStrips[1] = Image.createImage("/strip_14red.png");
        } catch (Exception ex) {
        }
    }

	static int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Characters outside '!' to '~', other than space and tab, have zero width, so they take no
	 * room and draw nothing.
	 */
	static int charWidth(char c) {
		if (c > ' ' && c < 127) {
			return charWidths[c - 33];
		}
		if (c == ' ') {
			return spaceWidth;
		}
		if (c == '\t') {
			return tabWidth;
		}
		return 0;
	}

	static int stringWidth(String str) {
		int ret = 0;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			ret += charWidth(str.charAt(i));
		}
		return ret;
	}

	/**
	 * The flags are Graphics anchor bits. Any other bits are treated as top-left. For example, a
	 * 30 px string centred at x 60 starts at 45.
	 */
	static void drawAligned(Graphics g, String str, int x, int y, int f, int style) {
		int hor = 0;
		int ver = 0;
		// LEFT is tested before RIGHT and HCENTER, and TOP before BOTTOM and VCENTER, so the first
		// bit found wins. Vertical centring of the 10 px line at y 50 puts its top at 45.
		if ((f & Graphics.LEFT) != 0) {
			hor = 1;
		} else if ((f & Graphics.RIGHT) != 0) {
			hor = 2;
		} else if ((f & Graphics.HCENTER) != 0) {
			hor = 3;
		}
		if ((f & Graphics.TOP) != 0) {
			ver = 1;
		} else if ((f & Graphics.BOTTOM) != 0) {
			ver = 2;
		} else if ((f & Graphics.VCENTER) != 0) {
			ver = 3;
		}
		switch (hor) {
			case 2:
				x -= stringWidth(str);
				break;
			case 3:
				x -= stringWidth(str) / 2;
				break;
		}
		switch (ver) {
			case 2:
				y -= getLineHeight();
				break;
			case 3:
				y -= getLineHeight() / 2;
				break;
		}
		drawString(g, str, x, y, style);
	}

    public static void drawString(Graphics g, String str, int x, int y, int style) {
        int counter = x;
        int size = str.length();
        for (int i = 0; i < size; i++) {
            counter += drawChar(g, str.charAt(i), counter, y, style);
        }
        // drawChar leaves the clip on the last glyph, so the full screen clip is put back once the
        // string is drawn.
        g.setClip(0, 0, MenuCanvas2.screenWidth, MenuCanvas2.screenHeight);
    }

    static int drawChar(Graphics g, char c, int x, int y, int style) {
        if (c > ' ' && c < 127) {
            // Clips to this glyph, then draws the whole strip shifted left by the glyph's offset
            // so only that glyph shows.
            g.setClip(x, y, charWidths[c - 33], fontStrips[style == 1 ? 1 : 0].getHeight());
            // Style 1 uses strip 1; every other style, shadowStyle 2 included, uses strip 0.
            switch (style) {
                case 1:
                    g.drawImage(fontStrips[1], x - charOffsets[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    g.drawImage(fontStrips[0], x - charOffsets[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    break;
            }
            return charWidths[c - 33];
        }
        return charWidth(c);
    }
}
