package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits the text of a form control in the phone's own text box; OK puts the text in the
 * control, either key returns to the page with the control focused.
 */
public final class ShowFormAction extends TextBox implements CommandListener {
	private final FormControl control;
	private final Command ok = new Command("OK", Command.OK, 1);
	private final Command cancel = new Command("Hủy", Command.CANCEL, 1);

	public ShowFormAction(FormControl control) {
		// The control's tag is the title, empty when null; input is capped at 1000 characters and
		// masked when the control carries the PASSWORD flag.
		super(control.getTag() == null ? "" : control.getTag(), null, 1000,
				(control.getFlags() & TextField.PASSWORD) != 0 ? TextField.PASSWORD : TextField.ANY);
		this.control = control;
		if (control.getText() != null) {
			setString(control.getText());
		}
		addCommand(this.ok);
		addCommand(this.cancel);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		AppContext canvas = AppContext.getCanvas();
		if (c == this.ok) {
			this.control.setText(getString());
		}
		// OK and Cancel both return to the canvas; only OK copies the text, so Cancel keeps the
		// old value.
		canvas.display(canvas);
		// Focus and the expanded state are set again so the control shows as selected on return.
		canvas.setFocus(this.control);
		this.control.setExpanded(true);
		this.control.repaint();
	}
}
