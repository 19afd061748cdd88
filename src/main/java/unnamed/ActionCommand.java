package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import com.tms.gomobile.browser.GoMobile;

/**
 * A soft-key command carrying an action string; a soft key with items opens them as a menu
 * (the "showMenu" action runs execute()). A chosen item closes the menu before its command
 * goes to the item's own listener; an item without a listener (its action could not be read)
 * does nothing.
 */
public final class ActionCommand extends Command implements ScreenCommandListener {
	private final String action;
	private final int side;
	private final Vector items = new Vector();
	private final Hashtable itemListeners = new Hashtable();

	/**
	 * side: 1 for the left soft key, 2 for the right one, 0 for the others.
	 */
	public ActionCommand(String label, String action, boolean scrollTo, int side) {
		super(label == null ? "" : label, Command.SCREEN, 1);
		this.action = action;
		this.side = side;
	}

	public ActionCommand(String label, int type, int priority, String action) {
		super(label, type, priority);
		this.action = action;
		this.side = 0;
	}

	public final String getAction() {
		return this.action;
	}

	public final void addItem(MenuItem item) {
		this.items.addElement(item);
	}

	/**
	 * Opens the menu of items above the soft-key bar on this key's side, with "Chọn" (select)
	 * and "Đóng" (closeMenu) as its soft keys.
	 */
	public final void execute() {
		if (this.items.size() == 0) {
			return;
		}
		AppContext canvas = AppContext.getCanvas();
		Theme theme = AppContext.getTheme();
		Container list = new Container(new ContainerLayout(1));
		int width = canvas.getWidth() * 2 / 3;
		int height = 0;
		for (int i = 0; i < this.items.size(); i++) {
			MenuItem item = (MenuItem) this.items.elementAt(i);
			ScreenCommandListener own = item.getCommandListener();
			// Only a listener other than this one is saved. Opening the menu again therefore keeps
			// the first saved listener instead of recording this command in its place.
			if (own != null && own != this) {
				this.itemListeners.put(item, own);
				item.setCommandListener(this);
			}
			// Each item is collapsed and laid out at the menu width before its height is added.
			// This makes the sum the height of the unfocused list.
			item.setExpanded(false);
			item.setWidth(width);
			item.layout();
			height += item.getPreferredSize()[1];
			list.append(item);
		}
		// The menu may not cover the title bar or the soft-key bar. Taller content is cut to this
		// height.
		int maxHeight = canvas.getHeight() - theme.topBarHeight - theme.bottomBarHeight;
		Popup menu = new Popup(list, 1, true);
		menu.setSize(width, height > maxHeight ? maxHeight : height);
		// A right-key menu lines up with the right edge. Any other menu lines up with the left
		// edge.
		menu.setLocationX(this.side == 2 ? canvas.getWidth() - width : 0);
		// The menu's bottom sits on the soft-key bar. For example, a 320-high canvas with a
		// 30-pixel bar and a 100-high menu gives y 190.
		menu.setLocationY(canvas.getHeight() - theme.bottomBarHeight - menu.getSize()[1]);
		ScreenCommandListener listener = GoMobile.getInstance();
		menu.setCommandListener(listener);
		menu.setLeftCommand(new ActionCommand("Chọn", "select", false, 1));
		menu.setRightCommand(new ActionCommand("Đóng", "closeMenu", false, 2));
		canvas.showPopup(menu, 2);
	}

	/**
	 * Closes the menu, gives the focus back to the page item, then runs the chosen item.
	 */
	public final void onCommand(Command command, Widget item) {
		// Every popup is closed first, so the item's command runs with no menu over the page.
		AppContext.getCanvas().setMenuState(2);
		GoMobile.getInstance().restoreSavedItem();
		ScreenCommandListener own = (ScreenCommandListener) this.itemListeners.get(item);
		if (own != null) {
			own.onCommand(command, item);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
	}
}
