package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Opens an image in a popup of the given size (0 meaning the screen's).
 */
public final class PopupImageCommand extends Command {
	private final String source;
	private final int width;
	private final int height;

	public PopupImageCommand(String label, int type, int priority, String source, int width,
			int height, Page page) {
		// Width and height are kept as given; turning 0 into the screen size is left to whoever
		// runs the command.
		super(label, type, priority);
		this.source = source;
		this.width = width;
		this.height = height;
	}

	public final String getSource() {
		return this.source;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}
}
