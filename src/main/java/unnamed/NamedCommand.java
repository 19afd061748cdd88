package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A command known by its name alone (goBack, openHomePage, exit, select, nextTrack, prevTrack).
 */
public final class NamedCommand extends Command {
	private final String name;

	public NamedCommand(String label, String name) {
		// Every named command is OK with priority 1; only getName tells them apart.
		super(label, Command.OK, 1);
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}
}
