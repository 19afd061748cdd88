package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * {@code ScreenCommandListener} is a command listener that extends
 * {@link CommandListener} by passing the widget the command belongs to.
 */
public interface ScreenCommandListener extends CommandListener {

    /**
     * Called when a command is fired on a widget.
     * 
     * @param c
     *            The command object associated with the event.
     * @param w
     *            The widget in which the event has occurred.
     */
    void onCommand(Command c, Widget w);

}
