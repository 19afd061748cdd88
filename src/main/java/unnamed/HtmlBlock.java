package unnamed;

import com.tms.gomobile.browser.GoMobile;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HtmlBlock extends HtmlElement {
    private Container container;
    private int width;

    public HtmlBlock() {
        this.container = new Container();

        // Set the font
        this.font = AppContext.getTheme().getFont("font");
    }

    /**
     * Copies the parent's attributes and makes the nearest HtmlBlock ancestor the painter. This
     * block's container is added to the painter's container. When linkParent is true, the painter
     * first moves down one line. The block is placed after the painter's current gap and padding.
     * Its width is the painter's width less the gap and twice the padding.
     */
    public final void linkToParent(HtmlElement parent, boolean linkParent) {
        if (parent != null) {
            this.copyFrom(parent);

            if (parent instanceof HtmlBlock) {
                this.painter = (HtmlBlock) parent;
            } else {
                // A parent that is not an HtmlBlock passes on its own painter. This assumes that
                // painter is an HtmlBlock, because of the casts below.
                this.painter = parent.painter;
            }
        }

        // Link the container to parent
        if (this.painter != null) {
            ((HtmlBlock) this.painter).container.append(this.container);

            if (linkParent) {
                this.painter.advance(this.painter.font.getFontHeight(), false);
            }

            // Update the location
            this.container.setLocationX(this.painter.getGap() + this.painter.getPadding()
                    + this.getPadding());
            this.container.setLocationY(this.painter.getExtraSize()
                                         - this.painter.getLastAdvance());

            this.width = ((HtmlBlock) this.painter).width - this.painter.getGap()
                    - 2 * this.painter.getPadding();
        }
    }

    /**
     * Handles an opening tag. The lowercased tag name is stored as this element's text, and
     * arrange() later switches on that text. Each structural tag links to the nearest parent
     * element from the stack before it parses attributes.
     */
    public void build(FormSubmitter connector, Page page, Tag tagInfo, Vector stack) {
        String name;
        HtmlElement parent;

        // Get the new tag name
        name = tagInfo.getName().toLowerCase();

        // Set the node name
        setText(name);

        // Get the parent element
        parent = FormSubmitter.findElement(stack);

        if ("p".equals(name)) {
            // Connect to the parent
            linkToParent(parent, true);

            // Parse attribute
            parseAttributes(tagInfo);

            // Advance over "p" without "last advance"
            if (this.painter != null) {
                this.painter.advance(this.painter.font.getFontHeight(), true);
            }
        } else if ("div".equals(name)) {
            // Connect to the parent
            linkToParent(parent, true);

            // Parse attribute
            parseAttributes(tagInfo);

            // Parse alignment
            parseAlignment(tagInfo);

            // Parse colors
            parseColors(tagInfo);

            // Apply layout, if exists
            this.applyLayout(tagInfo, connector);

            // Copy this element to container
            writeTo(this.container);
        } else if ("form".equals(name)) {
            FormController formController;

            // Grab the form attributes
            String action = tagInfo.getAttribute(null, "action");
            String method = tagInfo.getAttribute(null, "method");
            String encoding = tagInfo.getAttribute(null, "enctype");

            // Connect to the parent
            this.linkToParent(parent, true);

            // Parse attribute
            this.parseAttributes(tagInfo);

            // Apply layout, if exists
            this.applyLayout(tagInfo, connector);

            // Advance over "form"
            this.advance(this.font.getFontHeight(), false);

            // Create new form controller
            method = (method == null || method.toLowerCase().equals("get")) ?
                    "GET" : "POST";
            formController = new FormController(connector, action, method,
                                               encoding);
            // Sets the page's current form. arrange() clears it again when the form closes.
            page.setForm(formController);
            page.getFormControllers().addElement(formController);
        } else if ("table".equals(name)) {
            // Connect to the parent
            this.linkToParent(parent, true);

            // Parse attribute
            this.parseAttributes(tagInfo);

            // Parse alignment
            this.parseAlignment(tagInfo);

            // Apply layout, if exists
            this.applyLayout(tagInfo, connector);

            // Advance over "table"
            this.advance(this.font.getFontHeight(), false);
        } else if ("tr".equals(name)) {
            // Connect to the parent
            this.linkToParent(parent, true);

            // Parse attribute
            this.parseAttributes(tagInfo);

            // Parse alignment
            this.parseAlignment(tagInfo);

            // Apply layout, if exists
            this.applyLayout(tagInfo, connector);
        } else if ("td".equals(name)) {
            String width;

            // Connect to the parent
            this.linkToParent(parent, false);

            // Parse attribute
            this.parseAttributes(tagInfo);

            // Parse alignment
            this.parseAlignment(tagInfo);

            // Apply layout, if exists
            this.applyLayout(tagInfo, connector);

            // Set width, if exists
            width = tagInfo.getAttribute(null, "width");
            if (width != null && width.trim().length() > 0) {
                // Compute available width
                int maxWidth = connector.getAvailableWidth()
                        - (connector.getRoot().getPadding() << 1);
                this.width = Util.parseLength(maxWidth, width);
            }

            // Make some compensations, should consider the padding
            this.container.setLocationY(this.painter.getPadding());
        } else if ("h1".equals(name)) {
            this.addHeading(parent, tagInfo, this.font
                    .deriveWithStyle(Font.STYLE_BOLD));
        } else if ("h2".equals(name)) {
            this.addHeading(parent, tagInfo, this.font
                    .deriveWithStyle(Font.STYLE_BOLD | Font.STYLE_ITALIC));
        } else if ("h3".equals(name)) {
            this.addHeading(parent, tagInfo, this.font
                    .deriveWithStyle(Font.STYLE_BOLD));
        } else if ("h4".equals(name)) {
            this.addHeading(parent, tagInfo, this.font
                    .deriveWithStyle(Font.STYLE_BOLD));
        } else if ("h5".equals(name)) {
            this.addHeading(parent, tagInfo, this.font
                    .deriveWithStyle(Font.STYLE_PLAIN));
        } else if ("h6".equals(name)) {
            this.addHeading(parent, tagInfo, this.font
                    .deriveWithStyle(Font.STYLE_PLAIN));
        } else if ("hr".equals(name)) {
            // Connect to the parent
            this.linkToParent(parent, true);

            // Parse attribute
            this.parseAttributes(tagInfo);

            // Advance over "hr" without "last advance"
            if (this.painter != null) {
                this.painter.advance(this.painter.font.getFontHeight(), false);
            }

            this.advance(this.font.getFontHeight() / 2, true);
        } else if ("body".equals(name)) {
            // Mark the current connector block
            connector.setCurrentBlock(this);

            // Set the theme based on the attribute (theme)
            String location = tagInfo.getAttribute(null, "theme");
            // A missing or blank theme attribute falls back to the default theme file. The theme
            // is loaded only when the location differs from the current theme's name, ignoring
            // case. A failed load leaves the current theme in place.
            if (location == null || location.trim().length() == 0)
                location = "file://theme/black/theme.properties"; // Default theme
            if (!location.equalsIgnoreCase(AppContext.getTheme().getName())) {
                try {
                    ThemeLoader loader = new ThemeLoader(location);
                    AppContext.loadTheme(loader);
                    // The body was made with the old theme's text colour and font
                    this.foregroundColor = AppContext.getTheme().getColor("foreground.color");
                    this.font = AppContext.getTheme().getFont("font");
                }
                catch (Exception e) {
                }
            }

            // Parse attribute
            parseAttributes(tagInfo);

            // Parse colors
            parseColors(tagInfo);

            // Apply layout, if exists
            applyLayout(tagInfo, connector);

            // Get the available width
            width = connector.getAvailableWidth();

            // Advance over "body"
            advance(font.getFontHeight(), false);
            // Copy this element to container
            // Write body's properties to itself First
            writeTo(this.container);

            this.container.setName(this.elementId);

            // Extract the cycle navigation flag
            String cycle = tagInfo.getAttribute(null, "cycleNavigation");
            // Cycle navigation is turned off only by "no", "false" or "0", ignoring case. Any
            // other value, or no value, turns it on.
            if ("no".equalsIgnoreCase(cycle)
                    || "false".equalsIgnoreCase(cycle)
                    || "0".equalsIgnoreCase(cycle)) {
                this.container.setEnabled(false);
            } else {
                this.container.setEnabled(true);
            }

            // Set it to the page container
            page.setRoot(this.container);
            // Show the page
            GoMobile.getInstance().showPage(page);
            // The body shows the page at once and skips the shared writeTo below.
            return;
        } else if ("script".equals(name) || "style".equals(name)) {
            Log.logDebug('<' + name + '>');
            Log.logDebug(".....Skipped.....");
            Log.logDebug("</" + name + '>');

            return;
        }
        // Register the meta tag on the page
        else if ("meta".equals(name)) {
            page.addMeta(tagInfo);

            return;
        }
        // Read the page title
        else if ("title".equals(name)) {
            try {
                int type;
                // The text token follows the title tag. The next call moves past the closing
                // tag.
                if ((type = tagInfo.nextType()) == Tag.TEXT) {
                    page.setTitle(tagInfo.getText().trim());
                    type = tagInfo.nextType(); // </title>
                }
            } catch (Exception e) {
                Log.logWarning("Failed to parse page title.", e);
            }

            return;
        }

        // Copy this element to container
        this.writeTo(this.container);
        this.container.setName(this.elementId);
    }

    /**
     * Handles a closing tag. It passes this block's final height up to its painter by adding
     * extraSize less the painter's last advance, plus padding. It also moves the painter's
     * horizontal gap past this block.
     */
    public void arrange(Page page) {
        // Grab the current element's name
        String name = this.getText();

        if ("p".equals(name)) {
            // Cache the extra size
            int extraSize = this.getExtraSize();

            if (this.painter != null) {
                // Expand parent block
                this.painter.addExtraSize(extraSize - this.painter.getLastAdvance()
                        + 2 * this.painter.getPadding() + 2 * this.getPadding());

                // Advance over "/p" without "last advance"
                this.painter.advance(this.painter.font.getFontHeight(), true);
            }

            // Set my size
            this.container.setSize(this.width, extraSize);
        } else if ("h1".equals(name) || "h2".equals(name) || "h3".equals(name)
                || "h4".equals(name) || "h5".equals(name) || "h6".equals(name)) {
            // Add additional last advance space
            this.advance(this.font.getFontHeight(), true);

            if (this.painter != null) {
                // Expand parent block
                this.painter
                        .addExtraSize(this.getExtraSize() - this.painter.getLastAdvance()
                                + 2 * this.painter.getPadding() + 2 * this.getPadding());

                this.painter.gap += this.width;
            }

            // Set my size
            this.container.setSize(this.width, this.getExtraSize());
        } else if ("div".equals(name)) {
            int extraSize = this.getExtraSize();

            // Check the dimension of container to normalize block size
            boolean laidOut = this.container.layout instanceof DirectionalLayout
                    || this.container.layout instanceof GridLayout;
            if (laidOut) {
                this.container.layout.visit(this.container);
                extraSize = this.container.getHeight();
            }

            // Perform normalization if needed
            if (this.painter != null) {
                int lastAdvance = this.getLastAdvance();

                if (!laidOut && this.gap == 0 && lastAdvance > 0) {
                    // Drop the last advance when nothing follows on the line (a layout's height
                    // has none)
                    extraSize -= lastAdvance;
                }

                // Expand parent block
                this.painter.addExtraSize(extraSize - this.painter.getLastAdvance()
                        + 2 * this.painter.getPadding() + 2 * this.getPadding());

                this.painter.gap += this.width;
            }

            // Set my size
            this.container.setSize(this.width, extraSize);
        } else if ("table".equals(name) || "tr".equals(name)) {
            if (this.painter != null) {
                // Expand parent block
                this.painter.addExtraSize(this.getExtraSize() - this.painter.getLastAdvance()
                        + 2 * this.painter.getPadding());

                this.painter.gap += this.width;
            }

            // Set my size
            this.container.setSize(this.width, this.getExtraSize());
        } else if ("td".equals(name)) {
            if (this.painter != null) {
                // Expand parent block
                if (this.getExtraSize() > this.painter.getExtraSize()) {
                    this.painter.addExtraSize(this.getExtraSize() - this.painter.getExtraSize()
                            + 2 * this.painter.getPadding());
                }

                // Expand parent block
                this.painter.gap += this.width;
            }

            // Set my size
            this.container.setSize(this.width, this.getExtraSize());
        } else if ("form".equals(name)) {
            // Cache the extra size
            int extraSize = this.getExtraSize();

            if (this.painter != null) {
                // Expand parent block
                this.painter.addExtraSize(extraSize - this.painter.getLastAdvance());

                // Expand parent block
                this.painter.gap += this.width;
            }

            // Set my size
            this.container.setSize(this.width, extraSize);

            // Reset the form controller
            page.setForm(null);
        } else if ("hr".equals(name)) {
            int extraSize;

            // A rule is drawn only when the width is over 3. A narrower hr adds nothing and does
            // not grow the parent.
            if (this.width > 3) {
                // Create top border
                Image topBorder = Image.createImage(this.width, 2);
                Graphics graphics = topBorder.getGraphics();
                graphics.setColor(this.foregroundColor);
                graphics.drawLine(0, 0, this.width - 2, 0);

                // Create ImageElement from it
                ImageElement element = new ImageElement(topBorder,
                        this.width, 2, this.font, "");
                this.writeTo(element);
                this.addBlock(this, element);
                this.advance(2, true);

                extraSize = this.getExtraSize();

                if (this.painter != null) {
                    // Expand parent block
                    this.painter.addExtraSize(extraSize - this.painter.getLastAdvance());

                    this.painter.gap += this.width;
                }
                this.container.setSize(this.width, extraSize);
            }

            return;
        } else if ("body".equals(name)) {
            // Check parent is a Popup or not
            if (this.container.getParent() != null && this.container.getParent() instanceof Popup) {
                Popup popup = (Popup)this.container.getParent();
                this.container.setSize(this.width,
                                        (this.getExtraSize() < popup.getContentHeight())
                                         ? popup.getContentHeight()
                                         : this.getExtraSize());
            } else {
                // Set my size
                this.container.setSize(this.width, this.getExtraSize());
            }

            return;
        }
    }

    private void addHeading(HtmlElement target, Tag tagInfo, FontWrapper font) {
        this.linkToParent(target, true);
        this.parseAttributes(tagInfo);
        this.parseAlignment(tagInfo);

        // Set the font type
        this.font = font;

        // Add additionnal last advance space
        this.advance(font.getFontHeight(), false);
        this.advance(font.getFontHeight(), true);
    }

    /**
     * Lays text out at the current gap. Single-line text moves the gap along. Wrapped text adds
     * its height less the last line's width to extraSize, and the last line becomes the gap and
     * the last advance.
     */
    public void attach(HtmlElement target, String text) {
        if (this.getExtraSize() == 0) {
            this.setExtraSize(this.getPadding());
        }

        // Whitespace is kept only for a p or td with text already on the line. Everywhere else
        // runs of spaces are collapsed.
        if (this.gap == 0
                || !this.getText().equals("p") && !this.getText().equals("td")) {
            // Collapse meaningless spaces into single space
            text = TextWrapper.collapse(text);
        }

        // Text that is empty after collapsing adds nothing, not even to the block size.
        if (text.length() == 0) {
            return;
        }

        // Text in a layout of cells starts at the left edge of its own cell
        if (laysOutCells()) {
            this.gap = 0;
        }

        // Create text content and layout over it
        TextElement content = new TextElement(text, this.width, this.gap);
        target.writeTo(content);

        // Layout the TextElement
        content.setBackgroundColor(0xff000000);
        content.layout();

        // Get the needed rows
        int rows = content.getLines().size();
        if (rows == 0) {
            return; // No text in it
        }

        // Get the height of one row
        int rowHeight = target.font.getFontHeight();

        // Compensate parent block size
        this.adjustLineHeight(rowHeight);

        // Align width to left-most column and bottom of the line
        content.setLocationX(this.getPadding());
        content.setLocationY(this.getExtraSize() - rowHeight);

        // Get the last line's width and the text's height
        int lastWidth = content.getLastLineWidth();
        int bufferedSize = content.getRequestedHeight();

        // Append this element to the block
        this.container.append(content);

        if (rows == 1) {
            // Increase gap
            this.gap += lastWidth;
        } else {
            // Increase extra size and last advance
            this.setExtraSize(this.getExtraSize() + (bufferedSize - content.getLastLineHeight()));
            this.setLastAdvance(content.getLastLineHeight());

            // Set gap
            this.gap = lastWidth;
        }

        // setName to the text block for highlight
        content.setName(target.elementId);

        // repaint()
        content.repaint();
    }

    public final void addBlock(HtmlElement target, Widget block) {
        if (this.getExtraSize() == 0) {
            this.setExtraSize(this.getPadding());
        }

        // Layout first
        block.layout();

        // Update the element size
        int[] blockSize = block.getSize();

        // Grab the width and height
        int blockWidth = blockSize[0];
        int blockHeight = blockSize[1];

        // Overflow check
        if (this.gap > 0 && this.gap + blockWidth > this.width) {
            // Advance to the next row
            this.advance(target.font.getFontHeight(), false);
        }

        // Compute block width overflow
        if (blockWidth > this.width) {
            int flowWidth = blockWidth - this.width;
            HtmlBlock painter = this;

            // Increase boundary
            while (painter != null && flowWidth > 0) {
                flowWidth -= painter.gap;

                if (flowWidth > 0) {
                    painter.width += flowWidth;
                    painter = (HtmlBlock) painter.painter;
                }
            }
        }

        // Compensate parent block size
        this.adjustLineHeight(blockHeight);

        // Align width to left-most column and bottom of the line
        if (this.gap == 0) {
            this.gap = this.getPadding();
        }
        block.setLocationX(this.gap);
        block.setLocationY(this.getExtraSize() - blockHeight);

        // Append this element to the block
        this.container.append(block);

        // Increase gap
        this.gap += blockWidth;

        // setName to the Widget for highlight
        block.setName(target.elementId);

        // repaint()
        block.repaint();
    }

    /**
     * When a new item is taller than the current line's last advance, the line is made deeper by
     * the difference. Children ending on the old bottom edge, scanned from the last, are pushed
     * down or have their text lines grown. A shorter item never shrinks the line.
     */
    private void adjustLineHeight(int advance) {
        // Cache some data
        int extraSize = this.getExtraSize();
        int lastAdvance = this.getLastAdvance();

        // Expand by lastAdvance
        if (advance > lastAdvance) {
            int delta = advance - lastAdvance;

            // Grab all elements affected by this change and extend it
            for (int i = this.container.childCount() - 1; i >= 0; i--) {
                Widget element = this.container.getChild(i);

                // The scan stops at the first child that does not end on the current bottom edge.
                if (element.getLocationY() + element.getRequestedHeight() == extraSize) {
                    if (element instanceof TextElement) {
                        TextElement t = (TextElement)element;
                        t.setLastLineHeight(t.getLastLineHeight() + delta);
                        int[] preferredSize = t.getSize();
                        if (preferredSize == null) {
                            preferredSize = t.getPreferredSize();
                        }
                        t.setSize(preferredSize[0], preferredSize[1] + delta);
                        t.layout();
                    } else {
                        element.setLocationY(element.getLocationY() + delta);
                    }
                } else {
                    break;
                }
            }

            // Extend by lastAdvance
            this.setExtraSize(extraSize + delta);
            this.setLastAdvance(advance);
        } else {
            // Never reduce the boundary of fixed-size position
        }
    }

    /**
     * True when a layout places the children as cells, not as a flow of text.
     */
    final boolean laysOutCells() {
        return !(this.container.layout instanceof SizeLayout);
    }

    public final int getWidth() {
        return this.width;
    }

    protected final void applyLayout(Tag tagInfo, FormSubmitter connector) {
        LayoutVisitor layout = null;
        String layoutInfo = tagInfo.getAttribute(null, "layout");

        if (layoutInfo == null) {
            return;
        }

        try {
            // Separate layout parameters
            String name = null;
            String params[] = null;
            int left = layoutInfo.indexOf("(");
            int right;

            // Extract layout name and separate parameters
            if (left > 0) {
                name = layoutInfo.substring(0, left);
            } else {
                name = layoutInfo;
            }

            // Stop extracting parameters, if right brace is not found
            if ((right = layoutInfo.indexOf(")", left)) > 0) {
                // Grab all parameters
                String raw = layoutInfo.substring(left + 1, right);
                params = new Tokenizer(raw, ",", false).tokenize();
            }

            // Apply the layout here
            if ("gridLayout".equalsIgnoreCase(name)) {
                if (params == null || params.length < 2) {
                    throw new Exception("Invalid parameters specified for GridLayout");
                }

                if (params.length == 2) // 2 params
                {
                    layout = new GridLayout(Integer.parseInt(params[0].trim()), // Row
                            Integer.parseInt(params[1].trim()) // Column
                    );
                } else if (params.length == 4) // 4 params
                {
                    layout = new GridLayout(Integer.parseInt(params[0].trim()), // Row
                            Integer.parseInt(params[1].trim()), // Column
                            Integer.parseInt(params[2].trim()), // HGap
                            Integer.parseInt(params[3].trim()) // VGap
                    );
                } else if (params.length == 6) // 6 params
                {
                    // Get maximum width and height
                    final int maxHeight = AppContext.getCanvas().getHeight();
                    final int maxWidth = connector.getAvailableWidth()
                            - (connector.getRoot().getPadding() << 1);
                    layout = new GridLayout(Integer.parseInt(params[0].trim()), // Row
                            Integer.parseInt(params[1].trim()), // Column
                            Integer.parseInt(params[2].trim()), // HGap
                            Integer.parseInt(params[3].trim()), // VGap
                            Util.parseLength(maxWidth, params[4].trim()), // HFill
                            Util.parseLength(maxHeight, params[5].trim()) // VFill
                    );
                } else {
                    throw new Exception(
                            "Illigal number of parameters specififed for GridLayout");
                }
            } else if ("borderLayout".equalsIgnoreCase(name)) {
                // borderLayout takes no parameters. Any parameters are rejected.
                if (params == null || params.length <= 0) {
                    layout = new DirectionalLayout();
                } else {
                    throw new Exception("Invalid parameters specified for BorderLayout");
                }
            }

            // Set the layout to the child container
            this.container.setLayout(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Container getContainer() {
        return this.container;
    }

    public final void setContainer(Container container) {
        this.container = container;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}
