package unnamed;

/**
 * Told about the progress of one request: a message, a status code and a percentage (-1 when
 * unknown).
 */
public interface ProgressListener {

	/**
	 * Listeners must take a percent of -1 as unknown, not as a value.
	 */
	void update(String msg, byte code, int percent);
}
