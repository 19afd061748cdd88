package unnamed;

import java.util.Vector;

/**
 * Handles the tags that put single widgets into the page flow of the enclosing block: links
 * (a), images (img) and line breaks (br).
 */
public final class WidgetTagHandler extends HtmlBlock {

	static boolean handles(String name) {
		return "a".equals(name) || "img".equals(name) || "br".equals(name);
	}

	/**
	 * Takes the enclosing element's style and painter; a link sets the command that its text
	 * carries (onAction, or openUrl of href).
	 */
	public final void build(FormSubmitter submitter, Page page, Tag tag, Vector elements) {
		String name = tag.getName().toLowerCase();
		this.setText(name);
		HtmlElement parent = FormSubmitter.findElement(elements);
		if (parent != null) {
			this.copyFrom(parent);
			this.painter = parent instanceof HtmlBlock ? (HtmlBlock) parent : parent.painter;
		}
		this.parseAttributes(tag);
		if (this.painter == null) {
			return;
		}
		if ("a".equals(name)) {
			String action = tag.getAttribute(null, "onAction");
			String href = tag.getAttribute(null, "href");
			if (action == null && href != null) {
				action = "openUrl(" + href + ")";
			}
			try {
				this.command = ContainerLayout.createCommand("", action, page);
				this.commandListener = submitter.commandListener;
			} catch (Exception e) {
				Log.logWarning("Bad link action " + action, e);
			}
		} else if ("br".equals(name)) {
			this.painter.advance(this.painter.container.getFontHeight(), true);
		} else if ("img".equals(name)) {
			String src = tag.getAttribute(null, "src");
			String alt = tag.getAttribute(null, "alt");
			ImageElement image = new ImageElement(src == null ? null
					: FormSubmitter.loadImage(src, new RequestOptions(false)),
					parseSize(tag.getAttribute(null, "width")),
					parseSize(tag.getAttribute(null, "height")), this.container,
					alt == null ? "" : alt);
			this.writeTo(image);
			this.painter.addBlock(this, image);
		}
	}

	private static int parseSize(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Text inside a link flows in the painter, carrying the link's command.
	 */
	public final void attach(HtmlElement target, String text) {
		if (this.painter != null) {
			this.painter.attach(this, text);
		}
	}

	public final void arrange(Page page) {
	}
}
