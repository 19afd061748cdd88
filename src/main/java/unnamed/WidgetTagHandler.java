package unnamed;

import java.util.Vector;

/**
 * Handles the tags that put single widgets into the page flow of the enclosing block: links
 * (a), images (img), line breaks (br) and form controls (input, select with option, textarea),
 * which join the form being read.
 */
public final class WidgetTagHandler extends HtmlBlock {

	/** The form control this tag made, or null. */
	private FormControl control;

	/** The combo box of an option. */
	private FormControl select;

	static boolean handles(String name) {
		return "a".equals(name) || "img".equals(name) || "br".equals(name) || "input".equals(name)
				|| "select".equals(name) || "option".equals(name) || "textarea".equals(name);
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
			// Widgets flow in the nearest block; a tag inside another widget's tag (an image in a
			// link, an option in a select) flows where that one does.
			this.painter = parent instanceof HtmlBlock && !(parent instanceof WidgetTagHandler)
					? (HtmlBlock) parent : parent.painter;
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
		} else {
			buildControl(page, tag, name, parent);
		}
	}

	/**
	 * Makes the form control of input, select, option or textarea: name is its tag, value its
	 * text (what is submitted), checked or selected its state. The value is kept as pending text
	 * so that a reset button restores it. A select is a combo box whose options join the form
	 * under the select's name with a labelled command (enabled for multiple choice), and show in
	 * its popup; hidden inputs and options take no place in the flow.
	 */
	private void buildControl(Page page, Tag tag, String name, HtmlElement parent) {
		FormController form = page.getForm();
		String value = tag.getAttribute(null, "value");
		String inputType = "input".equals(name) ? tag.getAttribute(null, "type") : null;
		byte type = 1;
		if ("radio".equalsIgnoreCase(inputType)) {
			type = 2;
		} else if ("checkbox".equalsIgnoreCase(inputType)) {
			type = 3;
		} else if ("option".equals(name)) {
			type = 4;
		} else if ("button".equalsIgnoreCase(inputType)) {
			type = 5;
		} else if ("submit".equalsIgnoreCase(inputType)) {
			type = 6;
		} else if ("reset".equalsIgnoreCase(inputType)) {
			type = 7;
		} else if ("select".equals(name)) {
			type = 8;
		} else if ("hidden".equalsIgnoreCase(inputType)) {
			type = 9;
		}
		this.control = new FormControl(type);
		this.writeTo(this.control);
		// A control takes at most the rest of the line; options the whole width.
		this.control.setMaxWidth(this.painter.getWidth2() - (type == 4 ? 0 : this.painter.getGap()));
		String fieldName = tag.getAttribute(null, "name");
		if (type == 4 && parent instanceof WidgetTagHandler) {
			this.select = ((WidgetTagHandler) parent).control;
			fieldName = this.select == null ? null : this.select.getTag();
		}
		this.control.setTag(fieldName);
		boolean checked = tag.getAttribute(null, "checked") != null
				|| tag.getAttribute(null, "selected") != null;
		this.control.setChecked(checked);
		if (type == 2 || type == 3) {
			value = value == null ? "on" : value;
			this.control.setPendingText(checked ? value : null);
		} else {
			this.control.setPendingText(value);
		}
		this.control.setText(value);
		if ("password".equalsIgnoreCase(inputType)) {
			this.control.setFlags(0x10000);
		}
		String size = tag.getAttribute(null, "size");
		if (size != null) {
			this.control.setGap(Integer.parseInt(size.trim()));
		}
		String rows = tag.getAttribute(null, "rows");
		if (rows != null) {
			this.control.setLineCount(Integer.parseInt(rows.trim()));
		}
		if (form != null) {
			if (type == 8) {
				MenuCommand choose = new MenuCommand(fieldName);
				choose.setEnabled(tag.getAttribute(null, "multiple") != null);
				form.setActiveCommand(choose);
			}
			form.addItem(this.control);
		}
		if (type != 4 && type != 9) {
			int[] size2 = this.control.getPreferredSize();
			this.control.setSize(size2[0], size2[1]);
			this.painter.addBlock(this, this.control);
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
	 * Text inside a link flows in the painter, carrying the link's command; text inside an
	 * option is its caption, inside a textarea its value.
	 */
	public final void attach(HtmlElement target, String text) {
		if (this.control != null && this.control.getType() == 4) {
			this.control.setCaption(text.trim());
		} else if (this.control != null) {
			this.control.setText(text);
			this.control.setPendingText(text);
		} else if (this.painter != null) {
			this.painter.attach(this, text);
		}
	}

	/**
	 * A closing select ends its options' command; a closing option shows its caption in the
	 * combo box when it is selected or the first.
	 */
	public final void arrange(Page page) {
		String name = this.getText();
		if ("select".equals(name) && page.getForm() != null) {
			page.getForm().setActiveCommand(null);
		} else if ("option".equals(name) && this.control != null) {
			if (this.control.getCaption() == null) {
				this.control.setCaption(this.control.getText());
			}
			if (this.control.getText() == null) {
				this.control.setText(this.control.getCaption());
			}
			if (this.select != null
					&& (this.select.getCaption() == null || this.control.isChecked())) {
				this.select.setCaption(this.control.getCaption());
			}
		}
	}
}
