package com.tms.gomobile.browser;

/**
 * Runs refresh off the UI thread; used for "goBack".
 */
final class RefreshThread extends Thread {
	private GoMobile mobile;

	RefreshThread(GoMobile mobileBrowser) {
		mobile = mobileBrowser;
	}

	public final void run() {
		mobile.refresh();
	}
}
