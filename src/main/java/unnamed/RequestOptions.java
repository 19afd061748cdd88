package unnamed;

/**
 * Options of one request: a flag that cancels it while it runs.
 */
public final class RequestOptions {
	/**
	 * Only a flag: a running load sees it where it checks isCancelled, as ImageLoadTask does after
	 * loading.
	 */
	private boolean cancelled;

	public RequestOptions(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
