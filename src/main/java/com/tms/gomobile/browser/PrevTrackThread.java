/*
 * Sets menu state 2, then moves the shared player to the previous track on its own thread.
 */
package com.tms.gomobile.browser;

import unnamed.PlayerScreen;

final class PrevTrackThread extends Thread {
	private GoMobile mobile;

	PrevTrackThread(GoMobile mobileBrowser) {
		mobile = mobileBrowser;
	}

	public final void run() {
		GoMobile.getDisplay(mobile).setMenuState(2);
		PlayerScreen.getInstance().previous();
	}
}
