/*
 * Opens a link command on its own thread. An external target goes to the platform request; then
 * the command's extra text, if not blank, loads in the browser. Otherwise the target itself loads.
 * The checked flag decides whether history is stored; success focuses the first item, failure
 * refocuses the saved one.
 */
package com.tms.gomobile.browser;

import unnamed.CheckCommand;
import unnamed.Log;

final class OpenUrlThread extends Thread {
	private final boolean external;

	private GoMobile mobile;

	private final CheckCommand command;

	OpenUrlThread(GoMobile mobileBrowser, boolean bExternal, CheckCommand cmd) {
		mobile = mobileBrowser;
		external = bExternal;
		command = cmd;
	}

	public final void run() {
		try {
			if (external) {
				try {
					mobile.platformRequest(command.getTarget());
				} catch (Exception e) {
				}
				if ((command.getExtraText() == null) || (command.getExtraText().trim().length() <= 0))
					return;
				if (mobile.loadUrl(command.getExtraText(), "GET", null, command.getChecked(),
						false)) {
					GoMobile.selectFirstItemOf(mobile);
					return;
				}
				mobile.restoreSavedItem();
				return;
			}
			if (mobile.loadUrl(command.getTarget(), "GET", null, command.getChecked(), false)) {
				GoMobile.selectFirstItemOf(mobile);
				return;
			}
			mobile.restoreSavedItem();
			return;
		} catch (Exception e) {
			Log.logError(
					"Error executing OpenURLCommand to " + command.getTarget(),
					e);
		}

	}
}
