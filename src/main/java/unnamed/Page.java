package unnamed;

import java.util.Vector;

/**
 * One loaded page: its addresses, title, raw markup, root widget, forms and the items that take
 * part in it (such as the player). A meta refresh gives the URL to go on to and its delay.
 */
public final class Page {
	private String url;
	private String baseUrl;
	private String title;
	private byte[] rawBytes;
	private Container root;
	private FormController form;
	/**
	 * Both vectors are handed out as they are by their getters, and callers fill them directly.
	 */
	private final Vector forms = new Vector();
	private final Vector pageItems = new Vector();
	private String refreshUrl;
	private int refreshDelay;

	public final String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getBaseUrl() {
		return this.baseUrl;
	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final byte[] getRawBytes() {
		return this.rawBytes;
	}

	public final void setRawBytes(byte[] rawBytes) {
		this.rawBytes = rawBytes;
	}

	public final Container getRoot() {
		return this.root;
	}

	public final void setRoot(Container root) {
		this.root = root;
	}

	/**
	 * The form being read, or null outside a form.
	 */
	public final FormController getForm() {
		return this.form;
	}

	public final void setForm(FormController form) {
		this.form = form;
	}

	public final Vector getFormControllers() {
		return this.forms;
	}

	public final Vector getPageItems() {
		return this.pageItems;
	}

	/**
	 * Reads &lt;meta http-equiv="refresh" content="N;url=..."&gt;; other meta tags are ignored.
	 */
	public final void addMeta(Tag tag) {
		String equiv = tag.getAttribute(null, "http-equiv");
		String content = tag.getAttribute(null, "content");
		// A missing http-equiv also fails the case-blind compare, so only a refresh with content
		// goes on.
		if (!"refresh".equalsIgnoreCase(equiv) || content == null) {
			return;
		}
		int semicolon = content.indexOf(';');
		// Without a semicolon the whole content is the delay, and the refresh URL keeps its
		// earlier value.
		String delay = semicolon < 0 ? content : content.substring(0, semicolon);
		try {
			this.refreshDelay = Integer.parseInt(delay.trim());
		} catch (NumberFormatException e) {
			// A delay that is not a number counts as 0, so "x;url=a.html" refreshes at once.
			this.refreshDelay = 0;
		}
		if (semicolon >= 0) {
			String target = content.substring(semicolon + 1).trim();
			// The "url=" prefix is optional and may be any case: "5; URL=next.html" gives 5 and
			// "next.html".
			if (target.toLowerCase().startsWith("url=")) {
				target = target.substring(4).trim();
			}
			this.refreshUrl = target;
		}
	}

	public final String getRefreshUrl() {
		return this.refreshUrl;
	}

	public final int getRefreshDelay() {
		return this.refreshDelay;
	}
}
