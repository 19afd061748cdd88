package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.tms.gomobile.browser.GoMobile;

/**
 * Loads pages through the MIDlet's task queue and parses their markup with Tag: each start tag
 * goes to a handler element built for it, each text to the element it stands in, each end tag
 * arranges its element. It reports status to its StatusListener, loads images (kept in the
 * IMAGE_CACHE record store), opens image popups and sends SMS forms.
 */
public final class FormSubmitter implements ScreenCommandListener, ProgressListener {

	StatusListener listener;

	ScreenCommandListener commandListener;

	private HtmlBlock currentBlock;

	private Page page;

	/** The OK command of the message boxes this loader answers itself. */
	private final Command okCommand = new Command("OK", Command.OK, 1);

	/** The command the success box of an SMS form runs. */
	private Command backCommand;

	private Popup imagePopup;

	public final void setStatusListener(StatusListener listener) {
		this.listener = listener;
	}

	public final void setScreenListener(ScreenCommandListener listener) {
		this.commandListener = listener;
	}

	/**
	 * Fetches and parses a page; on failure the listener is told and null is returned.
	 */
	public final Page loadPage(String url, String method, String data) {
		try {
			// The text is shown at 0 percent until the task queue reports progress through update.
			notifyStatus("Đang tải...", (byte) 16, 0);
			byte[] bytes = GoMobile.getInstance().getTaskQueue().request(url, method, data, this,
					new RequestOptions(false));
			// No bytes means null is returned with no error box.
			if (bytes == null) {
				return null;
			}
			Page page = new Page();
			page.setUrl(url);
			page.setBaseUrl(url);
			// The raw bytes are kept so the page's HTML can be cached later.
			page.setRawBytes(bytes);
			page = parsePage(page, new ByteArrayInputStream(bytes), "UTF-8");
			notifyStatus(url, (byte) 112, 100);
			// A meta refresh is followed by AsyncLoadThread, which starts from this page.
			if (page != null && page.getRefreshUrl() != null
					&& !(Thread.currentThread() instanceof AsyncLoadThread)) {
				navigate(url, method, null, null);
			}
			return page;
		} catch (Throwable t) {
			this.listener.notifyError(url, method, null, t);
			return null;
		}
	}

	/**
	 * Loads a page for AsyncLoadThread and shows it as the current page; the page just loaded
	 * is not loaded again.
	 */
	final Page fetchPage(String url, String method, Hashtable headers, byte[] body) throws Exception {
		// A URL equal to the page already read returns that page without a new request.
		if (this.page != null && url.equals(this.page.getUrl())) {
			return this.page;
		}
		// The body is passed on as a UTF-8 string.
		String data = body == null ? null : new String(body, "UTF-8");
		if (!GoMobile.getInstance().loadUrl(url, method, data, false, false)) {
			throw new Exception("Không tải được " + url);
		}
		// parsePage sets this.page during the load that loadUrl starts.
		return this.page;
	}

	/**
	 * Loads the URL in the background, then follows the page's meta refresh.
	 */
	public final void navigate(String url, String method, Hashtable headers, byte[] body) {
		new AsyncLoadThread(this, url, method, headers, body).start();
	}

	/**
	 * Reads the markup into the page; null when it has no body.
	 */
	public final Page parsePage(Page page, InputStream in, String encoding) throws Exception {
		Tag tag = new Tag(in, encoding);
		Vector stack = new Vector();
		// Set before reading, so fetchPage sees the page while it is being built.
		this.page = page;
		int type;
		while ((type = tag.nextType()) != Tag.END_DOCUMENT) {
			if (type == Tag.START_TAG) {
				// Names are lower-cased, so the handler lookup ignores case.
				HtmlElement element = createHandler(tag.getName().toLowerCase());
				element.build(this, page, tag, stack);
				// Elements that read up to their own end tag (title) are done at once.
				if (tag.getType() == Tag.END_TAG) {
					element.arrange(page);
				} else {
					stack.addElement(element);
				}
			} else if (type == Tag.END_TAG && stack.size() > 0) {
				HtmlElement element = (HtmlElement) stack.lastElement();
				stack.removeElementAt(stack.size() - 1);
				element.arrange(page);
			} else if (type == Tag.TEXT && stack.size() > 0) {
				HtmlElement element = (HtmlElement) stack.lastElement();
				// Non-blank text is always attached. Blank text is attached only where it
				// separates words.
				if (!tag.isWhitespace() || separatesWords(element)) {
					element.attach(element, tag.getText());
				}
			}
		}
		return page.getRoot() == null ? null : page;
	}

	/**
	 * White space between tags counts only as the space between words of running text: when
	 * the line of the block it flows in ends with text, and the block has no layout of cells.
	 */
	private static boolean separatesWords(HtmlElement element) {
		HtmlBlock block = element instanceof WidgetTagHandler ? element.painter
				: element instanceof HtmlBlock ? (HtmlBlock) element : null;
		if (block == null || block.getGap() == 0 || block.laysOutCells()) {
			return false;
		}
		Container flow = block.getContainer();
		// True only when the last child is text. After any other widget, the space is dropped.
		return flow.childCount() > 0 && flow.getChild(flow.childCount() - 1) instanceof TextElement;
	}

	/**
	 * The handler element of a tag name.
	 */
	private static HtmlElement createHandler(String name) {
		if ("player".equals(name) || "playeritem".equals(name)) {
			return new MediaTagHandler();
		} else if ("leftsoftkey".equals(name) || "rightsoftkey".equals(name)
				|| "prevsoftkey".equals(name) || "nextsoftkey".equals(name)
				|| "softkeyitem".equals(name) || "centralnavtext".equals(name)) {
			return new SoftKeyTagHandler();
		} else if ("sysconfig".equals(name)) {
			return new SysConfigTag();
		} else if (WidgetTagHandler.handles(name)) {
			return new WidgetTagHandler();
		}
		// Any tag not named above is read as an HtmlBlock.
		return new HtmlBlock();
	}

	/**
	 * The element that encloses the one being read: the top of the stack, or null.
	 */
	public static HtmlElement findElement(Vector stack) {
		return stack.size() == 0 ? null : (HtmlElement) stack.lastElement();
	}

	public final void setCurrentBlock(HtmlBlock block) {
		this.currentBlock = block;
	}

	/**
	 * The body block of the page being read.
	 */
	public final HtmlBlock getRoot() {
		return this.currentBlock;
	}

	public final int getAvailableWidth() {
		return AppContext.getCanvas().getWidth();
	}

	public final void update(String msg, byte code, int percent) {
		notifyStatus(msg, code, percent);
	}

	/**
	 * Shows the status in the title bar; code 112 (done) clears it.
	 */
	public final void notifyStatus(String msg, byte code, int percent) {
		AppContext canvas = AppContext.getCanvas();
		// Code 112 clears the status whatever the message says.
		if (code == 112) {
			canvas.setStatus(null, 100);
		} else if (msg != null && msg.length() > 0) {
			canvas.setStatus(msg, percent);
		} else {
			// An empty or null message keeps the current text and changes only the percent.
			canvas.setStatus(canvas.getStatus(), percent);
		}
	}

	/**
	 * A page arrived in the background: the status is cleared and, when nothing has the focus,
	 * its first item gets it.
	 */
	public final void notifyPage(String url, String method, Hashtable headers, Page page) {
		notifyStatus(url, (byte) 112, 100);
		AppContext canvas = AppContext.getCanvas();
		// The first item gets the focus only when nothing has it, so a background load does not
		// take the focus away.
		if (page != null && canvas.getCurrent() == null && page.getRoot().childCount() > 0) {
			canvas.setFocus(page.getRoot().getChild(0));
			page.getRoot().getChild(0).setExpanded(true);
		}
	}

	/**
	 * Tells the user that the page could not be loaded; "Thử lại" retries the last URL.
	 */
	public final void notifyError(String url, String method, Hashtable headers, Throwable t) {
		// The status is cleared at 0 percent, so no progress line stays under the box.
		AppContext.getCanvas().setStatus(null, 0);
		MessageBox box = new MessageBox("Không tải được trang " + url + ". " + t.getMessage());
		box.setLeftCommand(new ActionCommand("Thử lại", "retry", false, 1));
		box.setRightCommand(this.okCommand);
		box.setCommandListener(this);
		box.show();
	}

	/**
	 * Closes the message box or image popup the command came from, which gives the focus back;
	 * "retry" loads the last URL again.
	 */
	public final void onCommand(Command c, Widget w) {
		// The image load is cancelled before its popup closes.
		if (this.imagePopup != null && w == this.imagePopup) {
			ImageLoadingForm form = (ImageLoadingForm) this.imagePopup;
			form.cancelLoad();
			this.imagePopup = null;
		}
		AppContext.getCanvas().setMenuState(2);
		if (c instanceof ActionCommand && "retry".equals(((ActionCommand) c).getAction())) {
			// The retry runs on its own thread, so the key handler does not wait for the load.
			new Thread() {
				public void run() {
					GoMobile.getInstance().retryLoad();
				}
			}.start();
		}
	}

	public final void commandAction(Command c, Displayable d) {
	}

	/**
	 * Opens the image in a popup in the middle of the screen; its soft key closes it.
	 */
	public final void openPopupImage(String source, String label, int width, int height) {
		ImageLoadingForm form = new ImageLoadingForm(source, width, height);
		AppContext canvas = AppContext.getCanvas();
		form.setTitle(label);
		form.setRightCommand(new Command("Đóng", Command.BACK, 1));
		form.setCommandListener(this);
		// Centred on the canvas. For example, a 240-wide canvas and a 200-wide form give x 20.
		form.setLocationX((canvas.getWidth() - form.getSize()[0]) / 2);
		form.setLocationY((canvas.getHeight() - form.getSize()[1]) / 2);
		this.imagePopup = form;
		canvas.showPopup(form, 2);
	}

	/**
	 * The image at the URL: from IMAGE_CACHE when stored there, else fetched through the
	 * background queue and stored. Null when it cannot be had.
	 */
	public static Image loadImage(String url, RequestOptions options) {
		Image image = ImageCacheEntry.loadImage(url);
		if (image != null) {
			return image;
		}
		try {
			byte[] data = GoMobile.getInstance().getBgTaskQueue().request(url, "GET", null, null,
					options);
			if (data == null) {
				return null;
			}
			// The image is decoded before it is stored, so bytes that throw here never reach the
			// cache.
			image = Image.createImage(data, 0, data.length);
			storeImage(url, data);
			return image;
		} catch (Throwable t) {
			Log.logWarning("Image not loaded: " + url, t);
			return null;
		}
	}

	/**
	 * Adds a record in the layout ImageCacheEntry.loadImage reads: key, time, length, bytes.
	 */
	private static void storeImage(String url, byte[] data) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(url);
			out.writeLong(System.currentTimeMillis());
			out.writeInt(data.length);
			out.write(data);
			out.close();
			byte[] record = bytes.toByteArray();
			// The store is created if it is missing. Each call adds a record, and an earlier
			// record for the same URL stays.
			rs = RecordStore.openRecordStore("IMAGE_CACHE", true);
			rs.addRecord(record, 0, record.length);
		} catch (Exception e) {
			Log.logWarning("Image not cached: " + url, e);
		} finally {
			// The store is closed whether or not the write worked, and a failed close is ignored.
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}

	public final void sendSms(Vector params) {
		new SmsSendThread(this, params).start();
	}

	static Command getOkCommand(FormSubmitter submitter) {
		return submitter.okCommand;
	}

	static Command getBackCommand(FormSubmitter submitter) {
		return submitter.backCommand;
	}

	static void setBackCommand(FormSubmitter submitter, Command command) {
		submitter.backCommand = command;
	}
}
