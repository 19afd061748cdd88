/*
 * An lcdui Command with extra menu state: a target string, a separate display text, enabled and
 * visible flags, and a sort order.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class MenuCommand extends Command {
	private String target;
	private String text = null;
	/**
	 * Commands start disabled and visible, with order 5, until the setters change them.
	 */
	private boolean enabled = false;
	private boolean visible = true;
	private int order = 5;
	private boolean labelled = false;

	/**
	 * The platform label is always "Menu", with type OK and priority 1. The real text is kept
	 * apart. This is the only constructor that sets labelled.
	 */
	public MenuCommand(String text) {
		super("Menu", Command.OK, 1);
		this.text = text;
		labelled = true;
	}

	public MenuCommand(String name, int type, int priority) {
		super(name, type, priority);
	}

	/**
	 * The label goes to the platform command, and text stays null.
	 */
	public MenuCommand(String label, int type, int priority, String target) {
		super(label, type, priority);
		this.target = target;
	}

	public MenuCommand(String name, int type, int priority, String target,
					   FormController form) {
		super(name, type, priority);
		this.target = target;
	}

	public final String getTarget() {
		return target;
	}

	public final String getText() {
		return this.text;
	}

	public final boolean getEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean s) {
		this.enabled = s;
	}

	public final boolean getVisible() {
		return this.visible;
	}

	public final void setVisible(boolean b) {
		this.visible = b;
	}

	public final int getOrder() {
		return this.order;
	}

	public final void setOrder(int i) {
		this.order = i;
	}

	/**
	 * True when the command was created with its own text.
	 *
	 * @uml.property name="labelled"
	 */
	public final boolean getLabelled() {
		return this.labelled;
	}
}
