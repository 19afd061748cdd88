/*
 * Runs a MIDlet page browser. Startup shows a splash, builds the display context and loads the
 * home page from the HTML cache or the server. Screen commands arrive in onCommand, which mostly
 * starts helper threads that call back into loadUrl, goBack or the home loader. loadUrl and
 * restoreCachedPage both install a page and copy its soft keys onto the screen made by showPage.
 * The focus path recorded on leaving a page is stored with it, so restoreCachedPage can refocus
 * that item later. The current page, saved focus widget and both socket clients are shared by
 * these threads.
 */
package com.tms.gomobile.browser;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.ActionCommand;
import unnamed.AppContext;
import unnamed.CheckCommand;
import unnamed.Container;
import unnamed.ContainerLayout;
import unnamed.FormController;
import unnamed.FormSubmitter;
import unnamed.HtmlCache;
import unnamed.ImageCacheEntry;
import unnamed.Log;
import unnamed.MessageBox;
import unnamed.NamedCommand;
import unnamed.Page;
import unnamed.Popup;
import unnamed.PlayerScreen;
import unnamed.PopupImageCommand;
import unnamed.ThemeLoader;
import unnamed.ScreenCommandListener;
import unnamed.SocketClient;
import unnamed.SplashScreen;
import unnamed.StatusListener;
import unnamed.Tokenizer;
import unnamed.Widget;

public class GoMobile extends MIDlet implements StatusListener,
		ScreenCommandListener {
	private FormSubmitter pageLoader;

	private AppContext display;

	private Page currentPage;

	/**
	 * Created by showPage; loadUrl and restoreCachedPage update it, then set it to null in their
	 * finally blocks.
	 */
	private Popup screen;

	/**
	 * True until loadUrl receives its first non-null page.
	 */
	private boolean initial = true;

	private SocketClient taskQueue;

	private SocketClient bgTaskQueue;

	/**
	 * Widget refocused after a failed load, a closed menu or a declined exit.
	 */
	private Widget lastItem;

	/**
	 * Set by the constructor, so getInstance returns the platform-created MIDlet once it exists.
	 */
	private static GoMobile instance;

	private Hashtable headers = null;

	/**
	 * URL of the last loadUrl call, reused by retryLoad.
	 */
	private String currentUrl = null;

	public GoMobile() {
		instance = this;
	}

	public static GoMobile getInstance() {
		if (instance == null) {
			instance = new GoMobile();
		}

		return instance;
	}

	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	protected void pauseApp() {
	}

	/**
	 * The theme is loaded before the display context is created. The home page loads synchronously
	 * here while the splash runs on its own thread, then the splash stops; any failure is only
	 * printed.
	 */
	protected void startApp() {
		try {
			AppContext.init(new ThemeLoader("file://theme/black/theme.properties"));
			this.display = AppContext.create(Display.getDisplay(this));
			this.display.setFullScreenMode(true);

			SplashScreen splash = new SplashScreen();
			try {
				// A missing or unreadable logo falls back to a text title.
				Image logo = Image.createImage(getClass().getResourceAsStream(
						"/logo.png"));
				splash.setImage(logo);
			} catch (Exception e) {
				splash.setTitle("GoMobile");
			}
			this.display.show(splash);
			new Thread(splash).start();

			this.pageLoader = new FormSubmitter();
			this.pageLoader.setStatusListener(this);
			this.pageLoader.setScreenListener(this);
			loadHomePage(true);
			splash.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With init true, the home cache record store is deleted first, ignoring failures such as a
	 * missing store. A cached home page is restored; otherwise the home URL loads, storing history
	 * when init is true. Success focuses the first item, failure the saved one.
	 */
	private void loadHomePage(boolean init) {
		HtmlCache.getInstance().clear();
		if (init) {
			HtmlCache.getInstance();
			try {
				RecordStore.deleteRecordStore("HOME_HTML_CACHE");
			} catch (Exception e) {
			}
			System.gc();
		}

		ImageCacheEntry home = HtmlCache.getInstance().loadHome();
		if (home != null) {
			restoreCachedPage(home);
		} else {
			if (loadUrl("http://localhost:8080/gm/m/cat", "GET", null, init,
					true))
				selectFirstItem();
			else
				restoreSavedItem();
		}
	}

	/**
	 * Dispatches by command type, and named or action commands by case-insensitive name. Loads,
	 * back, home, select and track changes run on new threads so this returns at once; unknown
	 * names are ignored.
	 */
	public final void onCommand(Command cmd, Widget sender) {
		if (cmd instanceof CheckCommand) {
			CheckCommand c = (CheckCommand) cmd;
			// getExtended chooses opening the target through the platform rather than the browser.
			OpenUrlThread runner = new OpenUrlThread(this, c.getExtended(), c);
			PlayerScreen.destroy();
			try {
				runner.start();
			} catch (Exception e) {
				Log.logError("Error executing OpenURLCommand to " + c.getTarget(),
						e);
			}
		} else if (cmd instanceof PopupImageCommand) {
			PopupImageCommand imgCommand = (PopupImageCommand) cmd;
			this.pageLoader.openPopupImage(imgCommand.getSource(),
					imgCommand.getLabel(), imgCommand.getWidth(), imgCommand
							.getHeight());
		} else if (cmd instanceof NamedCommand) {
			if ("goBack".equalsIgnoreCase(((NamedCommand) cmd).getName())) {
				BackThread runner = new BackThread(this);
				runner.start();
			} else {
				if ("openHomePage".equalsIgnoreCase(((NamedCommand) cmd)
						.getName())) {
					HomeThread runner = new HomeThread(this);
					runner.start();
				} else {
					if ("select".equalsIgnoreCase(((NamedCommand) cmd)
							.getName())) {
						SelectThread runner = new SelectThread(this);
						runner.start();
					} else {
						if ("exit".equalsIgnoreCase(((NamedCommand) cmd)
								.getName())) {
							MessageBox box = new MessageBox(
									"Bạn có muốn thoát khỏi ứng dụng không?");
							Command yes = new Command("Có", Command.OK, 1);
							Command no = new Command("Không",
									Command.OK, 1);
							box.setLeftCommand(yes);
							box.setRightCommand(no);
							box.setCommandListener(new ExitConfirmListener(this, yes,
									no));
							// Remembered so the exit listener's no answer can return focus here.
							this.lastItem = this.display.getCurrent();
							box.show();
						} else {
							if ("nextTrack".equalsIgnoreCase(((NamedCommand) cmd)
									.getName())) {
								NextTrackThread runner = new NextTrackThread(
										this);
								runner.start();
							} else {
								if ("prevTrack"
										.equalsIgnoreCase(((NamedCommand) cmd)
												.getName())) {
									PrevTrackThread runner = new PrevTrackThread(
											this);
									runner.start();
								}
							}
						}
					}
				}
			}
		} else if (cmd instanceof ActionCommand) {
			ActionCommand action = (ActionCommand) cmd;
			if ("showMenu".equalsIgnoreCase(action.getAction())) {
				action.execute();
			} else if ("closeMenu".equalsIgnoreCase(action.getAction())) {
				this.display.setMenuState(2);
				restoreSavedItem();
			} else if ("select".equalsIgnoreCase(action.getAction())) {
				// Fires the focused widget's default command through its own listener, as
				// SelectThread does, but on this thread.
				if ((this.display.getCurrent() != null)
						&& (this.display.getCurrent().getDefaultCommand() != null)) {
					this.display
							.getCurrent()
							.getCommandListener()
							.onCommand(
									this.display.getCurrent()
											.getDefaultCommand(),
									this.display.getCurrent());
				}
			} else if ("submitform".equalsIgnoreCase(action.getAction())) {
				if ((this.currentPage.getFormControllers() != null)
						&& (this.currentPage.getFormControllers().size() > 0)) {
					// The first controller is held before the vector is cleared, then submitted
					// with null.
					FormController fc = (FormController) this.currentPage
							.getFormControllers().elementAt(0);
					this.currentPage.getFormControllers().removeAllElements();
					fc.submit(null);
				}
			} else {
				try {
					// Any other action string becomes a command for the current page and is
					// dispatched again through this method.
					Command c = ContainerLayout.createCommand("", action
							.getAction(), this.currentPage);
					onCommand(c, sender);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void commandAction(Command command, Displayable displayable) {
	}

	/**
	 * Foreground disconnect failures are printed; background ones are ignored.
	 */
	public final void exitApp() {
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}

		notifyDestroyed();
		try {
			getTaskQueue().disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getBgTaskQueue().disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * Restores the last cached page, or loads home without the startup cache reset when nothing is
	 * cached.
	 */
	public final void goBack() {
		PlayerScreen.destroy();
		// The page URL is replaced with the current time in milliseconds before the status report
		// and cache read.
		this.currentPage.setUrl(String.valueOf(System.currentTimeMillis()));
		this.pageLoader.notifyStatus(this.currentPage.getBaseUrl(),
				(byte) 16, 10);
		ImageCacheEntry cache = HtmlCache.getInstance().loadLast();
		if (cache != null) {
			if (restoreCachedPage(cache))
				return;
		} else {
			loadHomePage(false);
		}
	}

	/**
	 * Parses the cached source as UTF-8 into a page whose URL and base URL are the cache key, then
	 * copies its soft keys, title and enabled state onto the screen. Returns false if parsing
	 * yields no page or no screen is shown; otherwise true, even after a caught exception. The
	 * finally block closes the stream, reports status 112 at 100 percent and clears the screen.
	 */
	private boolean restoreCachedPage(ImageCacheEntry cache) {
		ByteArrayInputStream in = null;
		try {
			if ((this.currentPage != null)
					&& (this.currentPage.getPageItems() != null)) {
				this.currentPage.getPageItems().removeAllElements();
			}
			String url = cache.getKey();
			String str = cache.getSource();
			byte[] cacheBytes = str.getBytes("UTF-8");

			in = new ByteArrayInputStream(cacheBytes);
			Page oldPage = new Page();
			oldPage.setUrl(url);
			oldPage.setBaseUrl(url);
			Page page = this.pageLoader.parsePage(oldPage, in, "UTF-8");
			if (page == null)
				return false;
			// With raw bytes set, a later loadUrl will store this page in history, since it stores
			// only an old page that has them.
			page.setRawBytes(cacheBytes);
			this.currentPage = page;
			if (this.screen == null)
				return false;

			// hasMenu is true when the root defines either soft key. The home and back defaults
			// are set only when it defines neither; otherwise a missing side keeps the screen's
			// previous command.
			boolean hasMenu = !((this.currentPage.getRoot().getLeftCommand() == null) && (this.currentPage
					.getRoot().getRightCommand() == null));

			if (this.currentPage.getRoot().getLeftCommand() != null) {
				this.screen.setLeftCommand(this.currentPage.getRoot()
						.getLeftCommand());
			} else {
				if (!hasMenu) {
					this.screen.setLeftCommand(new ActionCommand(
							"Trang chủ", "openHomePage", false, 1));
				}
			}
			if (this.currentPage.getRoot().getRightCommand() != null) {
				this.screen.setRightCommand(this.currentPage.getRoot()
						.getRightCommand());
			} else {
				if (!hasMenu) {
					this.screen.setRightCommand(new ActionCommand(
							"Quay lại", "goBack", false, 1));
				}
			}
			if (this.currentPage.getRoot().getLeftAction() != null)
				this.screen.setLeftAction(this.currentPage.getRoot()
						.getLeftAction());
			if (this.currentPage.getRoot().getRightAction() != null) {
				this.screen.setRightAction(this.currentPage.getRoot()
						.getRightAction());
			}

			this.screen.setTitle(this.currentPage.getRoot().getTitle());
			this.screen.setEnabled(this.currentPage.getRoot().isEnabled());
			this.screen.setPageTitle(this.currentPage.getTitle());

			this.display.resetLayout();
			this.screen.repaint();

			Widget lastItem = this.currentPage.getRoot();

			// The tag holds the child-index path of the previously focused item
			String tag = cache.getTag();
			// Segments were written innermost first, so they are walked from the last one,
			// starting at the root. Example: tag 2-0 takes child 0 of the root, then child 2 of
			// that. The walk stops at a non-container, and a null child leaves nothing to focus.
			if (tag != null) {
				Tokenizer tk = new Tokenizer(tag, "-", false);
				Vector vSegments = new Vector();
				while (tk.hasMoreTokens()) {
					vSegments.addElement(tk.nextToken());
				}

				for (int i = vSegments.size() - 1; (i >= 0)
						&& ((lastItem instanceof Container)); i--) {
					lastItem = ((Container) lastItem).getChild(Integer
							.parseInt((String) vSegments.elementAt(i)));
				}
			}

			if (lastItem != null) {
				this.display.setFocus(lastItem);
				lastItem.setExpanded(true);
				this.screen.refreshLayout();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			this.pageLoader.notifyStatus(this.currentPage.getBaseUrl(),
					(byte) 112, 100);
			this.screen = null;
		}
		return true;
	}

	/**
	 * Builds a new popup over the page root, listens to its commands and shows it; later loads
	 * apply their changes to this screen.
	 */
	public final void showPage(Page page) {
		this.currentPage = page;
		Container root = page.getRoot();
		this.screen = new Popup(root, 257,
				AppContext.getCanvas().getWidth());
		this.screen.setCommandListener(this);
		this.screen.setPageTitle(page.getTitle());
		this.display.show(this.screen);
	}

	/**
	 * Installs the loaded page as restoreCachedPage does. Returns false when the page is null or
	 * no screen is shown, and true otherwise, even after a caught exception. If adjustHistory is
	 * set and either init is true or the old page has raw bytes, a background thread stores
	 * history tagged with the focus path. It stores the new page as home when init is true, else
	 * the old page under its URL.
	 */
	public final boolean loadUrl(String baseUrl, String method, String data,
			boolean adjustHistory, boolean init) {
		PlayerScreen.destroy();
		try {
			this.currentUrl = baseUrl;
			saveCurrentItem();

			// Build the child-index path from the focused item up to the page root
			Widget last = this.display.getCurrent();
			StringBuffer sb = new StringBuffer();
			if ((last != null) && (last.getParent() != null)
					&& ((last.getParent() instanceof Container))) {
				// The first segment places the focused widget in its parent; each pass adds the
				// next ancestor's segment, stopping below the root. Example: item 2 inside
				// container 0 of the root gives 2-0.
				sb.append(((Container) last.getParent()).getPathSegment(last));
				while ((last.getParent() != null)
						&& (last.getParent() != this.currentPage.getRoot())) {
					last = last.getParent();
					if ((last != null) && (last.getParent() != null)
							&& ((last.getParent() instanceof Container))) {
						sb.append("-").append(
								((Container) last.getParent())
										.getPathSegment(last));
					}
				}
			}

			if ((this.currentPage != null)
					&& (this.currentPage.getPageItems() != null)) {
				this.currentPage.getPageItems().removeAllElements();
			}

			// Kept so its raw bytes can go to history after the new page is installed.
			Page oldPage = this.currentPage;
			Page page = this.pageLoader.loadPage(baseUrl, method, data);
			if (page == null) {
				return false;
			}
			this.currentPage = page;

			this.initial = false;

			if (this.screen == null)
				return false;

			boolean hasMenu = !((this.currentPage.getRoot().getLeftCommand() == null) && (this.currentPage
					.getRoot().getRightCommand() == null));

			if (this.currentPage.getRoot().getLeftCommand() != null) {
				this.screen.setLeftCommand(this.currentPage.getRoot()
						.getLeftCommand());
			} else {
				if (!hasMenu) {
					this.screen.setLeftCommand(new ActionCommand(
							"Trang chủ", "openHomePage", false, 1));
				}
			}
			if (this.currentPage.getRoot().getRightCommand() != null) {
				this.screen.setRightCommand(this.currentPage.getRoot()
						.getRightCommand());
			} else {
				if (!hasMenu) {
					this.screen.setRightCommand(new ActionCommand(
							"Quay lại", "goBack", false, 1));
				}
			}
			if (this.currentPage.getRoot().getLeftAction() != null) {
				this.screen.setLeftAction(this.currentPage.getRoot()
						.getLeftAction());
			}
			if (this.currentPage.getRoot().getRightAction() != null) {
				this.screen.setRightAction(this.currentPage.getRoot()
						.getRightAction());
			}

			this.screen.setTitle(this.currentPage.getRoot().getTitle());
			this.screen.setEnabled(this.currentPage.getRoot().isEnabled());
			this.screen.setPageTitle(this.currentPage.getTitle());

			this.display.resetLayout();
			this.screen.repaint();

			if ((init)
					|| ((oldPage != null) && (oldPage.getRawBytes() != null))) {
				if (adjustHistory) {
					String tag = sb.toString();
					StorePageThread saver = new StorePageThread(this, init, tag,
							oldPage);
					saver.start();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.screen = null;
		}
		return true;
	}

	/**
	 * Disconnects both socket clients, then reloads the last URL without storing history; does
	 * nothing before any URL was loaded.
	 */
	public final void retryLoad() {
		if (this.currentUrl != null) {
			try {
				getTaskQueue().disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				getBgTaskQueue().disconnect();
			} catch (Exception e) {
			}
			if (loadUrl(this.currentUrl, "GET", null, false, false)) {
				selectFirstItem();
				return;
			}
			restoreSavedItem();
		}
	}

	/**
	 * These status callbacks are forwarded unchanged to the page loader.
	 */
	public final void notifyPage(String url, String method, Hashtable headers,
			Page page) {
		this.pageLoader.notifyPage(url, method, headers, page);
	}

	public final void notifyError(String url, String method, Hashtable headers,
			Throwable t) {
		this.pageLoader.notifyError(url, method, headers, t);
	}

	public final void notifyStatus(String msg, byte code, int percent) {
		this.pageLoader.notifyStatus(msg, code, percent);
	}

	/**
	 * Focuses and expands the root's first child; does nothing for a missing page or root, or no
	 * children.
	 */
	private void selectFirstItem() {
		if ((this.currentPage == null) || (this.currentPage.getRoot() == null))
			return;
		Vector vItems = this.currentPage.getRoot().getChildren();
		if ((vItems != null) && (vItems.size() > 0)) {
			Widget item = (Widget) vItems.elementAt(0);
			this.display.setFocus(item);
			item.setExpanded(true);
		}
	}

	/**
	 * Keeps the earlier widget when nothing is focused.
	 */
	public final void saveCurrentItem() {
		if (this.display.getCurrent() != null)
			this.lastItem = this.display.getCurrent();
	}

	public final void restoreSavedItem() {
		if (this.lastItem != null) {
			this.display.setFocus(this.lastItem);
			this.lastItem.setExpanded(true);
		}
	}

	public final boolean isInitial() {
		return this.initial;
	}

	/**
	 * Created lazily; both getters synchronize on this MIDlet, so concurrent callers share one
	 * client each.
	 */
	public final synchronized SocketClient getTaskQueue() {
		if (this.taskQueue == null) {
			this.taskQueue = new SocketClient();
		}
		return this.taskQueue;
	}

	public final synchronized SocketClient getBgTaskQueue() {
		if (this.bgTaskQueue == null) {
			this.bgTaskQueue = new SocketClient(false);
		}
		return this.bgTaskQueue;
	}

	/**
	 * Always passes false whatever init is, so helper threads never trigger the startup cache
	 * reset.
	 */
	static void loadHomeFor(GoMobile mobile, boolean init) {
		mobile.loadHomePage(false);
	}

	/**
	 * These package accessors let the helper threads and the exit listener reach private state.
	 */
	static AppContext getDisplay(GoMobile mobile) {
		return mobile.display;
	}

	static Widget getLastItem(GoMobile mobile) {
		return mobile.lastItem;
	}

	static void selectFirstItemOf(GoMobile mobile) {
		mobile.selectFirstItem();
	}

	static Page getCurrentPage(GoMobile mobile) {
		return mobile.currentPage;
	}
}
