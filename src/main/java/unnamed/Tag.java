package unnamed;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The markup reader: a relaxed XML pull parser that reads loose HTML, positioned on one event
 * at a time. Attribute names match regardless of case.
 */
public final class Tag {
	/**
	 * Same values as XmlPullParser, so callers can compare nextType results without importing it.
	 */
	public static final int END_DOCUMENT = XmlPullParser.END_DOCUMENT;
	public static final int START_TAG = XmlPullParser.START_TAG;
	public static final int END_TAG = XmlPullParser.END_TAG;
	public static final int TEXT = XmlPullParser.TEXT;

	private final KXmlParser parser = new KXmlParser();

	public Tag(InputStream in, String encoding) throws Exception {
		// Relaxed mode lets kXML read markup that is not well-formed XML.
		this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		this.parser.setInput(in, encoding);
	}

	/**
	 * Moves to the next event and returns its type.
	 */
	public final int nextType() throws Exception {
		return this.parser.next();
	}

	public final int getType() throws Exception {
		return this.parser.getEventType();
	}

	public final String getName() {
		return this.parser.getName();
	}

	public final String getText() {
		return this.parser.getText();
	}

	public final boolean isWhitespace() throws Exception {
		return this.parser.isWhitespace();
	}

	/**
	 * The value of the named attribute of the current start tag, or null.
	 */
	public final String getAttribute(String namespace, String name) {
		// The namespace is ignored and the first attribute matching in any case wins; off a start
		// tag the count is -1, so the result is null.
		for (int i = 0; i < this.parser.getAttributeCount(); i++) {
			if (name.equalsIgnoreCase(this.parser.getAttributeName(i))) {
				return this.parser.getAttributeValue(i);
			}
		}
		return null;
	}
}
