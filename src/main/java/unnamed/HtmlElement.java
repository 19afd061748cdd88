package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * HTML element helper class. Handles some CSS styles, including text color,
 * background color and text alignment.
 */
public abstract class HtmlElement {

	protected FontWrapper font;

	protected int foregroundColor = AppContext.getTheme().getColor(
			"foreground.color");

	/**
	 * Kept until a bgcolor name or a style sets another; writeTo passes it to the widget either
	 * way.
	 */
	protected int backgroundColor = 0xff000000;

	protected int alignFlags;

	protected Command command;

	protected ScreenCommandListener commandListener;


	/**
	 * @uml.property name="elementId"
	 */
	protected String elementId;

	/**
	 * @uml.property name="language"
	 */
	private String language;

	protected int gap;

	private int extraSize;

	private int lastAdvance = 0;

	protected HtmlBlock painter;

	/**
	 * @uml.property name="text"
	 */
	private String text = "";

	/**
	 * @uml.property name="newline"
	 */
	private int newline = 0;

	/**
	 * @uml.property name="padding"
	 */
	private int padding;

	/**
	 * @uml.property name="layoutData"
	 */
	private String layoutData;

	/**
	 * @uml.property name="text"
	 */
	public String getText() {
		return text;
	}

	/**
	 * @uml.property name="text"
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Parses standard HTML attributes like 'id', 'lang', 'style' and so on.
	 */
	protected final void parseAttributes(Tag attr) {
		// id
		String id;
		if (null != ((id = attr.getAttribute(null, "id")))) {
			this.elementId = id;
		}

		// class
		attr.getAttribute(null, "class");
		// title
		attr.getAttribute(null, "title");

		// style
		String style;
		// The class and title values above are read and discarded; only id, style, lang, padding
		// and layoutData are kept.
		if (null != ((style = attr.getAttribute(null, "style")))) {
			Styles.apply(this, style);
		}

		// lang
		String lang;
		if (null != ((lang = attr.getAttribute(null, "lang")))) {
			this.language = lang;
		}

		// padding
		String pad;
		if (null != ((pad = attr.getAttribute(null, "padding")))) {
			if (pad.trim().length() > 0) {
				// A length in pixels, with or without px, or a share of the screen's width
				try {
					int intPad = Util.parseLength(AppContext.getCanvas().getWidth(), pad);
					padding = intPad;
				} catch (NumberFormatException e) {
					// a padding that is no length keeps the one it had
				}
			}
		}

		// layout data
		String lay;
		if (null != ((lay = attr.getAttribute(null, "layoutData")))) {
			if (lay.trim().length() > 0) {
				// A blank layoutData keeps the previous value. writeTo sets it as the widget's
				// label, null included.
				layoutData = lay;
			}
		}

	}

	/**
	 * Advances x position for 'width' width. If 'force' is false, ignores calls
	 * while the gap is 0.
	 *
	 * @param width number of pixels to advance
	 * @param force force advance even if the gap is 0
	 */
	public final void advance(int width, boolean force) {
		// Every accepted advance zeroes the gap, so without force only the first advance after a
		// gap counts. E.g. with gap 3, advance(10, false) adds 10, and a second advance(10, false)
		// adds nothing until the gap changes.
		if (force || this.gap != 0) {
			this.gap = 0;
			this.extraSize += width;
			this.lastAdvance = width;
		}
	}

	/**
	 * Add extra size on top of widget's regular size
	 */
	public final void addExtraSize(int size) {
		this.extraSize += size;
	}

	protected final void parseAlignment(Tag attr) {
		String align;
		if (null != ((align = attr.getAttribute(null, "align")))) {
			// Flags are ORed in, so align and valign add to flags already set and never clear
			// them.
			alignFlags |= Styles.parseAlign(align);
		}

		String valign;
		if (null != ((valign = attr.getAttribute(null, "valign")))) {
			alignFlags |= Styles.parseValign(valign);
		}
	}

	protected final void parseColors(Tag attrs) {
		// bgcolor
		String bgcolor;
		if (null != (bgcolor = attrs.getAttribute(null, "bgcolor"))) {
			// Only values found in Styles.colors are used, after lowercasing. Any other value
			// leaves the current colour.
			bgcolor = bgcolor.toLowerCase();
			Integer bg;
			if (null != ((bg = (Integer) Styles.colors.get(bgcolor)))) {
				this.backgroundColor = bg.intValue();
			}
		}

		// fgcolor
		String textColor;
		// The foreground colour comes from the 'text' attribute.
		if (null != (textColor = attrs.getAttribute(null, "text"))) {
			textColor = textColor.toLowerCase();
			Integer ti;
			if (null != ((ti = (Integer) Styles.colors.get(textColor)))) {
				this.foregroundColor = ti.intValue();
			}
		}
	}

	/**
	 * Copies relevant font properties to 'widget'.
	 */
	public final void writeTo(Widget widget) {
		widget.setFont(this.font);
		widget.setForegroundColor(this.foregroundColor);
		widget.setBackgroundColor(this.backgroundColor);
		// Alignment flags are added to the widget's own flags rather than replacing them.
		widget.setLayoutFlags(widget.getLayoutFlags() | this.alignFlags);
		// A forced newline is passed on as the highlighted state.
		if (newline > 0) {
			widget.setHighlighted(true);
		}
		if (command != null) {
			widget.setDefaultCommand(command);
			widget.setCommandListener(commandListener);
		}
		widget.setLabel(layoutData);
	}

	/**
	 * Copies relevant font properties from 'element'.
	 */
	public final void copyFrom(HtmlElement element) {
		// Background colour, id, padding, gap, sizes, text and layoutData are not copied, so the
		// element keeps its own.
		this.font = element.font;
		this.foregroundColor = element.foregroundColor;
		this.alignFlags = element.alignFlags;
		this.language = element.language;
		this.command = element.command;
		this.commandListener = element.commandListener;
	}

	/**
	 * Lấy gap trước element nào đó
	 *
	 * @uml.property name="gap"
	 */
	public final int getGap() {
		return this.gap;
	}

	public abstract void build(FormSubmitter browser, Page page,
							   Tag attr, Vector elements);

	public abstract void arrange(Page page);

	public abstract void attach(HtmlElement parent, String text);

	/**
	 * @uml.property name="extraSize"
	 */
	public final int getExtraSize() {
		return this.extraSize;
	}

	/**
	 * @uml.property name="extraSize"
	 */
	public final void setExtraSize(int extraSize) {
		this.extraSize = extraSize;
	}

	/**
	 * @uml.property name="lastAdvance"
	 */
	public final int getLastAdvance() {
		return this.lastAdvance;
	}

	/**
	 * @uml.property name="lastAdvance"
	 */
	public final void setLastAdvance(int lastAdvance) {
		this.lastAdvance = lastAdvance;
	}

	/**
	 * @uml.property name="foregroundColor"
	 */
	public final void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	/**
	 * @uml.property name="backgroundColor"
	 */
	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @uml.property name="newline"
	 */
	public final void forceNewline(int newline) {
		// The argument is ignored. Any call sets newline to 1, which writeTo checks.
		this.newline = 1;
	}

	/**
	 * @uml.property name="font"
	 */
	public final FontWrapper getFont() {
		return font;
	}

	/**
	 * @uml.property name="font"
	 */
	public final void setFont(FontWrapper font) {
		this.font = font;
	}

	/**
	 * @uml.property name="padding"
	 */
	public final int getPadding() {
		return padding;
	}

}
