package unnamed;

import java.util.Vector;

/**
 * Text helpers: line wrapping by font metrics, space collapsing, URL encoding and replacing.
 */
public final class TextWrapper {

	private TextWrapper() {
	}

	/**
	 * Wraps the text into lines: the first line fits firstWidth pixels, every other line width
	 * pixels. Lines break at spaces where possible and inside a word only when one word is wider
	 * than a whole line; a newline always breaks. Null text gives no lines.
	 */
	public static Vector wrap(String text, FontWrapper font, int firstWidth, int width) {
		Vector lines = new Vector();
		if (text == null) {
			return lines;
		}
		int limit = firstWidth;
		int start = 0;
		int length = text.length();
		while (start < length) {
			int lineWidth = 0;
			int lastSpace = -1;
			int end = start;
			while (end < length && text.charAt(end) != '\n') {
				int w = font.charWidth(text.charAt(end));
				// end > start keeps at least one character on each line, even one wider than the
				// limit, so the loop always moves on.
				if (lineWidth + w > limit && end > start) {
					break;
				}
				if (text.charAt(end) == ' ') {
					lastSpace = end;
				}
				lineWidth += w;
				end++;
			}
			if (end < length && text.charAt(end) != '\n') {
				// Breaks at the last space that fits; the space itself is dropped below. With
				// 6-pixel characters and width 20, "ab cd" gives "ab" and "cd".
				if (lastSpace >= start) {
					end = lastSpace;
				} else if (limit < width) {
					// A word that does not fit the rest of the first line starts the next one.
					end = start;
				}
			}
			// With end equal to start the first line is empty; this happens only on the first
			// line, where limit is below width.
			lines.addElement(text.substring(start, end));
			start = end;
			// Only one space or newline is dropped at a break; any further spaces start the next
			// line.
			if (start < length && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
				start++;
			}
			limit = width;
		}
		return lines;
	}

	/**
	 * Turns every run of white space into one space.
	 */
	public static String collapse(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		boolean space = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Only these four characters count as white space; leading and trailing runs stay as
			// one space.
			if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
				if (!space) {
					sb.append(' ');
				}
				space = true;
			} else {
				sb.append(ch);
				space = false;
			}
		}
		return sb.toString();
	}

	/**
	 * Encodes the text as UTF-8 for a URL query: letters, digits and "-_.*" stay, a space
	 * becomes '+', every other byte %XX.
	 */
	public static String urlEncode(String text) {
		StringBuffer sb = new StringBuffer();
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// The platform default encoding is used when UTF-8 is unavailable.
			bytes = text.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masked so bytes from 0x80 up give two hex digits: "é" becomes %C3%A9.
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4))
						.append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of from in text by to.
	 */
	public static String replace(String text, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int found;
		while ((found = text.indexOf(from, start)) >= 0) {
			sb.append(text.substring(start, found)).append(to);
			// The search resumes after the match, so replaced text is not searched again:
			// replacing "aa" by "a" in "aaa" gives "aa".
			start = found + from.length();
		}
		return sb.append(text.substring(start)).toString();
	}
}
