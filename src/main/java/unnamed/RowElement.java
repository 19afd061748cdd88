/*
 * Lays out and paints one selectable list row whose line vectors are rebuilt lazily. Setters store
 * a string and clear lines or detailLines, and paint or getPreferredSize then calls layout, which
 * wraps the strings and derives the height. paint draws the background, selection, icon, header
 * and detail lines placed by the horizontal anchor, and a bottom border. It then starts a
 * MarqueeThread for an unwrapped header wider than the row while expanded. Pointer and key
 * releases toggle expansion and fire the default command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row with header lines from the text and detail lines from description, hint, comment, footer and
 * caption, plus an optional icon at the left. The text is cleared once wrapped, and lines and
 * detailLines hold the result.
 */
public final class RowElement extends Widget implements Renderable {
    /** Shared by every row. */
    private static FontWrapper font;

    private String text;
    private String description;
    private String hint;
    private String comment;
    private String footer;
    private String caption;
    /**
     * Colour of the detail lines while the row is not expanded; header lines use foregroundColor
     * instead.
     */
    private int textColor;
    /**
     * When false, the header stays one unwrapped line, and only then may paint start the marquee.
     */
    private boolean wrapText;
    private Vector lines;
    private Vector detailLines;
    private Image icon;
    /**
     * Kept apart from the image. layout and paint size and place everything by these two values,
     * and the icon is drawn only when both are above 0.
     */
    private int iconWidth;
    private int iconHeight;
    private FontWrapper headerFont;
    private FontWrapper selectedHeaderFont;
    private FontWrapper smallFont;
    private boolean enabled;
    private boolean highlighted2;
    boolean scrolling;
    int scrollOffset;
    private boolean keyPressed;
    
    public RowElement() {
        this.wrapText = false;
        this.lines = null;
        this.detailLines = null;
        this.headerFont = null;
        this.selectedHeaderFont = null;
        this.enabled = true;
        this.highlighted2 = false;
        this.scrolling = false;
        this.scrollOffset = 0;
        this.keyPressed = false;
        if (RowElement.font == null) {
            RowElement.font = AppContext.getTheme().getFont("row.font");
        }
        // The three instance fonts were just set to null, so these checks always pass and each new
        // row fetches its fonts from the theme. Only the static font is fetched once.
        if (this.headerFont == null) {
            this.headerFont = AppContext.getTheme().getFont("row.header.font");
        }
        if (this.selectedHeaderFont == null) {
            this.selectedHeaderFont = AppContext.getTheme().getFont("row.selected.header.font");
        }
        if (this.smallFont == null) {
            this.smallFont = AppContext.getTheme().getFont("small.font");
        }
        // 0xff000000 means no background is filled
        this.backgroundColor = 0xff000000;
        this.textColor = AppContext.getTheme().getColor("row.fg.color");
    }
    
    public final void layout() {
        // A row with no detail strings and no detail vector gets a header font derived with style
        // 0. headerFont itself is replaced, so each later layout of such a row derives again from
        // the result.
        if (this.description == null && this.hint == null && this.comment == null && this.footer == null && this.caption == null && this.detailLines == null) {
            this.headerFont = this.headerFont.deriveWithStyle(0);
        }
        final int width = this.getWidth() - 8;
        // The wrap width works out to getWidth() minus iconWidth minus 8, the room right of where
        // the text starts. For example, 240 wide with a 30 px icon gives 232 - 30 = 202.
        final int wrapWidth = width - this.iconWidth;
        // lines is rebuilt only after setText clears it, so later changes to wrapping, width or
        // icon width leave the existing header lines as they are.
        if (this.lines == null) {
            if (this.wrapText) {
                this.lines = TextWrapper.wrap(this.text, this.headerFont, wrapWidth, wrapWidth);
            }
            else {
                (this.lines = new Vector()).addElement(this.text);
            }
            this.text = null;
        }
        if ((this.description != null && this.description.trim().length() > 0) || (this.hint != null && this.hint.trim().length() > 0) || (this.comment != null && this.comment.trim().length() > 0) || (this.footer != null && this.footer.trim().length() > 0) || (this.caption != null && this.caption.trim().length() > 0)) {
            // No vector is created when every detail string is null or blank, so detailLines stays
            // null for such rows. The vector is made anew from all the detail strings, which are
            // kept, so a later setter adds to them and a layout again appends nothing twice.
            this.detailLines = new Vector();
        }
        // Detail lines are appended in a fixed order: description, hint, comment, footer, caption.
        // Each is wrapped with the small font and skipped when null or blank.
        if (this.description != null && this.description.trim().length() > 0) {
            final Vector wrapped = TextWrapper.wrap(this.description, this.smallFont, wrapWidth, wrapWidth);
            for (int i = 0; i < wrapped.size(); ++i) {
                this.detailLines.addElement(wrapped.elementAt(i));
            }
        }
        if (this.hint != null && this.hint.trim().length() > 0) {
            final Vector wrapped = TextWrapper.wrap(this.hint, this.smallFont, wrapWidth, wrapWidth);
            for (int i = 0; i < wrapped.size(); ++i) {
                this.detailLines.addElement(wrapped.elementAt(i));
            }
        }
        if (this.comment != null && this.comment.trim().length() > 0) {
            final Vector wrapped = TextWrapper.wrap(this.comment, this.smallFont, wrapWidth, wrapWidth);
            for (int i = 0; i < wrapped.size(); ++i) {
                this.detailLines.addElement(wrapped.elementAt(i));
            }
        }
        if (this.footer != null && this.footer.trim().length() > 0) {
            final Vector wrapped = TextWrapper.wrap(this.footer, this.smallFont, wrapWidth, wrapWidth);
            for (int i = 0; i < wrapped.size(); ++i) {
                this.detailLines.addElement(wrapped.elementAt(i));
            }
        }
        if (this.caption != null && this.caption.trim().length() > 0) {
            final Vector wrapped = TextWrapper.wrap(this.caption, this.smallFont, wrapWidth, wrapWidth);
            for (int i = 0; i < wrapped.size(); ++i) {
                this.detailLines.addElement(wrapped.elementAt(i));
            }
        }
        // Height is the header lines times the header font height plus the detail lines times the
        // small font height, raised to the icon height, plus 8. For example, 1 header line at 16
        // px and 2 detail lines at 12 px give 40. A 30 px icon leaves that at 40, so the height is
        // 48.
        this.height = this.headerFont.getFontHeight() * this.lines.size();
        if (this.detailLines != null) {
            this.height += this.smallFont.getFontHeight() * this.detailLines.size();
        }
        // The 8 covers the 4 px top offset that paint starts from and 4 px below the last line.
        this.height = Math.max(this.height, this.iconHeight) + 8;
        this.validated = true;
    }
    
    public final boolean isFocusable() {
        return this.enabled;
    }
    
    public final void setFocusable(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public final void paint(final Graphics graphics) {
        // A row without detail strings keeps detailLines null, so this calls layout on every paint
        // of it. lines is already set then, so only the header font and the height are recomputed.
        if (this.lines == null || this.detailLines == null) {
            this.layout();
        }
        final int horizontalAnchor = this.getHorizontalAnchor();
        final Theme theme = AppContext.getTheme();
        final int width = this.getWidth();
        final int height = this.getHeight();
        if (this.backgroundColor != 0xff000000) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, 0, width, height);
        }
        // Selection is painted first so the icon and text are drawn over it.
        if (this.isExpanded()) {
            theme.paintSelection(graphics, height);
        }
        if (this.icon != null && this.iconWidth > 0 && this.iconHeight > 0) {
            // The icon sits 4 px from the left edge, centred vertically.
            graphics.drawImage(this.icon, 4, (height - this.iconHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }
        int y = 4;
        int indent = 0;
        // Text starts 4 px right of the icon, which sits 4 px from the edge, so with a 30 px icon
        // left-anchored text begins at x 38.
        if (this.iconWidth > 0) {
            indent = this.iconWidth + 4;
        }
        int x = indent + 4;
        if (!this.isExpanded()) {
            graphics.setColor(this.foregroundColor);
        }
        else {
            graphics.setColor(theme.getColor("row.hover.fg.color"));
        }
        // Line spacing always uses headerFont's height, even when the expanded row draws with
        // selectedHeaderFont.
        final int fontHeight = this.headerFont.getFontHeight();
        for (int size = this.lines.size(), i = 0; i < size; ++i) {
            final String line = (String)this.lines.elementAt(i);
            FontWrapper fontWrapper;
            if (this.isExpanded()) {
                fontWrapper = this.selectedHeaderFont;
            }
            else {
                fontWrapper = this.headerFont;
            }
            // 4, 1 and 2 are the anchors left, centre and right. Any other anchor keeps the
            // previous x.
            switch (horizontalAnchor) {
                case 4: {
                    x = indent + 4;
                    break;
                }
                case 1: {
                    // Centred on the row width and shifted right by the icon indent: width 240, a
                    // 100 px line and indent 34 give x 120 - 50 + 34 = 104.
                    x = width / 2 - fontWrapper.stringWidth(line) / 2 + indent;
                    break;
                }
                case 2: {
                    // The right anchor puts the line flush with the right edge, with no margin and
                    // no icon indent.
                    x = width - fontWrapper.stringWidth(line);
                    break;
                }
            }
            // The marquee offset shifts every header line; detail lines below ignore it.
            x += this.scrollOffset;
            fontWrapper.drawString(graphics, line, x, y, Graphics.TOP | Graphics.LEFT);
            y += fontHeight;
        }
        if (this.detailLines != null) {
            final int smallFontHeight = this.smallFont.getFontHeight();
            for (int size = this.detailLines.size(), i = 0; i < size; ++i) {
                final String line = (String)this.detailLines.elementAt(i);
                switch (horizontalAnchor) {
                    case 4: {
                        x = indent + 4;
                        break;
                    }
                    case 1: {
                        x = width / 2 - this.smallFont.stringWidth(line) / 2 + indent;
                        break;
                    }
                    case 2: {
                        x = width - this.smallFont.stringWidth(line);
                        break;
                    }
                }
                if (!this.isExpanded()) {
                    graphics.setColor(this.textColor);
                }
                else {
                    graphics.setColor(theme.getColor("row.hover.fg.color"));
                }
                this.smallFont.drawString(graphics, line, x, y, Graphics.TOP | Graphics.LEFT);
                y += smallFontHeight;
            }
        }
        // A 1 px separator on the bottom pixel row, drawn after all text.
        graphics.setColor(theme.getColor("row.border.color"));
        graphics.drawLine(0, height - 1, width, height - 1);
        // Only the first header line is measured, with the selected font. A 250 px line in a 240
        // px row gives 254 > 240 and starts the thread. Setting the flag before start keeps
        // repaints from starting another while it stays true.
        if (!this.wrapText && this.isExpanded()) {
            graphics.setColor(this.foregroundColor);
            final String line = (String)this.lines.elementAt(0);
            final int stringWidth = this.selectedHeaderFont.stringWidth(line);
            if (stringWidth + 4 > this.getWidth() && !this.scrolling) {
                this.scrolling = true;
                new MarqueeThread(this, stringWidth).start();
            }
        }
    }
    
    /**
     * Clearing lines makes the next paint or getPreferredSize wrap the new text; this method does
     * not lay out by itself.
     */
    public final void setText(final String text) {
        this.text = text;
        this.lines = null;
        this.repaint();
    }
    
    /**
     * Clearing detailLines makes the next paint run layout, which rebuilds the vector from all
     * five detail strings. The four setters below work the same way.
     */
    public final void setDescription(final String description) {
        this.description = description;
        this.detailLines = null;
        this.repaint();
    }
    
    public final void setHint(final String hint) {
        this.hint = hint;
        this.detailLines = null;
        this.repaint();
    }
    
    public final void setComment(final String comment) {
        this.comment = comment;
        this.detailLines = null;
        this.repaint();
    }
    
    public final void setFooter(final String footer) {
        this.footer = footer;
        this.detailLines = null;
        this.repaint();
    }
    
    public final void setCaption(final String caption) {
        this.caption = caption;
        this.detailLines = null;
        this.repaint();
    }
    
    public final void setExpanded(final boolean b) {
        super.setExpanded(b);
        this.repaint();
    }
    
    /**
     * Returns the width as currently set, since layout computes only the height. layout runs here
     * only when the header lines are missing.
     */
    public final int[] getPreferredSize() {
        if (this.lines == null) {
            this.layout();
        }
        return new int[] { this.width, this.height };
    }
    
    public final int getRequestedHeight() {
        if (!this.validated) {
            throw new IllegalStateException("The element is not validated.");
        }
        final int[] size = this.getSize();
        return size != null ? size[1] : this.getHeight();
    }
    
    /**
     * With a default command and a listener, each tap flips expansion and fires the command only
     * when the tap expands the row.
     */
    protected final void onPointerReleased(final int x, final int y) {
        if (this.defaultCommand != null && this.commandListener != null) {
            this.setExpanded(!this.isExpanded());
            if (this.isExpanded()) {
                this.commandListener.onCommand(this.defaultCommand, this);
            }
        }
        super.onPointerReleased(x, y);
    }
    
    protected final void onKeyPressed(final int keyCode) {
        this.keyPressed = true;
        super.onKeyPressed(keyCode);
    }
    
    protected final void onKeyReleased(final int keyCode) {
        final int gameAction = AppContext.getCanvas().getGameAction(keyCode);
        // The press flag makes FIRE act only when the press was also seen by this row.
        if (gameAction == Canvas.LEFT || gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT || gameAction == Canvas.UP) {
            this.setExpanded(!this.isExpanded());
        }
        else if (this.defaultCommand != null && this.commandListener != null && gameAction == Canvas.FIRE && this.keyPressed) {
            this.commandListener.onCommand(this.defaultCommand, this);
        }
        this.keyPressed = false;
        super.onKeyReleased(keyCode);
    }
    
    /**
     * The image's own size is not read; setIconWidth and setIconHeight decide whether and where it
     * is drawn. A null icon causes no repaint.
     */
    public final void setIcon(final Image icon) {
        this.icon = icon;
        if (icon != null) {
            this.repaint();
        }
    }
    
    public final void setIconWidth(final int iconWidth) {
        this.iconWidth = iconWidth;
    }
    
    public final void setIconHeight(final int iconHeight) {
        this.iconHeight = iconHeight;
    }
    
    /**
     * Takes effect only when lines is next rebuilt after setText.
     */
    public final void setWrapping(final boolean wrapText) {
        this.wrapText = wrapText;
    }
    
    public final void setTextColor(final int textColor) {
        this.textColor = textColor;
    }
    
    public final boolean isHighlighted() {
        return this.highlighted2;
    }
    
    public final void setHighlighted2(final boolean highlighted2) {
        this.highlighted2 = highlighted2;
    }
}
