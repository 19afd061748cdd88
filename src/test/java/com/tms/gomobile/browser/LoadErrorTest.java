package com.tms.gomobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Assume;
import org.junit.Test;

import unnamed.Emulator;
import unnamed.MessageBox;

public class LoadErrorTest {

	@Test
	public void gatewayDownIsReportedAndRetryLoads() throws Exception {
		Browser.start();
		Assume.assumeTrue("the stub servers run outside this test", Emulator.stopStub());
		Browser.focus("Tin tức");
		Emulator.fire();
		MessageBox box = (MessageBox) Emulator.waitForPopup(MessageBox.class);
		assertTrue(Browser.text(box).startsWith("Không tải được trang"));
		assertEquals("Thử lại", box.getLeftCommand().getLabel());
		assertEquals("GoMobile", Browser.page().getTitle());

		Emulator.startStub();
		Emulator.leftSoftKey();
		Browser.waitForTitle("Tin tức");
	}
}
