/*
 * Starts the browser and checks the first page it shows: its title and welcome text, nine links,
 * the first of which targets SITE plus "m/news" through its CheckCommand and takes focus. It also
 * checks the screen popup's soft-key labels and page title, and that focus starts on the root's
 * first child with no popup on top.
 */
package com.tms.gomobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.CheckCommand;
import unnamed.Page;
import unnamed.Popup;
import unnamed.Widget;

public class StartTest {

	@Test
	public void startShowsTheHomePage() throws Exception {
		Browser.start();
		Page page = Browser.page();
		assertEquals("GoMobile", page.getTitle());
		assertTrue(Browser.text(page.getRoot()).indexOf("Chào mừng bạn đến với GoMobile.") >= 0);

		// Browser.links gathers every link under the root, so the count covers the whole page.
		Vector links = Browser.links(page.getRoot());
		assertEquals(9, links.size());
		Widget first = (Widget) links.elementAt(0);
		assertEquals("Tin tức", Browser.text(first));
		assertEquals(Browser.SITE + "m/news", ((CheckCommand) first.getDefaultCommand()).getTarget());
		assertTrue(first.isFocusable());

		Popup screen = (Popup) Browser.canvas().getScreen();
		assertEquals("Trang chủ", screen.getLeftCommand().getLabel());
		assertEquals("Quay lại", screen.getRightCommand().getLabel());
		assertEquals("GoMobile", screen.getPageTitle());
		assertEquals(page.getRoot().getChild(0), Browser.canvas().getCurrent());
		assertNull(Browser.canvas().getTopPopup());
	}
}
