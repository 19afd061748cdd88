package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Implements a simple one‑dimensional layout for {@link Container} instances.
 * <p>
 * The {@code ContainerLayout} arranges its child widgets either horizontally or
 * vertically within the bounds of the container. It also provides a helper method
 * for constructing {@link Command} objects from configuration strings.
 */
public class ContainerLayout implements LayoutVisitor {
	/** Orientation of the layout: 0 is horizontal, 1 is vertical. */
	private int orientation;

	/**
	 * Constructs a new vertical ContainerLayout; the argument is not used.
	 *
	 * @param orientation ignored
	 */
	public ContainerLayout(int orientation) {
		this.orientation = 1;
	}

	/**
	 * Lays out a {@link Container} using this layout strategy.
	 * The method updates the location and size of all child widgets.
	 *
	 * @param container the container to lay out
	 */
	public final void visit(Container container) {
		switch (orientation) {
		case 0: {
			// Horizontal layout: measure children to determine overall requirements
			int[] sz = measureChildren(container);

			int containerWidth, containerHeight;

			// Compute the size of the container, respecting preferred sizes
			int[] is = container.getSize();
			// A fixed container size is kept as is; only a preferred size is grown to fit the
			// children.
			if (is == null) {
				is = container.getPreferredSize();
				if (sz[0] > is[0]) {
					is[0] = sz[0];
				}
				if (sz[1] > is[1]) {
					is[1] = sz[1];
				}
			}
			containerWidth = is[0];
			containerHeight = is[1];
			container.width = containerWidth;
			container.height = containerHeight;

			// First pass: sum child widths and find max child height
			int parentWidth = 0;
			int parentHeight = 0;
			int dynamicChildCount = 0;
			for (int i = 0; i < container.children.size(); i++) {
				Widget child = (Widget) container.children.elementAt(i);
				is = child.getSize();
				if (is == null) {
					is = child.getPreferredSize();
					// Children without a fixed size are the ones that later receive the spare
					// width.
					dynamicChildCount++;
				}
				if (is != null) {
					parentWidth += is[0];
					if (is[1] > parentHeight) {
						parentHeight = is[1];
					}
				}
			}

			// Determine scaling factors for width distribution
			int scaleFactor = 0;
			int extraWidthPerChild = 0;
			if (parentWidth > containerWidth) {
				// Shrink children proportionally
				scaleFactor = (containerWidth * 1000) / parentWidth;
			} else if (parentWidth < containerWidth) {
				// Distribute remaining space evenly
				if (dynamicChildCount == 0) {
					dynamicChildCount = 1;
				}
				extraWidthPerChild = (containerWidth - parentWidth) / dynamicChildCount;
			}
			// Child height is limited to the container height
			if (parentHeight > containerHeight || parentHeight == 0) {
				parentHeight = containerHeight;
			}

			// Center children vertically
			int verticalOffset = (containerHeight - parentHeight) / 2;
			int horizontalPosition = 0;
			for (int j = 0; j < container.children.size(); j++) {
				Widget child = (Widget) container.children.elementAt(j);
				is = child.getSize();
				if (is != null) {
					int sourceWidth = is[0];
					// Only fixed-size children are scaled when shrinking; preferred-size children
					// keep their full preferred width.
					if (scaleFactor != 0) {
						child.width = (sourceWidth * scaleFactor) / 1000;
					} else {
						child.width = sourceWidth;
					}
				} else {
					int elementWidth = extraWidthPerChild;
					int[] pref = child.getPreferredSize();
					if (pref != null) {
						elementWidth = extraWidthPerChild + pref[0];
					}
					child.width = elementWidth;
				}
				child.height = parentHeight;
				child.locationX = horizontalPosition;
				child.locationY = verticalOffset;
				horizontalPosition += child.width;
			}
			// Adjust the width of the last child to fill any leftover space
			if (container.children.size() > 0) {
				Widget lastChild = (Widget) container.children.elementAt(container.children.size() - 1);
				if (lastChild.locationX + lastChild.width < containerWidth) {
					lastChild.width = containerWidth - lastChild.locationX;
				}
			}
			break;
		}
		// Mirror of the horizontal case, with width and height swapped.
		case 1: {
			// Vertical layout branch
			int[] sz = measureChildren(container);

			int[] is = container.getSize();
			if (is == null) {
				is = container.getPreferredSize();
				if (sz[0] > is[0]) {
					is[0] = sz[0];
				}
				if (sz[1] > is[1]) {
					is[1] = sz[1];
				}
			}
			int containerWidth = is[0];
			int containerHeight = is[1];
			container.width = containerWidth;
			container.height = containerHeight;
			int parentWidth = 0;
			int parentHeight = 0;
			int dynamicChildCount = 0;
			for (int i = 0; i < container.children.size(); i++) {
				Widget child = (Widget) container.children.elementAt(i);
				is = child.getSize();
				if (is == null) {
					is = child.getPreferredSize();
					dynamicChildCount++;
				}
				if (is != null) {
					parentHeight += is[1];
					if (is[0] > parentWidth) {
						parentWidth = is[0];
					}
				}
			}
			int scaleFactor = 0;
			int extraHeightPerChild = 0;
			if (parentHeight > containerHeight) {
				// Example: 500 px of children in a 400 px container gives a scale of 800, so a 100
				// px child gets 80 px.
				scaleFactor = (containerHeight * 1000) / parentHeight;
			} else if (parentHeight < containerHeight) {
				if (dynamicChildCount == 0) {
					dynamicChildCount = 1;
				}
				extraHeightPerChild = (containerHeight - parentHeight) / dynamicChildCount;
			}
			// Child width is limited to the container width
			if (parentWidth > containerWidth || parentWidth == 0) {
				parentWidth = containerWidth;
			}
			int horizontalOffset = (containerWidth - parentWidth) / 2;
			int verticalPosition = 0;
			for (int j = 0; j < container.children.size(); j++) {
				Widget child = (Widget) container.children.elementAt(j);
				is = child.getSize();
				if (is != null) {
					int sourceHeight = is[1];
					if (scaleFactor != 0) {
						child.height = (sourceHeight * scaleFactor) / 1000;
					} else {
						child.height = sourceHeight;
					}
				} else {
					int elementHeight = extraHeightPerChild;
					int[] pref = child.getPreferredSize();
					if (pref != null) {
						elementHeight = extraHeightPerChild + pref[1];
					}
					child.height = elementHeight;
				}
				child.width = parentWidth;
				child.locationX = horizontalOffset;
				child.locationY = verticalPosition;
				verticalPosition += child.height;
			}
			if (container.children.size() > 0) {
				Widget lastChild = (Widget) container.children.elementAt(container.children.size() - 1);
				if (lastChild.locationY + lastChild.height < containerHeight) {
					lastChild.height = containerHeight - lastChild.locationY;
				}
			}
		}
		}
	}

	/**
	 * Determines the overall size required for all children in the container.
	 *
	 * @param container the container whose children should be measured
	 * @return an array {@code [width, height]} representing the required size
	 */
	private int[] measureChildren(Container container) {
		int overallWidth = 0;
		int overallHeight = 0;
		int childWidth = 0;
		int childHeight = 0;
		for (int i = 0; i < container.children.size(); i++) {
			Widget child = (Widget) container.children.elementAt(i);
			if (child instanceof Container) {
				((Container) child).layout.visit((Container) child);
			}
			int[] ptrSz = child.getSize();
			if (ptrSz == null) {
				ptrSz = child.getPreferredSize();
			}
			if (ptrSz != null) {
				int w = ptrSz[0];
				int h = ptrSz[1];
				if (w > overallWidth) {
					overallWidth = w;
				}
				if (h > overallHeight) {
					overallHeight = h;
				}
				childWidth += w;
				childHeight += h;
			}
		}
		int widthResult = childWidth;
		int heightResult = childHeight;
		// Any orientation other than 0 or 1 returns both sums.
		if (orientation == 0) {
			// For horizontal layout, the container height is the maximum child height
			heightResult = overallHeight;
		} else if (orientation == 1) {
			// For vertical layout, the container width is the maximum child width
			widthResult = overallWidth;
		}
		return new int[] { widthResult, heightResult };
	}

	/**
	 * Creates a {@link Command} from a string representation.
	 * Supported actions include:
	 * <ul>
	 *   <li>{@code openUrl(url, reload)} – opens a URL</li>
	 *   <li>{@code openUrlNative(url, params, reload)} – opens a native URL</li>
	 *   <li>{@code openHomePage}, {@code goBack}, {@code exit}, {@code select},
	 *       {@code nextTrack}, {@code prevTrack} – simple named commands</li>
	 *   <li>{@code popupImage(url, width, height)} – displays an image popup</li>
	 * </ul>
	 *
	 * @param label     the command label
	 * @param command   the command action string
	 * @param page      the owner passed to image popups
	 * @return a configured {@link Command} instance, or {@code null} if the string
	 *         does not correspond to a known action
	 * @throws Exception if parameters are malformed
	 */
	public static Command createCommand(String label, String command, Page page) throws Exception {
		if (command == null || command.trim().length() == 0) {
			return null;
		}
		int idx = command.indexOf("(");
		String cmdName = null;
		// When there is no "(", idx is -1 and the search for ")" starts at 0.
		if (idx > 0) {
			cmdName = command.substring(0, idx);
		} else {
			cmdName = command;
		}
		String[] args = null;
		int closeIdx = command.indexOf(")", idx);
		if (closeIdx > 0) {
			String paramStr = command.substring(idx + 1, closeIdx);
			Tokenizer rt = new Tokenizer(paramStr, ",", false);
			args = rt.tokenize();
		}
		if ("openUrl".equalsIgnoreCase(cmdName)) {
			if (args != null && args.length > 0) {
				CheckCommand openUrl;
				if (args.length == 1) {
					openUrl = new CheckCommand(label, Command.OK, 1, args[0].trim(), false);
				} else {
					// The reload flag is true for "true", "yes" or "1", ignoring case. Any other
					// value means false.
					boolean reload = "true".equalsIgnoreCase(args[1].trim()) || "yes".equalsIgnoreCase(args[1].trim()) || "1".equalsIgnoreCase(args[1].trim());
					openUrl = new CheckCommand(label, Command.OK, 1, args[0].trim(), reload);
				}
				return openUrl;
			} else {
				throw new Exception("Illigal parameters specified for openUrl action");
			}
		} else if ("openUrlNative".equalsIgnoreCase(cmdName)) {
			if (args != null && args.length > 0) {
				String params = null;
				boolean reload = false;
				if (args.length >= 2) {
					params = args[1].trim();
				}
				if (args.length >= 3) {
					reload = "true".equalsIgnoreCase(args[2].trim()) || "yes".equalsIgnoreCase(args[2].trim()) || "1".equalsIgnoreCase(args[2].trim());
				}
				CheckCommand openUrlNative = new CheckCommand(label, Command.OK, 1, args[0].trim(), reload, true);
				openUrlNative.setExtraText(params);
				return openUrlNative;
			} else {
				throw new Exception("Illigal parameters specified for openUrl action");
			}
		} else if ("openHomePage".equalsIgnoreCase(cmdName)
				|| "goBack".equalsIgnoreCase(cmdName)
				|| "exit".equalsIgnoreCase(cmdName)
				|| "select".equalsIgnoreCase(cmdName)
				|| "nextTrack".equalsIgnoreCase(cmdName)
				|| "prevTrack".equalsIgnoreCase(cmdName)) {
			return new NamedCommand(label, cmdName);
		} else if ("popupImage".equalsIgnoreCase(cmdName)) {
			if (args != null && args.length >= 3) {
				String url = args[0].trim();
				// Width and height must be integers; otherwise NumberFormatException is thrown to
				// the caller.
				int width = Integer.parseInt(args[1].trim());
				int height = Integer.parseInt(args[2].trim());
				return new PopupImageCommand(label, Command.OK, 1, url, width, height, page);
			} else {
				throw new Exception("Illigal parameters specified for popupImage action");
			}
		}
		// Unknown action names give null, not an exception.
		return null;
	}

	/**
	 * Default constructor; creates a horizontal layout.
	 */
	public ContainerLayout() {
	}

}
