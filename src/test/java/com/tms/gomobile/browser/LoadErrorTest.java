/*
 * Makes the gateway unreachable by stopping the stub servers, and skips the test when they can't
 * be stopped. A MIDlet started in that state must show a retry box over the splash screen, and its
 * soft-key label must be painted. Starting the stub again and pressing retry loads the home page.
 * A link followed while the stub is down must show a load error and keep the current page, and
 * retry loads the page once the stub runs again.
 */
package com.tms.gomobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assume;
import org.junit.Test;

import unnamed.AppContext;
import unnamed.Emulator;
import unnamed.MessageBox;
import unnamed.SplashScreen;

public class LoadErrorTest {

	@Test
	public void gatewayDownIsReportedAndRetryLoads() throws Exception {
		Emulator.startStub();
		// When the stub servers run outside this test, stopStub returns false and the assumption
		// skips the test instead of failing it.
		Assume.assumeTrue("the stub servers run outside this test", Emulator.stopStub());
		Emulator.startMidlet();
		MessageBox box = (MessageBox) Emulator.waitForPopup(MessageBox.class);
		assertTrue(Browser.canvas().getScreen() instanceof SplashScreen);
		assertEquals("Thử lại", box.getLeftCommand().getLabel());
		// the fonts are painted from the emulator's thread too, so a paint may need a retry
		Emulator.waitFor("soft-key label over the splash", new Emulator.Condition() {
			public boolean holds() throws Exception {
				return barHasLabel();
			}
		});
		Emulator.startStub();
		Emulator.leftSoftKey();
		Browser.waitForTitle("GoMobile");

		Emulator.stopStub();
		Browser.focus("Tin tức");
		Emulator.fire();
		box = (MessageBox) Emulator.waitForPopup(MessageBox.class);
		assertTrue(Browser.text(box).startsWith("Không tải được trang"));
		assertEquals("Thử lại", box.getLeftCommand().getLabel());
		// A failed load leaves the page that was shown before.
		assertEquals("GoMobile", Browser.page().getTitle());

		Emulator.startStub();
		Emulator.leftSoftKey();
		Browser.waitForTitle("Tin tức");
	}

	/**
	 * Paints the canvas and looks for the bar's text colour in the left half of the soft-key bar.
	 */
	private static boolean barHasLabel() throws Exception {
		// Paints the whole canvas into an offscreen image through paint, reached by reflection.
		AppContext canvas = Browser.canvas();
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int bar = AppContext.getTheme().bottomBarHeight;
		Image image = Image.createImage(w, h);
		Method paint = AppContext.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, image.getGraphics());
		// One row of w/2 pixels for each bar line. For example, w=240 and bar=20 give 120*20=2400
		// pixels, read from the bar at h-bar.
		int[] pixels = new int[w / 2 * bar];
		image.getRGB(pixels, 0, w / 2, 0, h - bar, w / 2, bar);
		int fg = AppContext.getTheme().getColor("bar.fg.color") & 0xffffff;
		for (int i = 0; i < pixels.length; i++) {
			// The alpha bits are masked off, so only an exact RGB match with bar.fg.color counts.
			if ((pixels[i] & 0xffffff) == fg) {
				return true;
			}
		}
		return false;
	}
}
