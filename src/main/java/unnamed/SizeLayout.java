/*
 * Sizes a container tree from the bottom up, without moving anything. Child containers run their
 * own layout first. Each child then takes its fixed size, or its preferred size if it has none.
 * The container takes its fixed size, or else the larger of its preferred size and its children's
 * bottom-right extent.
 */
package unnamed;

/**
 * Basic layout visitor that only sets size.
 */
public final class SizeLayout implements LayoutVisitor {
	public static final SizeLayout INSTANCE = new SizeLayout();

	public final void visit(Container element) {
		int maxWidth = 0;
		int maxHeight = 0;

		for (int i = 0; i < element.children.size(); i++) {
			Widget child = (Widget) element.children.elementAt(i);
			if (child instanceof Container) {
				Container subElement = (Container) child;
				// Recursing first means a nested container's size is settled before it is read
				// below.
				subElement.layout.visit(subElement);
			}

			int[] size = null;
			if (null == ((size = child.getSize()))) {
				size = child.getPreferredSize();
			}
			// A child with neither size keeps its old width and height and adds nothing to the
			// extent.
			if (size != null) {
				child.width = size[0];
				child.height = size[1];
				int x = child.locationX;
				int y = child.locationY;
				int cx = x + child.width;
				int cy = y + child.height;
				if (cx > maxWidth) {
					maxWidth = cx;
				}
				if (cy > maxHeight) {
					maxHeight = cy;
				}
			}
		}

		int[] size;
		if (null == ((size = element.getSize()))) {
			int[] preferred = element.getPreferredSize();
			// Example: preferred 20x50 with children reaching 40x25 gives a size of 40x50.
			element.width = preferred[0] > maxWidth ? preferred[0] : maxWidth;
			element.height = preferred[1] > maxHeight ? preferred[1]
					: maxHeight;
		} else {
			element.width = size[0];
			element.height = size[1];
		}
	}
}
