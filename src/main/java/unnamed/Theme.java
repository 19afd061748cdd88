package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The look of the browser: colours, fonts, bar heights and icons read from a theme file.
 * Colours are "#rrggbb"; fonts are "plain" or "small", optionally followed by ",style" (the
 * BitmapFont style bits); icons are file names beside the theme file.
 */
public final class Theme {
	private final String name;
	private final String folder;
	private final Hashtable values;
	private final Hashtable fonts = new Hashtable();

	public final int topBarHeight;
	public final int bottomBarHeight;
	public final int footerHeight;
	public final int progressHeight;

	Theme(String name, String folder, Hashtable values) {
		this.name = name;
		this.folder = folder;
		this.values = values;
		// Read once here; a missing key gives 0, and a value that is not a number throws from the
		// constructor.
		this.topBarHeight = getInt("top.bar.height");
		this.bottomBarHeight = getInt("bottom.bar.height");
		this.footerHeight = getInt("footer.height");
		this.progressHeight = getInt("progress.height");
	}

	/**
	 * The location the theme was loaded from.
	 */
	public final String getName() {
		return this.name;
	}

	private int getInt(String key) {
		String value = (String) this.values.get(key);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/**
	 * The colour as 0xRRGGBB; a missing key is black.
	 */
	public final int getColor(String key) {
		String value = (String) this.values.get(key);
		if (value == null) {
			return 0;
		}
		// The '#' is optional, so "ff0000" also reads; a malformed value throws
		// NumberFormatException.
		return Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16);
	}

	public final FontWrapper getFont(String key) {
		// Fonts are cached per key, so later calls return the same FontWrapper.
		FontWrapper font = (FontWrapper) this.fonts.get(key);
		if (font == null) {
			String value = (String) this.values.get(key);
			if (value == null) {
				value = "plain";
			}
			int comma = value.indexOf(',');
			String base = comma < 0 ? value : value.substring(0, comma).trim();
			// Any base but "small" gives the plain font; "small,1" derives style 1 from the title
			// font.
			font = "small".equals(base) ? FontWrapper.getTitleFont() : FontWrapper.getPlainFont();
			if (comma >= 0) {
				font = font.deriveWithStyle(Integer.parseInt(value.substring(comma + 1).trim()));
			}
			this.fonts.put(key, font);
		}
		return font;
	}

	private Image getImage(String key) {
		String file = (String) this.values.get(key);
		if (file == null) {
			return null;
		}
		try {
			// The file name is taken relative to the theme's folder; a missing or unreadable file
			// gives null, which callers must allow.
			return Image.createImage(this.folder + file);
		} catch (Exception e) {
			return null;
		}
	}

	public final Image getPlayIcon() {
		return getImage("player.play.icon");
	}

	public final Image getPauseIcon() {
		return getImage("player.pause.icon");
	}

	public final Image getNextIcon() {
		return getImage("player.next.icon");
	}

	public final Image getVolumeIcon(int volume) {
		// Volume 2 reads the key "player.volume2.icon".
		return getImage("player.volume" + volume + ".icon");
	}

	public final Image getComboArrowImage() {
		return getImage("combobox.arrow.icon");
	}

	/**
	 * A strip of the footer colour fading to the background colour.
	 */
	public final Image createFooterImage(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		int from = getColor("footer.color");
		int to = getColor("bg.color");
		for (int y = 0; y < height; y++) {
			// Row 0 is the footer colour, and each row moves one step toward the background,
			// stopping one step short of it.
			g.setColor(blend(from, to, y, height));
			g.drawLine(0, y, width, y);
		}
		return image;
	}

	/**
	 * Paints the highlight behind a focused item of the given height: a band of the selection
	 * colour with a lighter top line.
	 */
	public final void paintSelection(Graphics g, int height) {
		// The band runs from 0 to the clip's right edge, covering everything visible on that side.
		int width = g.getClipX() + g.getClipWidth();
		g.setColor(getColor("selection.bg.color"));
		g.fillRect(0, 0, width, height);
		g.setColor(getColor("selection.border.color"));
		g.drawRect(0, 0, width - 1, height - 1);
	}

	private static int blend(int from, int to, int step, int steps) {
		// Each channel is a weighted average: red from 0xff to 0 at step 1 of 4 is 255 * 3 / 4 =
		// 191.
		int r = ((from >> 16 & 0xff) * (steps - step) + (to >> 16 & 0xff) * step) / steps;
		int gr = ((from >> 8 & 0xff) * (steps - step) + (to >> 8 & 0xff) * step) / steps;
		int b = ((from & 0xff) * (steps - step) + (to & 0xff) * step) / steps;
		return r << 16 | gr << 8 | b;
	}
}
