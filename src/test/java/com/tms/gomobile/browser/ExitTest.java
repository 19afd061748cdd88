/*
 * Starts the browser, opens the navigation page, focuses its exit item, fires it and confirms the
 * message box with the left soft key.
 */
package com.tms.gomobile.browser;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Emulator;
import unnamed.MessageBox;

public class ExitTest {

	@Test
	public void exitYesEndsTheMidlet() throws Exception {
		final GoMobile mobile = Browser.start();
		Browser.open("m/nav", "Điều hướng");
		Browser.focus("Thoát");
		Emulator.fire();
		Emulator.waitForPopup(MessageBox.class);
		Emulator.leftSoftKey();
		// The MIDlet counts as ended once MIDletBridge reports another current MIDlet; after that
		// the display must no longer show the browser canvas.
		Emulator.waitFor("MIDlet ended", new Emulator.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != mobile;
			}
		});
		assertNotSame(Browser.canvas(), MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
	}
}
