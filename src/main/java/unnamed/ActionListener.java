package unnamed;

/**
 * Receives the key events of a widget it is set on (Widget.setKeyListener).
 */
public interface ActionListener {

	/**
	 * keyPressed gets only the code; keyReleased also names the source widget.
	 */
	void keyPressed(int keyCode);

	void keyReleased(int keyCode, Widget source);
}
