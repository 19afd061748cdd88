package com.tms.gomobile.browser;

/**
 * Runs goBack off the UI thread.
 */
final class BackThread extends Thread {
	private GoMobile mobile;

	BackThread(GoMobile mobileBrowser) {
		mobile = mobileBrowser;
	}

	/**
	 * goBack runs on this thread, so the caller does not wait for it.
	 */
	public final void run() {
		mobile.goBack();
	}
}
