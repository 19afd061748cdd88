/*
 * Menu command that also holds a checked flag, an extended flag and an extra text.
 */
package unnamed;

/**
 * Menu command with checkbox state.
 */
public final class CheckCommand extends MenuCommand {
	/**
	 * @uml.property name="checked"
	 */
	private boolean checked;

	/**
	 * @uml.property name="extended"
	 */
	private boolean extended;

	/**
	 * @uml.property name="extraText"
	 */
	private String extraText;

	/**
	 * The flags are fixed at construction and have no setters. Only the extra text can change
	 * later.
	 */
	public CheckCommand(String label, int type, int priority, String target,
						boolean checked, boolean extended) {
		super(label, type, priority, target);
		this.checked = checked;
		this.extended = extended;
	}

	/**
	 * Same as the longer constructor with extended set to false. In both, extraText stays null
	 * until setExtraText is called.
	 */
	public CheckCommand(String label, int type, int priority, String target,
						boolean checked) {
		super(label, type, priority, target);
		this.checked = checked;
		this.extended = false;
	}

	/**
	 * @uml.property name="checked"
	 */
	public final boolean getChecked() {
		return checked;
	}

	/**
	 * @uml.property name="extended"
	 */
	public final boolean getExtended() {
		return extended;
	}

	/**
	 * @uml.property name="extraText"
	 */
	public final String getExtraText() {
		return extraText;
	}

	/**
	 * @uml.property name="extraText"
	 */
	public final void setExtraText(String extraText) {
		this.extraText = extraText;
	}
}
