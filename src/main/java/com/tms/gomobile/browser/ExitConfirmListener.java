/*
 * Handles the exit confirmation box. Yes quits the app; no sets menu state 2, then refocuses and
 * expands the widget saved before the box appeared.
 */
package com.tms.gomobile.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import unnamed.ScreenCommandListener;
import unnamed.Widget;

final class ExitConfirmListener implements ScreenCommandListener {
	private final Command yesCommand;

	private GoMobile mobile;
	private final Command noCommand;

	ExitConfirmListener(GoMobile mob, Command yes, Command no) {
		mobile = mob;
		yesCommand = yes;
		noCommand = no;
	}

	public final void onCommand(Command cmd, Widget sender) {
		// Commands are matched by identity, so only the exact instances passed in act.
		if (cmd == yesCommand) {
			mobile.exitApp();
		} else if (cmd == noCommand) {
			GoMobile.getDisplay(mobile).setMenuState(2);
			if (GoMobile.getLastItem(mobile) != null) {
				GoMobile.getDisplay(mobile).setFocus(GoMobile.getLastItem(mobile));
				GoMobile.getLastItem(mobile).setExpanded(true);
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
	}
}
