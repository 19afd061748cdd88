package com.tms.gomobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.AppContext;
import unnamed.CheckCommand;
import unnamed.Emulator;
import unnamed.Page;
import unnamed.Popup;
import unnamed.TextElement;

public class StartTest {

	@Test
	public void startShowsTheHomePage() throws Exception {
		Emulator.start();
		final GoMobile mobile = GoMobile.getInstance();
		Emulator.waitFor("home page", new Emulator.Condition() {
			public boolean holds() {
				return GoMobile.getCurrentPage(mobile) != null
						&& AppContext.getCanvas().getStatus() == null;
			}
		});
		Page page = GoMobile.getCurrentPage(mobile);
		assertEquals("GoMobile", page.getTitle());
		assertTrue(Emulator.text(page.getRoot()).indexOf("Chào mừng bạn đến với GoMobile.") >= 0);

		Vector links = new Vector();
		Vector texts = Emulator.find(page.getRoot(), TextElement.class);
		for (int i = 0; i < texts.size(); i++) {
			TextElement text = (TextElement) texts.elementAt(i);
			if (text.getDefaultCommand() instanceof CheckCommand) {
				links.addElement(((CheckCommand) text.getDefaultCommand()).getTarget());
				assertTrue(text.isFocusable());
			}
		}
		assertEquals(3, links.size());
		assertEquals("http://localhost:8080/gm/m/news", links.elementAt(0));

		Popup screen = (Popup) AppContext.getCanvas().getScreen();
		assertEquals("Trang chủ", screen.getLeftCommand().getLabel());
		assertEquals("Quay lại", screen.getRightCommand().getLabel());
		assertEquals("GoMobile", screen.getPageTitle());
		assertNotNull(AppContext.getCanvas().getCurrent());
		assertEquals(page.getRoot().getChild(0), AppContext.getCanvas().getCurrent());
		assertNull(AppContext.getCanvas().getTopPopup());
	}
}
