/*
 * Fires the focused widget's default command through that widget's own listener on a separate
 * thread. It does nothing when no widget is focused or the widget has no default command.
 */
package com.tms.gomobile.browser;

final class SelectThread extends Thread {
	private GoMobile mobile;

	SelectThread(GoMobile mobileBrowser) {
		mobile = mobileBrowser;
	}

	public final void run() {
		if ((GoMobile.getDisplay(mobile).getCurrent() != null)
				&& (GoMobile.getDisplay(mobile).getCurrent().getDefaultCommand() != null)) {
			GoMobile.getDisplay(mobile).getCurrent().getCommandListener().onCommand(
					GoMobile.getDisplay(mobile).getCurrent().getDefaultCommand(),
					GoMobile.getDisplay(mobile).getCurrent());
		}
	}
}
