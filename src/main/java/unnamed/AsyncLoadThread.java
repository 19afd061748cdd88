/*
 * Loads a page on its own thread and reports the result, or any error, to the submitter's
 * listener. The listener hears about the page even when fetchPage returns null. If the page names
 * a refresh URL, the thread waits the page's delay in seconds. It then follows the URL with a GET
 * only while that page is still on screen, either directly or as child 0 of a Popup.
 */
package unnamed;

import java.util.Hashtable;

final class AsyncLoadThread extends Thread {

	private FormSubmitter browser;
	private final String url;
	private final String method;
	private final Hashtable headers;
	private final byte[] body;

	AsyncLoadThread(FormSubmitter browser, String url, String method, Hashtable headers,
					byte[] body) {
		this.browser = browser;
		this.url = url;
		this.method = method;
		this.headers = headers;
		this.body = body;
	}

	public final void run() {
		try {
			Page page = browser.fetchPage(this.url, method, headers, body);
			browser.listener.notifyPage(this.url, method, headers, page);
			if (page == null) {
				return;
			}
			String refreshUrl = page.getRefreshUrl();
			if (refreshUrl == null) {
				return;
			}
			int refreshDelay = page.getRefreshDelay();
			if (refreshDelay > 0) {
				try {
					// The delay is in seconds and sleep takes milliseconds. An interrupt cuts the
					// wait short, and the screen check below still runs.
					Thread.sleep(refreshDelay * 1000);
				} catch (InterruptedException e) {
				}
			}
			Widget current = AppContext.getCanvas().getScreen();
			// The && binds first, so a popup counts only when its first child is this page's root.
			if (((current instanceof Popup)) && (((Popup) current).getChild(0) == page.getRoot())
					|| (current == page.getRoot())) {
				browser.navigate(refreshUrl, "GET", null, null);
				return;
			} else {
				Log.logWarning("Ignoring refresh to " + refreshUrl);
			}
		} catch (Throwable t) {
			Log.logWarning("Async load failed", t);
			browser.listener.notifyError(this.url, method, headers, t);
		}
	}
}
