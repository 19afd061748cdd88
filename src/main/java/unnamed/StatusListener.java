package unnamed;

import java.util.Hashtable;

/**
 * Told about the outcome and progress of page loads.
 */
public interface StatusListener {

	/**
	 * url, method and headers describe the request that produced the page.
	 */
	void notifyPage(String url, String method, Hashtable headers, Page page);

	void notifyError(String url, String method, Hashtable headers, Throwable t);

	void notifyStatus(String msg, byte code, int percent);
}
