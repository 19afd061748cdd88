package com.tms.gomobile.browser;

import java.io.UnsupportedEncodingException;

import unnamed.HtmlCache;
import unnamed.Page;

/**
 * Stores page HTML in the cache under the focus path tag. When home is true it stores the newly
 * loaded current page as home; otherwise it stores the previous page under its URL.
 */
final class StorePageThread extends Thread {
	private final boolean home;

	private GoMobile mobile;

	private final String path;

	private final Page page;

	StorePageThread(GoMobile mobileBrowser, boolean bHome, String pathParam, Page oldPage) {
		mobile = mobileBrowser;
		home = bHome;
		path = pathParam;
		page = oldPage;
	}

	/**
	 * If the UTF-8 encoding is not supported, the empty catch means nothing is stored.
	 */
	public final void run() {
		try {
			if (home) {
				// Home reads the current page when the thread runs, not when it was built, and
				// does not use page.
				HtmlCache.getInstance().storeHome(
						new String(GoMobile.getCurrentPage(mobile).getRawBytes(), "UTF-8"), path);
			} else {
				HtmlCache.getInstance()
						.store(page.getUrl(),
								new String(page.getRawBytes(), "UTF-8"), path);
			}
		} catch (UnsupportedEncodingException e) {
		}
	}
}
