/*
 * Drives the running browser with key presses and checks where each navigation ends: stored pages
 * and back, the home and select soft keys, the exit confirmation box, the soft-key menu, focus
 * order at page ends, native URLs, meta refresh and a missing page. Each test opens a page by path
 * and expected title through Browser. It then moves focus or presses keys through Emulator, and
 * either waits for a title or inspects the canvas's current widget and top popup. Every test opens
 * its own starting page, so none depends on where an earlier test left the browser.
 */
package com.tms.gomobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppContext;
import unnamed.Emulator;
import unnamed.MenuItem;
import unnamed.MessageBox;
import unnamed.Popup;
import unnamed.Widget;

public class NavigationTest {

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before every test in the class, so all tests act on one started browser.
		Browser.start();
	}

	@Test
	public void linkWithFlagStoresThePageAndBackRestoresItsFocus() throws Exception {
		Browser.open("m/cat", "GoMobile");
		Widget link = Browser.focus("Tin tức (lưu trang)");
		Emulator.fire();
		Browser.waitForTitle("Tin tức");
		// Polls until HTML_CACHE holds exactly one record. Opening with createIfNecessary false
		// throws while the store does not exist yet, and waitFor treats that throw as "not yet".
		Emulator.waitFor("stored page", new Emulator.Condition() {
			public boolean holds() throws Exception {
				RecordStore rs = RecordStore.openRecordStore("HTML_CACHE", false);
				int records = rs.getNumRecords();
				rs.closeRecordStore();
				return records == 1;
			}
		});

		// On this page the right soft key goes back, restoring the page titled "GoMobile".
		Emulator.rightSoftKey();
		Browser.waitForTitle("GoMobile");
		// Focus is compared by shown text rather than by object, so the check holds even if the
		// restored page is made of new widget objects.
		assertEquals(Browser.text(link), Browser.text(Browser.canvas().getCurrent()));
	}

	@Test
	public void homeSoftKeyOpensTheHomePage() throws Exception {
		Browser.open("m/news", "Tin tức");
		// The left soft key (labelled "Trang chủ" on the start screen) loads the home page from
		// any page.
		Emulator.leftSoftKey();
		Browser.waitForTitle("GoMobile");
	}

	@Test
	public void selectRunsTheFocusedItem() throws Exception {
		Browser.open("m/nav", "Điều hướng");
		Browser.focus("Tin tức");
		// Here the right soft key runs the focused link instead of going back.
		Emulator.rightSoftKey();
		Browser.waitForTitle("Tin tức");
	}

	@Test
	public void exitAsksAndNoReturnsFocus() throws Exception {
		Browser.open("m/nav", "Điều hướng");
		Widget exit = Browser.focus("Thoát");
		Emulator.fire();
		// waitForPopup returns the top popup typed as Container, so it is cast to MessageBox.
		MessageBox box = (MessageBox) Emulator.waitForPopup(MessageBox.class);
		assertTrue(Browser.text(box).startsWith("Bạn có muốn thoát"));
		// the box holds the keys: FIRE does not reach the link under it
		Emulator.fire();
		// The second FIRE left the box on top, so it reached neither the link nor a command.
		assertEquals(box, Browser.canvas().getTopPopup());
		assertEquals("Có", box.getLeftCommand().getLabel());
		assertEquals("Không", box.getRightCommand().getLabel());
		// The right command, "Không", closes the box without exiting: no popup remains and focus
		// is back on the exit link.
		Emulator.rightSoftKey();
		assertNull(Browser.canvas().getTopPopup());
		assertEquals(exit, Browser.canvas().getCurrent());
	}

	@Test
	public void softKeyMenuRunsItsItemsAndCloses() throws Exception {
		Browser.open("m/nav", "Điều hướng");
		Popup screen = (Popup) Browser.canvas().getScreen();
		// The screen popup's title reads "1/2" on this page.
		assertEquals("1/2", screen.getTitle());
		Widget focused = Browser.canvas().getCurrent();
		Emulator.leftSoftKey();
		final Popup menu = (Popup) Browser.canvas().getTopPopup();
		// The soft-key menu holds four MenuItem widgets.
		assertEquals(4, Emulator.find(menu, MenuItem.class).size());
		// Waits for the slide-in to finish, when the menu's bottom edge sits on top of the bottom
		// bar. For a canvas 208 high and a bar 20 high, y plus height must reach 188.
		Emulator.waitFor("menu slid onto the bar", new Emulator.Condition() {
			public boolean holds() {
				return menu.getLocationY() + menu.getHeight() == Browser.canvas().getHeight()
						- AppContext.getTheme().bottomBarHeight;
			}
		});
		// the last item's action cannot be read: FIRE on it leaves the menu open
		for (int i = 0; i < 3; i++) {
			Emulator.pressGame(Canvas.DOWN);
		}
		// FIRE goes to the fourth item, the one whose action cannot be read.
		Emulator.fire();
		assertEquals(menu, Browser.canvas().getTopPopup());
		// The right soft key dismisses the menu without running anything and gives focus back to
		// the widget focused before it opened.
		Emulator.rightSoftKey();
		assertNull(Browser.canvas().getTopPopup());
		assertEquals(focused, Browser.canvas().getCurrent());

		// A reopened menu's first item is run by FIRE alone, and the resulting load leaves no menu
		// on top.
		Emulator.leftSoftKey();
		Emulator.fire();
		Browser.waitForTitle("Tin tức");
		assertNull(Browser.canvas().getTopPopup());
	}

	@Test
	public void nextSoftKeyAndFocusStopAtTheEndWithoutCycling() throws Exception {
		Browser.open("m/nav", "Điều hướng");
		Widget last = Browser.focus("Thoát");
		// Two DOWN presses on the last focusable widget keep it focused instead of wrapping to the
		// top.
		Emulator.pressGame(Canvas.DOWN);
		Emulator.pressGame(Canvas.DOWN);
		assertEquals(last, Browser.canvas().getCurrent());
		// The RIGHT game action loads the page titled "Giới thiệu".
		Emulator.pressGame(Canvas.RIGHT);
		Browser.waitForTitle("Giới thiệu");
	}

	@Test
	public void focusCyclesOnPagesThatAllowIt() throws Exception {
		Browser.open("m/cat", "GoMobile");
		Widget first = Browser.focus("Tin tức");
		Browser.focus("Tin nhắn");
		// Up to four DOWN presses from "Tin tức (lưu trang)" must wrap focus round to "Tin tức".
		// The loop stops early once they do, so a wrap after fewer presses also passes.
		for (int i = 0; i < 4 && Browser.canvas().getCurrent() != first; i++) {
			Emulator.pressGame(Canvas.DOWN);
		}
		assertEquals(first, Browser.canvas().getCurrent());
	}

	@Test
	public void nativeUrlThenLoadsItsNextUrl() throws Exception {
		Browser.open("m/nav", "Điều hướng");
		Browser.focus("Mở ngoài");
		// The link carries a native URL, and the browser then loads the page titled "Giới thiệu"
		// without further keys.
		Emulator.fire();
		Browser.waitForTitle("Giới thiệu");
	}

	@Test
	public void metaRefreshLoadsTheNextPage() throws Exception {
		// No keys are pressed: the refresh in this page alone must bring up "Tin tức".
		Browser.open("m/refresh", "Chuyển trang");
		Browser.waitForTitle("Tin tức");
	}

	@Test
	public void unknownPageIsReported() throws Exception {
		Browser.open("m/nav", "Điều hướng");
		Browser.focus("Trang không có");
		Emulator.fire();
		Browser.waitForTitle("404");
		// Besides the "404" title, the body text must contain the not-found message.
		assertTrue(Browser.text(Browser.page().getRoot()).indexOf("Không tìm thấy trang") >= 0);
	}
}
