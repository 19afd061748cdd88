package unnamed;

import java.util.Hashtable;

/**
 * The CSS subset of the markup: colour names, alignment words and the style attribute.
 */
public final class Styles {

	/** Colour name (lower case) to an Integer RGB value. */
	public static final Hashtable colors = new Hashtable();

	static {
		String[] names = { "black", "white", "red", "green", "blue", "yellow", "gray", "grey",
				"silver", "maroon", "navy", "olive", "purple", "teal", "lime", "aqua",
				"fuchsia", "orange" };
		// Values pair with names by index, so both arrays must keep the same length and order;
		// gray and grey share one value.
		int[] values = { 0x000000, 0xffffff, 0xff0000, 0x008000, 0x0000ff, 0xffff00, 0x808080,
				0x808080, 0xc0c0c0, 0x800000, 0x000080, 0x808000, 0x800080, 0x008080, 0x00ff00,
				0x00ffff, 0xff00ff, 0xffa500 };
		for (int i = 0; i < names.length; i++) {
			colors.put(names[i], new Integer(values[i]));
		}
	}

	private Styles() {
	}

	/**
	 * A colour by name, or by "#rrggbb"; null when unknown.
	 */
	public static Integer parseColor(String value) {
		// Matched after trimming and lower-casing, so " Red" is found; value must not be null.
		value = value.trim().toLowerCase();
		Integer color = (Integer) colors.get(value);
		// Only the six-digit form is read; "#fff" or "rgb(...)" gives null.
		if (color == null && value.length() == 7 && value.charAt(0) == '#') {
			try {
				// Bad hex digits leave the result null.
				color = new Integer(Integer.parseInt(value.substring(1), 16));
			} catch (NumberFormatException e) {
			}
		}
		return color;
	}

	/** left 0x4, center 0x1, right 0x2; anything else 0. */
	public static int parseAlign(String align) {
		align = align.trim().toLowerCase();
		if ("left".equals(align)) {
			return 0x4;
		} else if ("center".equals(align) || "middle".equals(align)) {
			return 0x1;
		} else if ("right".equals(align)) {
			return 0x2;
		}
		return 0;
	}

	/** top 0x8, middle 0x20, bottom 0x10; anything else 0. */
	public static int parseValign(String valign) {
		valign = valign.trim().toLowerCase();
		if ("top".equals(valign)) {
			return 0x8;
		} else if ("middle".equals(valign) || "center".equals(valign)) {
			return 0x20;
		} else if ("bottom".equals(valign)) {
			return 0x10;
		}
		return 0;
	}

	/**
	 * Applies "name: value" pairs separated by ';': color, background-color, text-align and
	 * vertical-align. Unknown names and values are ignored.
	 */
	public static void apply(HtmlElement element, String style) {
		Tokenizer pairs = new Tokenizer(style, ";", false);
		while (pairs.hasMoreTokens()) {
			String pair = pairs.nextToken();
			int colon = pair.indexOf(':');
			// A piece without a colon, such as the empty one after a trailing ';', is skipped.
			if (colon < 0) {
				continue;
			}
			String name = pair.substring(0, colon).trim().toLowerCase();
			String value = pair.substring(colon + 1).trim();
			// An unknown colour leaves the element's colour unchanged.
			if ("color".equals(name) || "background-color".equals(name)) {
				Integer color = parseColor(value);
				if (color != null && "color".equals(name)) {
					element.setForegroundColor(color.intValue());
				} else if (color != null) {
					element.setBackgroundColor(color.intValue());
				}
			} else if ("text-align".equals(name)) {
				// Bits are ORed in and never cleared: "text-align: left; text-align: right" gives
				// 0x4 | 0x2 = 0x6.
				element.alignFlags |= parseAlign(value);
			} else if ("vertical-align".equals(name)) {
				element.alignFlags |= parseValign(value);
			}
		}
	}
}
