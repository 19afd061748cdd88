package unnamed;

/**
 * Parsing of lengths given in markup.
 */
public final class Util {

	private Util() {
	}

	/**
	 * "50%" is that share of max, "120" or "120px" are pixels; the result is never more than max.
	 */
	public static int parseLength(int max, String spec) {
		spec = spec.trim();
		int length;
		if (spec.endsWith("%")) {
			// Multiplies before dividing: max 240 with "50%" gives 240 * 50 / 100 = 120.
			// Non-numbers throw NumberFormatException, and negatives are not clamped.
			length = max * Integer.parseInt(spec.substring(0, spec.length() - 1).trim()) / 100;
		} else if (spec.endsWith("px")) {
			length = Integer.parseInt(spec.substring(0, spec.length() - 2).trim());
		} else {
			length = Integer.parseInt(spec);
		}
		return length > max ? max : length;
	}
}
