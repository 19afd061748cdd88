/*
 * Shows an image in the page flow, or, while it has none, its alternative text inside a one-pixel
 * frame. layout takes the size from getPreferredSize, and paint relies on that size for the frames
 * it draws. When focused with a default command, it gets an outline in the link highlight colour.
 * A press sets a flag, and the release passes it to TextElement.fire, so the command runs only for
 * a FIRE that was both pressed and released here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image in the page flow, shown at the given size (the image's own when 0); the alternative
 * text stands in while there is no image. With a default command FIRE runs it.
 */
public final class ImageElement extends Widget {
	private Image image;
	private final int imageWidth;
	private final int imageHeight;
	private final String alt;
	private boolean pressed;

	public ImageElement(Image image, int width, int height, FontWrapper font, String alt) {
		this.image = image;
		this.imageWidth = width;
		this.imageHeight = height;
		this.font = font;
		this.alt = alt;
	}

	public ImageElement(Image image, String alt) {
		this(image, 0, 0, AppContext.getTheme().getFont("font"), alt);
	}

	public final void setImage(Image image) {
		this.image = image;
		repaint();
	}

	public final void layout() {
		int[] size = getPreferredSize();
		setSize(size[0], size[1]);
		this.width = size[0];
		this.height = size[1];
		this.validated = true;
	}

	public final int[] getPreferredSize() {
		int w = this.imageWidth;
		int h = this.imageHeight;
		if (this.image != null) {
			// A zero side takes the image's own size; for example, sides 0 by 20 with a 40x30
			// image give 40 by 20.
			w = w == 0 ? this.image.getWidth() : w;
			h = h == 0 ? this.image.getHeight() : h;
		} else if (w == 0 || h == 0) {
			// The 4 adds 2 pixels on each side of the text, which paint draws at 2,2; sides that
			// were given non-zero are kept.
			w = w == 0 ? this.font.stringWidth(this.alt) + 4 : w;
			h = h == 0 ? this.font.getFontHeight() + 4 : h;
		}
		return new int[] { w, h };
	}

	public final int getRequestedHeight() {
		return this.height;
	}

	public final void paint(Graphics g) {
		if (this.image != null) {
			g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(this.foregroundColor);
			g.drawRect(0, 0, this.width - 1, this.height - 1);
			this.font.drawString(g, this.alt, 2, 2, Graphics.TOP | Graphics.LEFT);
		}
		if (this.expanded && this.defaultCommand != null) {
			g.setColor(AppContext.getTheme().getColor("link.active.bg.color"));
			g.drawRect(0, 0, this.width - 1, this.height - 1);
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
		// The flag must be read before it is cleared, so a release whose press went to another
		// widget runs nothing.
		TextElement.fire(this, this.pressed, keyCode);
		this.pressed = false;
		super.onKeyReleased(keyCode);
	}
}
