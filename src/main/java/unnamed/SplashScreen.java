/*
 * Draws the start screen and animates a row of dots below its middle. The logo's bottom edge, or
 * the title's baseline area, sits just above the middle. run loops on its own thread, advancing
 * the frame and repainting every 300 ms until stop clears the volatile flag or the thread is
 * interrupted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start screen: the logo, or the title text when there is none, above a row of dots that
 * runs while the first page loads.
 */
public final class SplashScreen extends Widget implements Runnable {
	private Image image;
	private volatile boolean running = true;
	private int frame;

	public final void setImage(Image image) {
		this.image = image;
	}

	public final void stop() {
		this.running = false;
	}

	public final void run() {
		while (this.running) {
			// The frame cycles through 0 to 3, so 1 to 4 dots are drawn.
			this.frame = (this.frame + 1) % 4;
			repaint();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public final void paint(Graphics g) {
		Theme theme = AppContext.getTheme();
		g.setColor(theme.getColor("bg.color"));
		g.fillRect(0, 0, this.width, this.height);
		FontWrapper font = theme.getFont("font");
		int y = this.height / 2;
		if (this.image != null) {
			g.drawImage(this.image, this.width / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (this.title != null) {
			g.setColor(theme.getColor("foreground.color"));
			font.drawString(g, this.title, (this.width - font.stringWidth(this.title)) / 2,
					y - font.getFontHeight(), Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(theme.getColor("foreground.color"));
		for (int i = 0; i <= this.frame; i++) {
			// The dots start 12 pixels left of centre at an 8-pixel pitch; with width 240 they sit
			// at x 108, 116, 124 and 132, 10 pixels below the middle.
			g.fillRect(this.width / 2 - 12 + i * 8, y + 10, 4, 4);
		}
	}
}
