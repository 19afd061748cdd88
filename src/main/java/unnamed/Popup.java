package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A container showing one content widget: a page (the screen between the title bar and the
 * soft-key bar) or a dialog over it. It carries the soft-key commands, the titles, and scrolls
 * its content so that the focused widget stays in view.
 */
public class Popup extends Container {

	private Widget content;

	private String pageTitle;

	private boolean modal;

	private boolean scrollable = true;

	private int scrollY;

	/**
	 * A page popup of the given width over the screen between the bars.
	 */
	public Popup(Widget content, int style, int width) {
		Theme theme = AppContext.getTheme();
		AppContext canvas = AppContext.getCanvas();
		setContent(content);
		this.layoutFlags = style;
		setLocationX(0);
		// A page fills the screen between the bars: a 320-pixel screen with 20- and 24-pixel bars
		// gives a height of 276 starting at 20.
		setLocationY(theme.topBarHeight);
		this.width = width;
		this.height = canvas.getHeight() - theme.topBarHeight - theme.bottomBarHeight;
		setSize(this.width, this.height);
	}

	/**
	 * A dialog; its size and place are set by its creator (the canvas places it when shown).
	 */
	public Popup(Widget content, int style, boolean modal) {
		setContent(content);
		this.layoutFlags = style;
		this.modal = modal;
	}

	public Popup() {
	}

	public final void setContent(Widget content) {
		// The old content is removed first so the popup only ever holds one child; content must
		// not be null.
		if (this.content != null) {
			remove(this.content);
		}
		this.content = content;
		// The content starts at 0,0; scrolling later moves only its y.
		content.setLocationX(0);
		content.setLocationY(0);
		append(content);
	}

	public final void setModal(boolean modal) {
		this.modal = modal;
	}

	public final void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public final void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public final String getPageTitle() {
		return this.pageTitle;
	}

	/**
	 * The height the content is shown in.
	 */
	public final int getContentHeight() {
		return this.height;
	}

	public final int getCurrentX() {
		return this.locationX;
	}

	public final int getCurrentY() {
		return this.locationY;
	}

	/**
	 * Moves the popup; with repaint the old and new areas are redrawn at once.
	 */
	public final void moveTo(int x, int y, boolean repaint) {
		if (repaint) {
			setLocation(x, y);
			repaint();
		} else {
			this.locationX = x;
			this.locationY = y;
		}
	}

	/**
	 * Lays the content out again and keeps the scroll position inside it.
	 */
	public final void refreshLayout() {
		int[] size = getSize();
		// A size set with setSize wins over the width and height fields.
		if (size != null) {
			this.width = size[0];
			this.height = size[1];
		}
		if (this.content instanceof Container) {
			((Container) this.content).layout();
		} else if (this.content != null) {
			this.content.layout();
			int[] s = this.content.getSize();
			if (s == null) {
				s = this.content.getPreferredSize();
			}
			this.content.width = s[0];
			this.content.height = s[1];
		}
		// Clamped again because the relayout may have made the content shorter than the old scroll
		// position allows.
		scrollTo(this.scrollY);
		this.validated = true;
	}

	public void layout() {
		refreshLayout();
	}

	/**
	 * Scrolls so that the content's top is at y, within the content's height.
	 */
	public final void scrollTo(int y) {
		// With 500 pixels of content in a 276-pixel view the most is 224; content shorter than the
		// view gives a negative max, which the next check raises to 0.
		int max = this.content == null ? 0 : this.content.height - this.height;
		if (y > max) {
			y = max;
		}
		if (y < 0 || !this.scrollable) {
			y = 0;
		}
		this.scrollY = y;
		if (this.content != null) {
			// Scrolling moves the content up rather than the popup.
			this.content.locationY = -y;
		}
	}

	public final int getScrollY() {
		return this.scrollY;
	}

	/**
	 * Scrolls the least distance that shows the widget, a descendant of the content.
	 */
	public final void scrollToShow(Widget widget) {
		int y = 0;
		// Sums offsets up to the content, giving the widget's y inside it.
		for (Widget w = widget; w != null && w != this.content; w = w.parent) {
			y += w.locationY;
		}
		if (y < this.scrollY) {
			scrollTo(y);
		} else if (y + widget.height > this.scrollY + this.height) {
			// A widget taller than the view is shown from its top; otherwise its bottom is brought
			// to the view's bottom: y 300, height 20, view 276 scrolls to 44.
			scrollTo(widget.height > this.height ? y : y + widget.height - this.height);
		}
	}

	public void paintPopup(Graphics g) {
		// Background and border are painted only when highlighted; otherwise the content paints
		// alone.
		if (this.highlighted) {
			Theme theme = AppContext.getTheme();
			g.setColor(theme.getColor("bg.color"));
			g.fillRect(0, 0, this.width, this.height);
			g.setColor(theme.getColor("border.color"));
			g.drawRect(0, 0, this.width - 1, this.height - 1);
		}
		paint(g);
	}
}
