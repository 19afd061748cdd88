/*
 * Holds four fixed strings for one playlist item: content type, URL, title and subtitle. The
 * screen passed to the constructor is not kept.
 */
package unnamed;

/**
 * One item of the player's playlist.
 */
public final class Track {
	private final String contentType;
	private final String url;
	private final String title;
	private final String subtitle;

	public Track(PlayerScreen screen, String contentType, String url, String title,
			String subtitle) {
		this.contentType = contentType;
		this.url = url;
		this.title = title;
		this.subtitle = subtitle;
	}

	public final String getContentType() {
		return this.contentType;
	}

	public final String getUrl() {
		return this.url;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getSubtitle() {
		return this.subtitle;
	}
}
