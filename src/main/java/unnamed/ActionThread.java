/*
 * When run, fires the canvas's current widget's default command through that widget's command
 * listener, with the widget as source, if the widget and its default command both exist.
 */
package unnamed;

final class ActionThread extends Thread {

    ActionThread(FormController form) {
    }

    public final void run() {
        if (AppContext.getCanvas().getCurrent() != null &&
                AppContext.getCanvas().getCurrent().getDefaultCommand() !=
                        null) {
            AppContext.getCanvas().getCurrent().getCommandListener().
                    onCommand(
                            AppContext.getCanvas().getCurrent().getDefaultCommand(),
                            AppContext.getCanvas().getCurrent());
        }
    }
}
