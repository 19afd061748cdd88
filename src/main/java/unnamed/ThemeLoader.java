package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a theme file: "key=value" lines in UTF-8, '#' starting a comment. A location
 * "file://path" is read from the resources as "/path".
 */
public final class ThemeLoader {
	private final String location;

	public ThemeLoader(String location) {
		this.location = location;
	}

	/**
	 * Throws when the file is missing or unreadable, so the caller can keep its current theme.
	 */
	public final Theme load() throws Exception {
		String path = this.location;
		if (path.startsWith("file://")) {
			path = path.substring(7);
		}
		if (!path.startsWith("/")) {
			// Class.getResourceAsStream reads a name without a leading '/' relative to this
			// class's package. The slash makes it start at the classpath root.
			path = "/" + path;
		}
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new Exception("Theme not found: " + this.location);
		}
		Hashtable values = new Hashtable();
		try {
			byte[] chunk = new byte[512];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int read;
			while ((read = in.read(chunk)) != -1) {
				bytes.write(chunk, 0, read);
			}
			// Only '\n' splits lines. The trim below drops a '\r' left by CRLF endings, and blank
			// lines never become tokens.
			Tokenizer lines = new Tokenizer(new String(bytes.toByteArray(), "UTF-8"), "\n", false);
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken().trim();
				int eq = line.indexOf('=');
				if (line.length() == 0 || line.charAt(0) == '#' || eq < 0) {
					continue;
				}
				// Only the first '=' splits, so a value may contain '='. A repeated key keeps its
				// last value.
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} finally {
			in.close();
		}
		// The base is the directory with its trailing slash: "/theme/black/theme.properties" gives
		// "/theme/black/".
		return new Theme(this.location, path.substring(0, path.lastIndexOf('/') + 1), values);
	}
}
