package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A run of text in the page flow. Its first line starts gap pixels in; the others use the full
 * width. The last line is as tall as the line it stands on (lastLineHeight), so the text keeps to the
 * bottom of a line that a taller item made deeper. Lines starting at the left edge are centred
 * or right-aligned by the element's alignment. With a default command it is a link: it is
 * underlined, highlighted while focused, and FIRE runs the command.
 */
public final class TextElement extends Widget {
	private final String text;
	private final int maxWidth;
	private final int gap;
	private Vector lines;
	private int lastLineHeight;
	private boolean pressed;

	public TextElement(String text, int maxWidth, int gap) {
		this.text = text;
		this.maxWidth = maxWidth;
		this.gap = gap;
	}

	public TextElement(String text, int maxWidth) {
		this(text, maxWidth, 0);
	}

	private FontWrapper getFont() {
		if (this.font == null) {
			// With no font of its own the element takes the theme's default, once.
			this.font = AppContext.getTheme().getFont("font");
		}
		return this.font;
	}

	public final void layout() {
		FontWrapper font = getFont();
		// The first line gets maxWidth minus gap: maxWidth 200 and gap 50 give 150 pixels, then
		// 200 for the rest.
		this.lines = TextWrapper.wrap(this.text, font, this.maxWidth - this.gap, this.maxWidth);
		// A last-line height set by the flow before layout is kept; only an unset 0 falls back to
		// the font height.
		if (this.lastLineHeight == 0) {
			this.lastLineHeight = font.getFontHeight();
		}
		int[] size = getPreferredSize();
		this.width = size[0];
		this.height = size[1];
		this.validated = true;
	}

	public final Vector getLines() {
		if (this.lines == null) {
			// Lines are built lazily on first use.
			layout();
		}
		return this.lines;
	}

	/**
	 * The width of the last line, where the flow goes on (without the gap before a first line).
	 */
	public final int getLastLineWidth() {
		Vector lines = getLines();
		if (lines.size() == 0) {
			return 0;
		}
		return getFont().stringWidth((String) lines.lastElement());
	}

	/**
	 * The height of the last line.
	 */
	public final int getLastLineHeight() {
		return this.lastLineHeight;
	}

	public final void setLastLineHeight(int lastLineHeight) {
		this.lastLineHeight = lastLineHeight;
	}

	public final int getRequestedHeight() {
		int rows = getLines().size();
		return rows == 0 ? 0 : (rows - 1) * getFont().getFontHeight() + this.lastLineHeight;
	}

	public final int[] getPreferredSize() {
		Vector lines = getLines();
		int w = 0;
		for (int i = 0; i < lines.size(); i++) {
			int lw = getFont().stringWidth((String) lines.elementAt(i)) + (i == 0 ? this.gap : 0);
			if (lw > w) {
				w = lw;
			}
		}
		// Centred and right-aligned lines move within maxWidth, so the element spans it.
		return new int[] { getHorizontalAnchor() == 4 ? w : this.maxWidth, getRequestedHeight() };
	}

	public final void paint(Graphics g) {
		FontWrapper font = getFont();
		Vector lines = getLines();
		int fontHeight = font.getFontHeight();
		Theme theme = AppContext.getTheme();
		boolean link = this.defaultCommand != null;
		int y = 0;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// Only the first line starts at the gap; with a gap of 0 it aligns like the others.
			int x = i == 0 ? this.gap : 0;
			if (i == lines.size() - 1) {
				// The last line moves down by the extra depth so it sits on that line's bottom: 20
				// - 12 puts it 8 pixels lower.
				y += this.lastLineHeight - fontHeight;
			}
			int lw = font.stringWidth(line);
			// A line that starts at the left edge follows the element's alignment.
			if (x == 0 && getHorizontalAnchor() == 1) {
				// Centred within maxWidth: a 120-pixel line in 200 starts at 40.
				x = (this.maxWidth - lw) / 2;
			} else if (x == 0 && getHorizontalAnchor() == 2) {
				x = this.maxWidth - lw;
			}
			if (link && this.expanded) {
				g.setColor(theme.getColor("link.active.bg.color"));
				// The highlight covers the text only, one font height, not the deeper last line.
				g.fillRect(x, y, lw, fontHeight);
				g.setColor(theme.getColor("link.active.fg.color"));
			} else if (link) {
				g.setColor(theme.getColor("link.fg.color"));
			} else {
				g.setColor(this.foregroundColor);
			}
			font.drawString(g, line, x, y, Graphics.TOP | Graphics.LEFT);
			if (link) {
				// The underline is the line's last pixel row, in the text's colour.
				g.drawLine(x, y + fontHeight - 1, x + lw - 1, y + fontHeight - 1);
			}
			y += fontHeight;
		}
	}

	public final void setExpanded(boolean expanded) {
		super.setExpanded(expanded);
		repaint();
	}

	protected final void onKeyPressed(int keyCode) {
		this.pressed = true;
		super.onKeyPressed(keyCode);
	}

	protected final void onKeyReleased(int keyCode) {
		fire(this, this.pressed, keyCode);
		this.pressed = false;
		super.onKeyReleased(keyCode);
	}

	/**
	 * FIRE released on a flow element that it was pressed on runs its default command.
	 */
	static void fire(Widget element, boolean pressed, int keyCode) {
		// The key goes through the canvas's game actions, so any key mapped to FIRE runs the
		// command.
		if (pressed && element.defaultCommand != null && element.commandListener != null
				&& AppContext.getCanvas().getGameAction(keyCode) == Canvas.FIRE) {
			element.commandListener.onCommand(element.defaultCommand, element);
		}
	}
}
