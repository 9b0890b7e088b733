/*
 * Draws text in a proportional bitmap font whose printable glyphs sit side by side in strip
 * images, one strip per colour style. loadGlyphs must run before any drawing: it builds each
 * glyph's x offset inside the strips from the width table and loads the strips. stringWidth
 * measures text from the same table, drawAligned turns anchor flags into a shift of the start
 * point, and drawText paints one glyph at a time by clipping to its cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

	/**
	 * Indexed by character code minus 33; each entry is both the glyph's advance in pixels and its
	 * span inside every strip.
	 */
	static byte charWidths[] = {
		4, 6, 7, 8, 9, 10, 3, 4, 4, 6, 9, 3, 5, 3, 5, 8, 5, 8, 8,
		8, 8, 8, 8, 8, 8, 3, 3, 8, 8, 8, 9, 16, 10, 9, 9, 9, 8, 8,
		10, 9, 3, 8, 9, 8, 12, 9, 10, 8, 10, 10, 8, 9, 9, 10, 13,
		9, 9, 9, 5, 5, 5, 7, 9, 4, 8, 8, 7, 8, 8, 6, 8, 8, 3, 5,
		7, 3, 11, 8, 8, 8, 8, 6, 7, 6, 8, 8, 12, 7, 8, 6, 6, 2, 
		6, 8
	};

	static int lineHeight = 14;
	static short charOffsets[] = null;
	static Image stripImages[] = null;
	static int spaceWidth = 4;
	static int tabWidth = 8;

	static int highlightStyle = 1;
	static int selectedStyle = 1;
	static int normalStyle = 0;

	public static void loadGlyphs() {
		charOffsets = new short[charWidths.length];
		for (int i = 1; i < charWidths.length; i++) {
			// Each offset is the sum of all earlier widths, so charOffsets[2] is charWidths[0] +
			// charWidths[1] and entry 0 stays 0.
			charOffsets[i] = (short) (charOffsets[i - 1] + charWidths[i - 1]);
		}
		try {
			stripImages = new Image[2];
			stripImages[0] = Image.createImage("/strip_14_white.png");
			stripImages[1] = Image.createImage("/strip_14red.png");
		} catch (Exception e) {
		}
	}

	static int getLineHeight() {
		return lineHeight;
	}

	static int charWidth(char c) {
		// Codes 33 to 126 come from the table; space and tab have fixed advances, and every other
		// char, newline included, takes no width.
		if ((c > 32) && (c < 127)) {
			return charWidths[c - 33];
		} else if (c == 32) {
			return spaceWidth;
		} else if (c == 9) {
			return tabWidth;
		} else {
			return 0;
		}
	}

	static int stringWidth(String s) {
		int width = 0;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			width += charWidth(s.charAt(i));
		}
		return width;
	}

	static void drawAligned(Graphics g, String text, int x, int y, int align, int style) {
		int horizontal = 0;
		int vertical = 0;
		// Only the first matching flag per axis counts, so LEFT wins over RIGHT and HCENTER; with
		// no horizontal flag x is kept, and TOP or no vertical flag keeps y.
		if ((align & Graphics.LEFT) != 0) {
			horizontal = 1;
		} else if ((align & Graphics.RIGHT) != 0) {
			horizontal = 2;
		} else if ((align & Graphics.HCENTER) != 0) {
			horizontal = 3;
		}
		if ((align & Graphics.TOP) != 0) {
			vertical = 1;
		} else if ((align & Graphics.BOTTOM) != 0) {
			vertical = 2;
		} else if ((align & Graphics.VCENTER) != 0) {
			vertical = 3;
		}
		switch (horizontal) {
			case 2: x -= stringWidth(text); break;
			// Example: text 40 pixels wide anchored HCENTER at x = 120 starts at 100; VCENTER with
			// a 14 pixel line moves y up by 7.
			case 3: x -= stringWidth(text) / 2; break;
		}
		switch (vertical) {
			case 2: y -= getLineHeight(); break;
			case 3: y -= getLineHeight() / 2; break;
		}
		drawText(g, text, x, y, style);
	}

	public static void drawText(Graphics g, String text, int x, int y, int style) {
		int xpos = x;
		int ypos = y;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			xpos += drawChar(g, text.charAt(i), xpos, ypos, style);
		}
		// drawChar leaves the clip set to the last glyph's cell, so it is widened back to the
		// whole screen here.
		g.setClip(0, 0, MenuCanvas2.screenWidth, MenuCanvas2.screenHeight);
	}

	static int drawChar(Graphics g, char ch, int x, int y, int style) {
		if ((ch > 32) && (ch < 127)) {
			// Clipping to the glyph's cell and drawing the strip shifted left by the glyph's
			// offset leaves only that glyph visible at x.
			g.setClip(x, y, charWidths[ch - 33], getLineHeight());
			switch (style) {
				// Any style other than 1 falls through to the first strip.
				default:
				case 0: g.drawImage(stripImages[0], x - charOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
					break;
				case 1: g.drawImage(stripImages[1], x - charOffsets[ch - 33], y, Graphics.TOP | Graphics.LEFT);
					break;
			}
			return charWidths[ch - 33];
		} else {
			// Unprintable chars draw nothing but still advance by their measured width.
			return charWidth(ch);
		}
	}
}
