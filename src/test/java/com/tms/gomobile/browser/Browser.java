package com.tms.gomobile.browser;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.AppContext;
import unnamed.Emulator;
import unnamed.Page;
import unnamed.TextElement;
import unnamed.Widget;

/**
 * Test helper: the browser started in headless MicroEmulator and the page it shows.
 */
public final class Browser {
	/**
	 * The tests need this server running on local port 8080.
	 */
	public static final String SITE = "http://localhost:8080/gm/";

	private Browser() {
	}

	public static GoMobile start() throws Exception {
		Emulator.start();
		final GoMobile mobile = GoMobile.getInstance();
		// Returns only once the home page titled "GoMobile" is shown with an item focused.
		waitForTitle("GoMobile");
		return mobile;
	}

	public static Page page() {
		return GoMobile.getCurrentPage(GoMobile.getInstance());
	}

	public static AppContext canvas() {
		return AppContext.getCanvas();
	}

	public static void waitForTitle(String title) throws Exception {
		waitForPage(title, true);
	}

	/**
	 * Waits until the page is shown and loaded, and when focused, its first item has the focus.
	 */
	public static void waitForPage(final String title, final boolean focused) throws Exception {
		Emulator.waitFor("page " + title, new Emulator.Condition() {
			public boolean holds() {
				// A null status means loading is over. With focused set, some item must also hold
				// the focus.
				return page() != null && title.equals(page().getTitle())
						&& canvas().getStatus() == null && (!focused || canvas().getCurrent() != null);
			}
		});
	}

	/**
	 * Opens a page the way a followed link does.
	 */
	public static void open(String name, String title) throws Exception {
		GoMobile mobile = GoMobile.getInstance();
		// The first item is selected only when loadUrl returns true; the title is awaited either
		// way.
		if (mobile.loadUrl(SITE + name, "GET", null, false, false)) {
			GoMobile.selectFirstItemOf(mobile);
		}
		waitForTitle(title);
	}

	/**
	 * Presses DOWN until the focused text reads label.
	 */
	public static Widget focus(String label) throws Exception {
		// Checks before each press, so an item already focused is found without moving. Gives up
		// after 20 presses.
		for (int i = 0; i < 20; i++) {
			Widget current = canvas().getCurrent();
			if (current instanceof TextElement && label.equals(text(current))) {
				return current;
			}
			Emulator.pressGame(Canvas.DOWN);
		}
		throw new AssertionError("no item " + label);
	}

	public static String text(Widget widget) {
		return Emulator.text(widget).trim();
	}

	/**
	 * A link is any text element with a default command, kept in the order find returns them.
	 */
	public static Vector links(Widget root) {
		Vector links = new Vector();
		Vector texts = Emulator.find(root, TextElement.class);
		for (int i = 0; i < texts.size(); i++) {
			if (((Widget) texts.elementAt(i)).getDefaultCommand() != null) {
				links.addElement(texts.elementAt(i));
			}
		}
		return links;
	}
}
