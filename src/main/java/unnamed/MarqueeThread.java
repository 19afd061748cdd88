package unnamed;

/**
 * Scrolls the text of a focused row that is wider than the row, 5 pixels every 100 ms, pausing
 * 1 s at each end, until the row loses the focus.
 */
final class MarqueeThread extends Thread {
	private final RowElement row;
	private final int textWidth;

	MarqueeThread(RowElement row, int textWidth) {
		this.row = row;
		this.textWidth = textWidth;
	}

	public final void run() {
		// Negative first, so the text starts by moving left.
		int step = -5;
		try {
			while (this.row.isExpanded()) {
				int offset = this.row.scrollOffset + step;
				// Turns back when the next step would end the text more than 10 pixels inside the
				// right edge or move its start past the left edge; that step is not applied.
				if (offset + this.textWidth < this.row.getWidth() - 10 || offset > 0) {
					step = -step;
					Thread.sleep(1000L);
				} else {
					this.row.scrollOffset = offset;
					this.row.repaint();
				}
				Thread.sleep(100L);
			}
		} catch (InterruptedException e) {
		}
		// Reached on loss of focus or interrupt alike, so the row is always left unscrolled.
		this.row.scrollOffset = 0;
		this.row.scrolling = false;
		this.row.repaint();
	}
}
