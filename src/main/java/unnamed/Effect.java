package unnamed;

/**
 * A running effect on an owner widget; the canvas keeps effects in a
 * CyclicQueue and updates each in turn until it stops running.
 */
public abstract class Effect extends Widget {

	protected Effect(Widget owner) {
		// The owner is kept in parent, and getOwner reads it back from there.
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
