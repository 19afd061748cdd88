/*
 * Holds widgets as a container and handles commands for them. An action command named show stacks
 * the stored rows in a modal popup whose width is the group's width and whose height is their
 * total height, capped at the canvas height. Any other action, including the popup's own hide
 * command, sets menu state 2 and refocuses and expands the most recently appended widget. Commands
 * that are not action commands also set menu state 2 and are then passed on to the GoMobile
 * instance.
 */
package unnamed;

import com.tms.gomobile.browser.GoMobile;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Row group whose rows can be viewed in a popup.
 */
public final class CollapsibleRowGroup extends Container implements ScreenCommandListener {
    private Vector rows = new Vector();
    private Widget lastAdded = null;

    public CollapsibleRowGroup() {
    }

    /**
     * The constraint is ignored. The widget is first removed from any former container, so it
     * never sits in two. Clearing validated makes the next layout pass recompute this group.
     */
    public final void attach(Widget widget, Object constraint) {
        // Remove it from its previous container
        if (widget.parent != null && (widget.parent instanceof Container)) {
            ((Container)widget.parent).remove(widget);
        }

        // Set parent of this object
        widget.parent = this;
        children.addElement(widget);

        // Reset layout flag
        this.validated = false;
    }

    /**
     * Records the widget so that a later non-show action can focus and expand it.
     */
    public final void append(Widget widget) {
        attach(widget, null);

        // Store the last added widget
        this.lastAdded = widget;
    }

    public final void onCommand(Command cmd, Widget source) {
        if (cmd instanceof ActionCommand) {
            String action = ((ActionCommand)cmd).getAction();

            if ("show".equalsIgnoreCase(action)) {
                // Construct popup
                Container container = new Container(new ContainerLayout(1));
                int width = this.width;
                int totalHeight = 0;

                for (int i = 0; i < this.rows.size(); i++) {
                    TextRow row = (TextRow)this.rows.elementAt(i);

                    // Add row to container
                    container.append(row);

                    totalHeight += row.getHeight();
                }

                // Create the popup window
                Popup popup = new Popup(container, 1, false);
                popup.setModal(true);
                popup.setHighlighted(true);
                // Example: rows totalling 500 px on a 320 px tall canvas give a 320 px popup.
                popup.setSize(width, Math.min(totalHeight, AppContext.getCanvas().getHeight()));
                // Routing the popup's commands back here is what lets hide reach the else branch
                // below.
                popup.setCommandListener(this);

                // Add hide command here
                ActionCommand hide = new ActionCommand("H\u1ee7y", Command.OK, 1, "hide");
                popup.setRightCommand(hide);

                AppContext.getCanvas().showPopup(popup, this, 2);
            } else {
                AppContext.getCanvas().setMenuState(2);
                if (this.lastAdded != null) {
                    AppContext.getCanvas().setFocus(lastAdded);
                    this.lastAdded.setExpanded(true);
                }
            }

            // Action commands end here and never reach the GoMobile handler.
            return;
        } else {
            AppContext.getCanvas().setMenuState(2);
        }

        GoMobile.getInstance().onCommand(cmd, source);
    }

    public final void commandAction(Command command, Displayable displayable) {
    }
}
