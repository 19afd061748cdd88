package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A widget holding child widgets, laid out by its LayoutVisitor; children paint relative to the
 * container's top-left corner.
 */
public class Container extends Widget {

	Vector children = new Vector();

	LayoutVisitor layout;

	private boolean transparent;

	/**
	 * Children keep the locations they are given; only sizes are computed.
	 */
	public Container() {
		this(SizeLayout.INSTANCE);
	}

	public Container(LayoutVisitor layout) {
		this.layout = layout;
	}

	/**
	 * A null layout keeps the current one.
	 */
	public final void setLayout(LayoutVisitor layout) {
		if (layout != null) {
			this.layout = layout;
			this.validated = false;
		}
	}

	public void append(Widget widget) {
		// A widget has one parent, so it leaves its old container first.
		if (widget.parent instanceof Container) {
			((Container) widget.parent).remove(widget);
		}
		widget.parent = this;
		this.children.addElement(widget);
		// Cleared so that showPopup, which checks validated, lays the container out again.
		this.validated = false;
	}

	public final void remove(Widget widget) {
		if (this.children.removeElement(widget)) {
			widget.parent = null;
			this.validated = false;
		}
	}

	public final Widget getChild(int index) {
		return (Widget) this.children.elementAt(index);
	}

	public final int childCount() {
		return this.children.size();
	}

	public final Vector getChildren() {
		return this.children;
	}

	/**
	 * The child's index, as one segment of a focus path.
	 */
	public final String getPathSegment(Widget child) {
		// Gives "-1" for a widget that is not a child.
		return String.valueOf(this.children.indexOf(child));
	}

	public final void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public void layout() {
		this.layout.visit(this);
		// Set only after the visit, so a layout that throws leaves it unvalidated.
		this.validated = true;
	}

	/**
	 * The extent of the children where they stand, each at its set or preferred size.
	 */
	public int[] getPreferredSize() {
		int[] extent = new int[] { 0, 0 };
		for (int i = 0; i < this.children.size(); i++) {
			Widget child = (Widget) this.children.elementAt(i);
			int[] size = child.getSize();
			// A child with no size set yet counts at its preferred size.
			if (size == null) {
				size = child.getPreferredSize();
			}
			// For example, a child at x 10 and 50 wide makes the width at least 60.
			extent[0] = Math.max(extent[0], child.locationX + size[0]);
			extent[1] = Math.max(extent[1], child.locationY + size[1]);
		}
		return extent;
	}

	public void paint(Graphics g) {
		// A background colour of 0xff000000 is not painted, just as when the container is
		// transparent.
		if (!this.transparent && this.backgroundColor != 0xff000000) {
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, this.width, this.height);
		}
		paintChildren(g);
	}

	/**
	 * Paints this container when it is shown as a popup: only its children, since the popup
	 * paints its own frame first.
	 */
	public void paintPopup(Graphics g) {
		paintChildren(g);
	}

	/**
	 * Paints the visible children that meet the clip, each clipped to its own bounds.
	 */
	protected final void paintChildren(Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		for (int i = 0; i < this.children.size(); i++) {
			Widget child = (Widget) this.children.elementAt(i);
			// Children outside the clip are skipped, which keeps small repaints cheap.
			if (!child.visible || !child.intersects(cx, cy, cw, ch)) {
				continue;
			}
			g.translate(child.locationX, child.locationY);
			g.clipRect(0, 0, child.width, child.height);
			child.paint(g);
			g.translate(-child.locationX, -child.locationY);
			// The clip is restored, so the next child is tested against the container's clip and
			// not the last child's.
			g.setClip(cx, cy, cw, ch);
		}
	}
}
