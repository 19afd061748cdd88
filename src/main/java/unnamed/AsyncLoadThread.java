package unnamed;

import java.util.Hashtable;

final class AsyncLoadThread extends Thread {

	private FormSubmitter browser;
	private final String url;
	private final String encoding;
	private final Hashtable headers;
	private final byte[] body;

	AsyncLoadThread(FormSubmitter browser, String url, String encoding, Hashtable headers,
					byte[] body) {
		this.browser = browser;
		this.url = url;
		this.encoding = encoding;
		this.headers = headers;
		this.body = body;
	}

	public final void run() {
		try {
			Page layout = browser.fetchPage(this.url, encoding, headers, body);
			browser.listener.notifyPage(this.url, encoding, headers, layout);
			if (layout == null) {
				return;
			}
			String refreshUrl = layout.getRefreshUrl();
			if (refreshUrl == null) {
				return;
			}
			int refreshDelay = layout.getRefreshDelay();
			if (refreshDelay > 0) {
				try {
					Thread.sleep(refreshDelay * 1000);
				} catch (InterruptedException ourInterruptedException) {
				}
			}
			Widget current = AppContext.getCanvas().getScreen();
			if (((current instanceof Popup)) && (((Popup) current).getChild(0) == layout.getWidget())
					|| (current == layout.getWidget())) {
				browser.navigate(refreshUrl, "GET", null, null);
				return;
			} else {
				Log.logWarning("Ignoring refresh to " + refreshUrl);
			}
		} catch (Throwable t) {
			Log.logWarning("Async load failed", t);
			browser.listener.notifyError(this.url, encoding, headers, t);
		}
	}
}
