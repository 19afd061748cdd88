package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import com.tms.gomobile.browser.GoMobile;

/**
 * The browser's one canvas: it holds the theme, shows a screen widget (the splash or the page
 * popup) with popups over it, paints the title bar and the soft-key bar, keeps the focused
 * widget and dispatches keys to it. Popup effects run on its own thread from a CyclicQueue.
 */
public final class AppContext extends Canvas implements Runnable {

	/** The key that steps the player's volume. */
	public static int volumeKey = Canvas.KEY_POUND;

	/**
	 * The codes this canvas reads as the left and right soft keys.
	 */
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;

	private static Theme theme;
	private static AppContext canvas;

	private final Display display;
	private Widget screen;
	private final Vector popups = new Vector();
	private final Hashtable focusBeforePopup = new Hashtable();
	private Widget current;
	private String status;
	private int percent;
	private final CyclicQueue effects = new CyclicQueue();

	private AppContext(Display display) {
		this.display = display;
		// The effect thread starts here and runs until it is interrupted.
		new Thread(this).start();
	}

	/**
	 * Loads the first theme; it has to be there before any widget is built.
	 */
	public static void init(ThemeLoader loader) throws Exception {
		// Static, so widgets read it through getTheme without going through the canvas.
		theme = loader.load();
	}

	/**
	 * Loads another theme; a theme that cannot be read throws and leaves the current one.
	 */
	public static void loadTheme(ThemeLoader loader) throws Exception {
		theme = loader.load();
		if (canvas != null) {
			canvas.repaint();
		}
	}

	public static AppContext create(Display display) {
		// Replaces the static canvas, so getCanvas returns the latest one created.
		canvas = new AppContext(display);
		display.setCurrent(canvas);
		return canvas;
	}

	public static AppContext getCanvas() {
		return canvas;
	}

	public static Theme getTheme() {
		return theme;
	}

	/**
	 * Shows a screen widget in place of the current one; open popups are closed.
	 */
	public final void show(Widget screen) {
		synchronized (this.popups) {
			// Popups and their saved focus are cleared together under the lock that the paint and
			// key paths use.
			this.popups.removeAllElements();
			this.focusBeforePopup.clear();
		}
		this.screen = screen;
		// A Popup screen keeps its own place and size. Any other screen fills the canvas.
		if (!(screen instanceof Popup)) {
			screen.setLocationX(0);
			screen.setLocationY(0);
			screen.setWidth(getWidth());
			screen.setHeight(getHeight());
		}
		// The focused item of the page left loses the focus.
		if (this.current != null) {
			this.current.setExpanded(false);
		}
		this.current = null;
		repaint();
	}

	/**
	 * The screen widget shown under the popups.
	 */
	public final Widget getScreen() {
		return this.screen;
	}

	public final void display(Displayable displayable) {
		this.display.setCurrent(displayable);
	}

	public final void showPopup(Container popup, int mode) {
		showPopup(popup, null, mode);
	}

	/**
	 * Shows a popup over the screen. Mode 1 drops it below the owner widget (above it when there
	 * is no room); mode 2 slides it up from the bottom edge to the place it was given. The first
	 * focusable widget in it gets the focus; a popup with none takes the focus from the page.
	 */
	public final void showPopup(Container popup, Widget owner, int mode) {
		// Laid out first, so the width and height used for placing it below are its real size.
		if (!popup.validated) {
			popup.layout();
		}
		int x = popup.getLocationX();
		int y = popup.getLocationY();
		if (mode == 1 && owner != null) {
			x = absoluteX(owner);
			y = absoluteY(owner) + owner.getHeight();
			// If it would run into the soft-key bar, it goes above the owner.
			if (y + popup.getHeight() > getHeight() - theme.bottomBarHeight) {
				y = absoluteY(owner) - popup.getHeight();
			}
			// Pulled left so the right edge stays on screen. For example, a 240-wide canvas and a
			// 100-wide popup turn x 180 into 140.
			if (x + popup.getWidth() > getWidth()) {
				x = getWidth() - popup.getWidth();
			}
		}
		synchronized (this.popups) {
			// Saved for each popup, so hidePopup can give back the focus held just before this
			// popup opened.
			if (this.current != null) {
				this.focusBeforePopup.put(popup, this.current);
			}
			// The page item that had the focus is the one to return to (restoreSavedItem).
			if (this.popups.size() == 0) {
				GoMobile.getInstance().saveCurrentItem();
			}
			this.popups.addElement(popup);
		}
		if (mode == 2 && popup instanceof Popup) {
			// The slide starts at the canvas bottom and ends at (x, y). The effect sets the
			// location, so it is not set here.
			this.effects.add(new SlideEffect((Popup) popup, x, getHeight(), x, y));
		} else {
			popup.setLocationX(x);
			popup.setLocationY(y);
		}
		Vector focusables = new Vector();
		collectFocusable(popup, focusables);
		if (focusables.size() > 0) {
			setFocus((Widget) focusables.elementAt(0));
			this.current.setExpanded(true);
		} else {
			// A message box holds the keys: the page item under it gets none.
			this.current = null;
		}
		repaint();
	}

	/**
	 * Closes the popup; a focus inside it, or none, goes back to where it was before the popup
	 * opened.
	 */
	public final void hidePopup(Container popup) {
		Widget before;
		synchronized (this.popups) {
			// Closing a popup that is not open removes nothing and finds no saved focus.
			this.popups.removeElement(popup);
			before = (Widget) this.focusBeforePopup.remove(popup);
		}
		// Its pending slide is dropped, so the effect thread stops moving a closed popup.
		this.effects.removeByOwner(popup);
		// A focus held elsewhere, such as in a popup opened later, is left as it is.
		if (this.current == null || isInside(this.current, popup)) {
			this.current = null;
			if (before != null) {
				setFocus(before);
				before.setExpanded(true);
			}
		}
		repaint();
	}

	/**
	 * State 2 is the page without menus: every popup is closed.
	 */
	public final void setMenuState(int state) {
		if (state == 2) {
			// Popups close one at a time from the top. Each hands the focus back to the one below,
			// ending with the page item.
			while (true) {
				Container top;
				synchronized (this.popups) {
					if (this.popups.size() == 0) {
						break;
					}
					top = (Container) this.popups.lastElement();
				}
				hidePopup(top);
			}
		}
	}

	/**
	 * The topmost popup, or null.
	 */
	public final Container getTopPopup() {
		synchronized (this.popups) {
			return this.popups.size() == 0 ? null : (Container) this.popups.lastElement();
		}
	}

	public final Widget getCurrent() {
		return this.current;
	}

	/**
	 * Moves the focus; the widget losing it is collapsed, and the popup holding the new one
	 * scrolls it into view.
	 */
	public final void setFocus(Widget widget) {
		Widget old = this.current;
		this.current = widget;
		if (old != null && old != widget) {
			old.setExpanded(false);
		}
		// Only the nearest Popup ancestor scrolls to show the widget.
		for (Widget w = widget; w != null; w = w.parent) {
			if (w.parent instanceof Popup) {
				((Popup) w.parent).scrollToShow(widget);
				break;
			}
		}
		repaint();
	}

	/**
	 * Lays the shown screen out again.
	 */
	public final void resetLayout() {
		if (this.screen != null) {
			this.screen.layout();
		}
		repaint();
	}

	public final void repaintArea(int x, int y, int w, int h) {
		repaint(x, y, w, h);
	}

	/**
	 * A widget's soft keys changed: the soft-key bar is painted again.
	 */
	public final void updateCommands(Widget widget) {
		// The whole soft-key bar is repainted, whichever widget changed.
		repaint(0, getHeight() - theme.bottomBarHeight, getWidth(), theme.bottomBarHeight);
	}

	/**
	 * The loading status shown in the title bar; null clears it.
	 */
	public final void setStatus(String status, int percent) {
		this.status = status;
		this.percent = percent;
		repaint(0, 0, getWidth(), theme.topBarHeight);
	}

	public final String getStatus() {
		return this.status;
	}

	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(theme.getColor("bg.color"));
		g.fillRect(0, 0, w, h);
		Widget screen = this.screen;
		if (screen != null) {
			paintAt(g, screen, false);
		}
		Object[] shown;
		synchronized (this.popups) {
			// Copied under the lock, so painting walks a fixed list without holding the lock.
			shown = new Object[this.popups.size()];
			this.popups.copyInto(shown);
		}
		for (int i = 0; i < shown.length; i++) {
			paintAt(g, (Widget) shown[i], true);
		}
		// Only the splash screen goes without bars, and an open popup brings them back.
		if (!(screen instanceof SplashScreen) || shown.length > 0) {
			paintBars(g, w, h);
		}
	}

	private void paintAt(Graphics g, Widget widget, boolean popup) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.translate(widget.locationX, widget.locationY);
		g.clipRect(0, 0, widget.width, widget.height);
		if (popup) {
			((Container) widget).paintPopup(g);
		} else {
			widget.paint(g);
		}
		g.translate(-widget.locationX, -widget.locationY);
		g.setClip(cx, cy, cw, ch);
	}

	private void paintBars(Graphics g, int w, int h) {
		FontWrapper font = theme.getFont("small.font");
		int top = theme.topBarHeight;
		int bottom = theme.bottomBarHeight;
		g.setColor(theme.getColor("bar.bg.color"));
		g.fillRect(0, 0, w, top);
		g.fillRect(0, h - bottom, w, bottom);
		g.setColor(theme.getColor("bar.fg.color"));
		int ty = (top - font.getFontHeight()) / 2;
		if (this.status != null) {
			font.drawString(g, this.status, 2, ty, Graphics.TOP | Graphics.LEFT);
			if (this.percent > 0) {
				g.setColor(theme.getColor("bar.progress.color"));
				// A two-pixel line at the foot of the title bar. For example, at 240 wide, 50
				// percent fills 120 pixels.
				g.fillRect(0, top - 2, w * this.percent / 100, 2);
			}
		} else if (this.screen instanceof Popup && ((Popup) this.screen).getPageTitle() != null) {
			font.drawString(g, ((Popup) this.screen).getPageTitle(), 2, ty,
					Graphics.TOP | Graphics.LEFT);
		}
		Widget keys = getCommandOwner();
		if (keys == null) {
			return;
		}
		g.setColor(theme.getColor("bar.fg.color"));
		int by = h - bottom + (bottom - font.getFontHeight()) / 2;
		if (keys.getLeftCommand() != null) {
			font.drawString(g, keys.getLeftCommand().getLabel(), 2, by, Graphics.TOP | Graphics.LEFT);
		}
		if (keys.getRightCommand() != null) {
			String label = keys.getRightCommand().getLabel();
			font.drawString(g, label, w - 2 - font.stringWidth(label), by, Graphics.TOP | Graphics.LEFT);
		}
		String center = keys.getTitle();
		if (keys.getLeftAction() != null) {
			// The arrows show that the left and right keys fire the screen's side actions.
			center = "< " + (center == null ? "" : center);
		}
		if (keys.getRightAction() != null) {
			center = (center == null ? "" : center) + " >";
		}
		if (center != null) {
			font.drawString(g, center, (w - font.stringWidth(center)) / 2, by,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The widget whose soft keys are in force: the topmost popup, else the screen.
	 */
	private Widget getCommandOwner() {
		Container top = getTopPopup();
		return top != null ? top : this.screen;
	}

	protected final void keyPressed(int keyCode) {
		Widget owner = getCommandOwner();
		if (keyCode == LEFT_SOFT_KEY || keyCode == RIGHT_SOFT_KEY) {
			if (owner != null) {
				// Soft keys go to the topmost popup or the screen, never to the focused widget.
				fire(owner, keyCode == LEFT_SOFT_KEY ? owner.getLeftCommand() : owner.getRightCommand());
			}
			return;
		}
		int action = getGameAction(keyCode);
		if (action == Canvas.UP || action == Canvas.DOWN) {
			moveFocus(action == Canvas.DOWN);
			return;
		}
		// Side actions fire only while no popup is open. Otherwise the key goes on to the focused
		// widget.
		if ((action == Canvas.LEFT || action == Canvas.RIGHT) && owner == this.screen && owner != null) {
			Command side = action == Canvas.LEFT ? owner.getLeftAction() : owner.getRightAction();
			if (side != null) {
				fire(owner, side);
				return;
			}
		}
		if (this.current != null) {
			this.current.onKeyPressed(keyCode);
		}
		Container top = getTopPopup();
		// The top popup also gets the key, unless it is the focused widget and has already had it.
		if (top != null && top != this.current) {
			top.onKeyPressed(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		// Soft keys and up/down were handled on press, so their releases go nowhere.
		if (keyCode == LEFT_SOFT_KEY || keyCode == RIGHT_SOFT_KEY || action == Canvas.UP
				|| action == Canvas.DOWN) {
			return;
		}
		Widget focused = this.current;
		if (focused != null) {
			focused.onKeyReleased(keyCode);
		}
		Container top = getTopPopup();
		if (top != null && top != focused) {
			top.onKeyReleased(keyCode);
		}
	}

	private static void fire(Widget owner, Command command) {
		if (command != null && owner.getCommandListener() != null) {
			owner.getCommandListener().onCommand(command, owner);
		}
	}

	/**
	 * Moves the focus to the next or previous focusable widget of the topmost popup or screen.
	 * Past the last one the page scrolls on while there is more below; the focus wraps round only
	 * when the page root is enabled (its cycleNavigation).
	 */
	private void moveFocus(boolean down) {
		Widget root = getCommandOwner();
		if (root == null) {
			return;
		}
		Vector focusables = new Vector();
		collectFocusable(root, focusables);
		int index = focusables.indexOf(this.current);
		// With nothing focused, down starts at the first widget and up starts at the last.
		int next = index < 0 ? (down ? 0 : focusables.size() - 1) : index + (down ? 1 : -1);
		Popup view = root instanceof Popup ? (Popup) root : null;
		if (next >= 0 && next < focusables.size()) {
			Widget target = (Widget) focusables.elementAt(next);
			// A target out of view is reached by scrolling half the popup height. If it is still
			// out of view, only the view moves and the focus stays.
			if (view != null && index >= 0 && !isInView(view, target)) {
				int step = view.getHeight() / 2;
				view.scrollTo(view.getScrollY() + (down ? step : -step));
				if (!isInView(view, target)) {
					repaint();
					return;
				}
			}
			setFocus(target);
			target.setExpanded(true);
			return;
		}
		if (view != null) {
			int before = view.getScrollY();
			view.scrollTo(before + (down ? view.getHeight() / 2 : -view.getHeight() / 2));
			// While scrolling still moves the view, the focus does not wrap round.
			if (view.getScrollY() != before) {
				repaint();
				return;
			}
			Widget content = view.getChildren().size() > 0 ? view.getChild(0) : null;
			// A disabled page root stops the wrap at the first or last widget.
			if (content != null && !content.isEnabled()) {
				return;
			}
		}
		if (focusables.size() > 0) {
			Widget target = (Widget) focusables.elementAt(down ? 0 : focusables.size() - 1);
			setFocus(target);
			target.setExpanded(true);
		}
	}

	/**
	 * True when some of the widget is inside the popup's visible area.
	 */
	private static boolean isInView(Popup view, Widget widget) {
		int y = 0;
		for (Widget w = widget; w != null && w != view; w = w.parent) {
			y += w.locationY;
		}
		// A widget that is partly shown counts. For example, one at y -10 with height 20 is in
		// view.
		return y + widget.height > 0 && y < view.getHeight();
	}

	private static void collectFocusable(Widget widget, Vector into) {
		if (widget instanceof Container) {
			Vector children = ((Container) widget).children;
			for (int i = 0; i < children.size(); i++) {
				collectFocusable((Widget) children.elementAt(i), into);
			}
		} else if (widget.isFocusable() && widget.visible) {
			into.addElement(widget);
		}
	}

	private static boolean isInside(Widget widget, Widget ancestor) {
		for (Widget w = widget; w != null; w = w.parent) {
			if (w == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static int absoluteX(Widget widget) {
		int x = 0;
		// Sums the locations up to the root, giving the canvas position when the root sits at 0,0.
		for (Widget w = widget; w != null; w = w.parent) {
			x += w.locationX;
		}
		return x;
	}

	private static int absoluteY(Widget widget) {
		int y = 0;
		for (Widget w = widget; w != null; w = w.parent) {
			y += w.locationY;
		}
		return y;
	}

	/**
	 * Runs the popup effects: each queued effect is stepped in turn and dropped once it stops.
	 */
	public final void run() {
		while (true) {
			// Each pass steps one effect, so the queued effects share this thread in turn.
			Effect effect = (Effect) this.effects.next();
			if (effect.update()) {
				repaint();
			}
			if (!effect.isRunning()) {
				this.effects.remove(effect);
				repaint();
			}
			try {
				// About 10 ms pass between steps.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
