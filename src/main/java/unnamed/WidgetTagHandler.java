package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

/**
 * Handles the tags that put single widgets into the page flow of the enclosing block: links
 * (a), images (img), line breaks (br), form controls (input, select with option, textarea),
 * which join the form being read, and the row widgets (textrow, rowelement, gridrow,
 * dockbutton), whose attributes are named after their setters and whose onAction is their
 * command.
 */
public final class WidgetTagHandler extends HtmlBlock {

	/** The form control this tag made, or null. */
	private FormControl control;

	/** The combo box of an option. */
	private FormControl select;

	static boolean handles(String name) {
		return "a".equals(name) || "img".equals(name) || "br".equals(name) || "input".equals(name)
				|| "select".equals(name) || "option".equals(name) || "textarea".equals(name)
				|| "textrow".equals(name) || "rowelement".equals(name) || "gridrow".equals(name)
				|| "dockbutton".equals(name);
	}

	/**
	 * Takes the enclosing element's style and painter; a link sets the command that its text
	 * carries (onAction, or openUrl of href).
	 */
	public final void build(FormSubmitter submitter, Page page, Tag tag, Vector elements) {
		String name = tag.getName().toLowerCase();
		// The lowercased tag name is kept as this element's text; arrange tells select from option
		// by it.
		this.setText(name);
		HtmlElement parent = FormSubmitter.findElement(elements);
		if (parent != null) {
			this.copyFrom(parent);
			// Widgets flow in the nearest block; a tag inside another widget's tag (an image in a
			// link, an option in a select) flows where that one does.
			this.painter = parent instanceof HtmlBlock && !(parent instanceof WidgetTagHandler)
					? (HtmlBlock) parent : parent.painter;
		}
		// Parsed after copyFrom, so the tag's own attributes are applied over the inherited ones.
		this.parseAttributes(tag);
		// Without a painter nothing is built and no control is made, so attach later drops this
		// tag's text.
		if (this.painter == null) {
			return;
		}
		if ("a".equals(name)) {
			String action = tag.getAttribute(null, "onAction");
			String href = tag.getAttribute(null, "href");
			// onAction wins over href, and href "m/nav" becomes "openUrl(m/nav)". With neither,
			// null goes to createCommand.
			if (action == null && href != null) {
				action = "openUrl(" + href + ")";
			}
			// A bad action is only logged. The link's text still flows, but no listener is set
			// here.
			try {
				this.command = ContainerLayout.createCommand("", action, page);
				this.commandListener = submitter.commandListener;
			} catch (Exception e) {
				Log.logWarning("Bad link action " + action, e);
			}
		} else if ("br".equals(name)) {
			// A line break moves the flow down one line of the current font.
			this.painter.advance(this.painter.font.getFontHeight(), true);
		} else if ("img".equals(name)) {
			String src = tag.getAttribute(null, "src");
			String alt = tag.getAttribute(null, "alt");
			// A missing src gives an element with no image. A missing or non-numeric width or
			// height becomes 0, and a missing alt becomes the empty string.
			ImageElement image = new ImageElement(src == null ? null
					: FormSubmitter.loadImage(src, new RequestOptions(false)),
					parseSize(tag.getAttribute(null, "width")),
					parseSize(tag.getAttribute(null, "height")), this.font,
					alt == null ? "" : alt);
			this.writeTo(image);
			this.painter.addBlock(this, image);
		} else if ("textrow".equals(name) || "rowelement".equals(name) || "gridrow".equals(name)
				|| "dockbutton".equals(name)) {
			buildRow(submitter, page, tag, name);
		} else {
			buildControl(page, tag, name, parent);
		}
	}

	/**
	 * Makes a row widget from its attributes, gives it the block's width (a dock button its own),
	 * its onAction command and a place in the flow.
	 */
	private void buildRow(FormSubmitter submitter, Page page, Tag tag, String name) {
		Widget row;
		if ("textrow".equals(name)) {
			TextRow text = new TextRow();
			text.setText(tag.getAttribute(null, "text"));
			text.setSubtitle(tag.getAttribute(null, "subtitle"));
			text.setNote(tag.getAttribute(null, "note"));
			text.setFooter(tag.getAttribute(null, "footer"));
			text.setExtra(tag.getAttribute(null, "extra"));
			text.setHint(tag.getAttribute(null, "hint"));
			text.setLeftImage(tag.getAttribute(null, "leftimage"));
			text.setRightImage(tag.getAttribute(null, "rightimage"));
			row = text;
		} else if ("rowelement".equals(name)) {
			RowElement element = new RowElement();
			element.setText(tag.getAttribute(null, "text"));
			element.setDescription(tag.getAttribute(null, "description"));
			element.setHint(tag.getAttribute(null, "hint"));
			element.setComment(tag.getAttribute(null, "comment"));
			element.setFooter(tag.getAttribute(null, "footer"));
			element.setCaption(tag.getAttribute(null, "caption"));
			// Only "true", in any case, turns wrapping on; absent or other values leave it off.
			element.setWrapping("true".equalsIgnoreCase(tag.getAttribute(null, "wrapping")));
			String icon = tag.getAttribute(null, "icon");
			if (icon != null) {
				element.setIcon(FormSubmitter.loadImage(icon, new RequestOptions(false)));
			}
			String iconWidth = tag.getAttribute(null, "iconwidth");
			String iconHeight = tag.getAttribute(null, "iconheight");
			// The icon size is set only when both are given. A non-numeric one throws
			// NumberFormatException out of build.
			if (iconWidth != null && iconHeight != null) {
				element.setIconWidth(Integer.parseInt(iconWidth.trim()));
				element.setIconHeight(Integer.parseInt(iconHeight.trim()));
			}
			row = element;
		} else if ("gridrow".equals(name)) {
			GridRow grid = new GridRow();
			grid.setHeader("true".equalsIgnoreCase(tag.getAttribute(null, "header")));
			// All six columns are always set; absent attributes pass null text and width spec.
			for (int i = 1; i <= 6; i++) {
				setColumn(grid, i, tag);
			}
			row = grid;
		} else {
			DockButton button = new DockButton(submitter);
			button.setText(tag.getAttribute(null, "text"));
			button.setOverlay(tag.getAttribute(null, "overlay"));
			String icon = tag.getAttribute(null, "icon");
			if (icon != null) {
				button.setIcon(FormSubmitter.loadImage(icon, new RequestOptions(false)));
			}
			row = button;
		}
		String action = tag.getAttribute(null, "onAction");
		// If createCommand throws, neither command nor listener is set, and the row still goes
		// into the flow.
		try {
			row.setDefaultCommand(ContainerLayout.createCommand("", action, page));
			row.setCommandListener(submitter.commandListener);
		} catch (Exception e) {
			Log.logWarning("Bad row action " + action, e);
		}
		// A dock button keeps its own width; the other rows fill the block.
		if (!(row instanceof DockButton)) {
			row.setWidth(this.painter.getWidth());
		}
		// Layout runs after the width is set, so the preferred size read next fits that width.
		row.layout();
		int[] size = row.getPreferredSize();
		row.setSize(size[0], size[1]);
		this.painter.addBlock(this, row);
	}

	/**
	 * Column i of a grid row: columnNtext, columnNwidthspec, columnNcolor and columnNalign.
	 */
	private static void setColumn(GridRow row, int i, Tag tag) {
		String text = tag.getAttribute(null, "column" + i + "text");
		String width = tag.getAttribute(null, "column" + i + "widthspec");
		String colorName = tag.getAttribute(null, "column" + i + "color");
		// Colour and alignment override only when given. An alignment that parses to 0 counts as
		// absent.
		Integer color = colorName == null ? null : Styles.parseColor(colorName);
		String alignName = tag.getAttribute(null, "column" + i + "align");
		int align = alignName == null ? 0 : Styles.parseAlign(alignName);
		switch (i) {
		case 1:
			row.setColumn1Text(text);
			row.setColumn1WidthSpec(width);
			if (color != null) {
				row.setColumn1Color(color.intValue());
			}
			if (align != 0) {
				row.setColumn1Align(align);
			}
			break;
		case 2:
			row.setColumn2Text(text);
			row.setColumn2WidthSpec(width);
			if (color != null) {
				row.setColumn2Color(color.intValue());
			}
			if (align != 0) {
				row.setColumn2Align(align);
			}
			break;
		case 3:
			row.setColumn3Text(text);
			row.setColumn3WidthSpec(width);
			if (color != null) {
				row.setColumn3Color(color.intValue());
			}
			if (align != 0) {
				row.setColumn3Align(align);
			}
			break;
		case 4:
			row.setColumn4Text(text);
			row.setColumn4WidthSpec(width);
			if (color != null) {
				row.setColumn4Color(color.intValue());
			}
			if (align != 0) {
				row.setColumn4Align(align);
			}
			break;
		case 5:
			row.setColumn5Text(text);
			row.setColumn5WidthSpec(width);
			if (color != null) {
				row.setColumn5Color(color.intValue());
			}
			if (align != 0) {
				row.setColumn5Align(align);
			}
			break;
		// Any index other than 1 to 5 lands on column 6.
		default:
			row.setColumn6Text(text);
			row.setColumn6WidthSpec(width);
			if (color != null) {
				row.setColumn6Color(color.intValue());
			}
			if (align != 0) {
				row.setColumn6Align(align);
			}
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
		// Type codes: 1 text (also textarea, password and unknown input types), 2 radio, 3
		// checkbox, 4 option, 5 button, 6 submit, 7 reset, 8 select, 9 hidden.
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
		this.control.setMaxWidth(this.painter.getWidth() - (type == 4 ? 0 : this.painter.getGap()));
		String fieldName = tag.getAttribute(null, "name");
		// An option inside a select takes the select's name, so its value goes under that field.
		// If the select made no control, the name is null.
		if (type == 4 && parent instanceof WidgetTagHandler) {
			this.select = ((WidgetTagHandler) parent).control;
			fieldName = this.select == null ? null : this.select.getTag();
		}
		this.control.setTag(fieldName);
		// Presence is what counts, so checked="false" still checks.
		boolean checked = tag.getAttribute(null, "checked") != null
				|| tag.getAttribute(null, "selected") != null;
		this.control.setChecked(checked);
		if (type == 2 || type == 3) {
			// A box without a value submits "on". Its pending text is the value only when checked,
			// so a reset leaves an initially unchecked box without a value.
			value = value == null ? "on" : value;
			this.control.setPendingText(checked ? value : null);
		} else {
			this.control.setPendingText(value);
		}
		this.control.setText(value);
		if ("password".equalsIgnoreCase(inputType)) {
			this.control.setFlags(TextField.PASSWORD);
		}
		String size = tag.getAttribute(null, "size");
		if (size != null) {
			// A non-numeric size or rows throws NumberFormatException out of build.
			this.control.setColumns(Integer.parseInt(size.trim()));
		}
		String rows = tag.getAttribute(null, "rows");
		if (rows != null) {
			this.control.setLineCount(Integer.parseInt(rows.trim()));
		}
		if (form != null) {
			if (type == 8) {
				// This command is made active before the select itself is added. arrange clears it
				// when the select closes, so only the options in between get it.
				MenuCommand choose = new MenuCommand(fieldName);
				choose.setEnabled(tag.getAttribute(null, "multiple") != null);
				form.setActiveCommand(choose);
			}
			// Without a form the control is still built and placed, but joins no form.
			form.addItem(this.control);
		}
		// Options and hidden inputs still join the form but take no place in the flow.
		if (type != 4 && type != 9) {
			int[] size2 = this.control.getPreferredSize();
			this.control.setSize(size2[0], size2[1]);
			this.painter.addBlock(this, this.control);
		}
	}

	private static int parseSize(String value) {
		try {
			// An absent or non-numeric size becomes 0.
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
		// An option's caption is trimmed. Other controls take the text as is, as both value and
		// reset value.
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
			// An option without text shows its value, and one without a value submits its caption.
			if (this.control.getCaption() == null) {
				this.control.setCaption(this.control.getText());
			}
			if (this.control.getText() == null) {
				this.control.setText(this.control.getCaption());
			}
			// The select shows the first option's caption until a selected option replaces it.
			// With several selected, the last one wins.
			if (this.select != null
					&& (this.select.getCaption() == null || this.control.isChecked())) {
				this.select.setCaption(this.control.getCaption());
			}
		}
	}
}
