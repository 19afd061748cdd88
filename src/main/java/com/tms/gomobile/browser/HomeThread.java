/*
 * Reloads the home page off the caller's thread, without the startup cache reset.
 */
package com.tms.gomobile.browser;

final class HomeThread extends Thread {
	private GoMobile mobile;

	HomeThread(GoMobile mobileBrowser) {
		mobile = mobileBrowser;
	}

	public final void run() {
		GoMobile.loadHomeFor(mobile, false);
	}
}
