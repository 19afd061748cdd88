/*
 * Splits the whole text once, in the constructor, and stores the tokens in a vector. hasMoreTokens
 * and nextToken then walk a cursor over that stored list. Delimiters next to each other never make
 * empty tokens, because only non-empty buffers are stored. tokenize copies every token whatever
 * the cursor's position.
 */
package unnamed;

import java.util.Vector;

/**
 * Splits a string at any of the delimiter characters; empty tokens are skipped. With
 * returnDelims the delimiters are tokens too.
 */
public final class Tokenizer {
	private final Vector tokens = new Vector();
	/**
	 * Index of the token nextToken returns next; calling nextToken past the end makes elementAt
	 * throw.
	 */
	private int position = 0;

	public Tokenizer(String text, String delimiters, boolean returnDelims) {
		StringBuffer token = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (delimiters.indexOf(ch) >= 0) {
				// The pending token is stored before the delimiter so the order is kept. For
				// example, "a,,b" with "," gives "a","b", or with returnDelims "a",",",",","b".
				add(token);
				if (returnDelims) {
					this.tokens.addElement(String.valueOf(ch));
				}
			} else {
				token.append(ch);
			}
		}
		// Stores a last token that no delimiter follows, such as "b" in "a,b".
		add(token);
	}

	private void add(StringBuffer token) {
		if (token.length() > 0) {
			this.tokens.addElement(token.toString());
			// Empties the shared buffer so the next token starts fresh.
			token.setLength(0);
		}
	}

	public final boolean hasMoreTokens() {
		return this.position < this.tokens.size();
	}

	public final String nextToken() {
		return (String) this.tokens.elementAt(this.position++);
	}

	/**
	 * Returns every token from the first one; the cursor is neither used nor moved.
	 */
	public final String[] tokenize() {
		String[] result = new String[this.tokens.size()];
		this.tokens.copyInto(result);
		return result;
	}
}
