package unnamed;

/**
 * A widget wrapping an owner widget for a running effect; the canvas keeps effects in a
 * CyclicQueue and updates each in turn until it stops running.
 */
public abstract class Container2 extends Widget {

	protected Container2(Widget owner) {
		this.parent = owner;
	}

	public final Widget getOwner() {
		return this.parent;
	}

	/**
	 * Advances the effect one step; true when the screen must be repainted.
	 */
	public abstract boolean update();

	public abstract boolean isRunning();
}
