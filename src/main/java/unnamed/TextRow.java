/*
 * Draws a list row: a header wrapped in the header font, then subtitle, note, footer, extra and
 * hint lines wrapped in the row font, between optional left and right images. Setters clear the
 * cached wrapped lines and repaint. Paint lays the row out again when either list is cleared,
 * getPreferredSize only when the header list is, and layout recomputes the height. Releasing the
 * pointer toggles expansion and fires the default command when the row expands. Arrow keys toggle
 * expansion, and FIRE fires the command only if the key press also landed on this row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Row class which fits text on its width.
 */
public final class TextRow extends Widget {
    private String text;
    private String subtitle;
    private String note;
    private String footer;
    private String extra;
    private String hint;
    /**
     * Wrapped header lines; null marks them as needing a new layout.
     */
    private Vector textLines = null;
    /**
     * Wrapped lines of all detail texts in their fixed order; null marks them stale.
     */
    private Vector detailLines = null;
    private Image leftImage;
    private Image rightImage;
    private FontWrapper headerFont = null;

    // Flag for focusability
    private boolean focusable = true;
    /**
     * Set by a key press on this row and cleared on every release, so FIRE acts only on a full
     * press and release here.
     */
    private boolean pressed = false;

    /**
     * Takes the fonts from the theme's row.font and row.header.font entries when none is set yet.
     */
    public TextRow() {
        if (this.font == null) {
            this.font = AppContext.getTheme().getFont("row.font");
        }
        if (this.headerFont == null) {
            this.headerFont = AppContext.getTheme().getFont("row.header.font");
        }
    }

    public final void layout() {
        int leftColumnWidth;
        int rightColumnWidth;
        // Layout horizontal edges
        int availableWidth = getWidth() - 8;
        if (leftImage != null) {
            availableWidth -= leftImage.getWidth();
        }
        if (rightImage != null) {
            availableWidth -= rightImage.getWidth();
        }
        // Example: width 240 with a 32 px left image and no right image leaves 240 - 8 - 32 - 8 =
        // 192 px for text.
        availableWidth -= 8;

        // Both columns get the same width, so every wrapped line fits the same span.
        leftColumnWidth = rightColumnWidth = availableWidth;

        // Compute text wrapping of the header text
        textLines = TextWrapper.wrap(text, headerFont, leftColumnWidth, rightColumnWidth);

        // Wrap the detail texts
        detailLines = new Vector();

        // A detail text is wrapped only when it has non-blank content, and its lines are appended
        // in the order subtitle, note, footer, extra, hint.
        if (subtitle != null && subtitle.trim().length() > 0) {
            Vector lines = TextWrapper.wrap(this.subtitle, this.font,
                    leftColumnWidth, rightColumnWidth);
            for (int i = 0; i < lines.size(); i++) {
                detailLines.addElement(lines.elementAt(i));
            }
        }

        if (note != null && note.trim().length() > 0) {
            Vector lines = TextWrapper.wrap(this.note, this.font,
                    leftColumnWidth, rightColumnWidth);
            for (int i = 0; i < lines.size(); i++) {
                detailLines.addElement(lines.elementAt(i));
            }
        }

        if (footer != null && footer.trim().length() > 0) {
            Vector lines = TextWrapper.wrap(this.footer, this.font,
                    leftColumnWidth, rightColumnWidth);
            for (int i = 0; i < lines.size(); i++) {
                detailLines.addElement(lines.elementAt(i));
            }
        }

        if (extra != null && extra.trim().length() > 0) {
            Vector lines = TextWrapper.wrap(extra, this.font,
                    leftColumnWidth, rightColumnWidth);
           for (int i = 0; i < lines.size(); i++) {
                detailLines.addElement(lines.elementAt(i));
            }
        }

        if (hint != null && hint.trim().length() > 0) {
            Vector lines = TextWrapper.wrap(hint, this.font,
                    leftColumnWidth, rightColumnWidth);
            for (int i = 0; i < lines.size(); i++) {
                detailLines.addElement(lines.elementAt(i));
            }
        }

        // Measure height of this widget
        height = headerFont.getFontHeight() * textLines.size();
        // Example: 2 header lines at 14 px and 3 detail lines at 12 px give 64 px. A 70 px image
        // raises this to 70, and the 8 px padding below makes 78.
        height += font.getFontHeight() * detailLines.size();
        if (leftImage != null) {
            height = Math.max(height, leftImage.getHeight());
        }
        if (rightImage != null) {
            height = Math.max(height, rightImage.getHeight());
        }
        height += 8;

        // Mark this widget validated
        validated = true;
    }


    // Flag for focusability
    public final boolean isFocusable() {
        return focusable;
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public final void paint(Graphics g) {
        Vector _detailLines, _textLines;
        int lineHeight, numLine, x, y;
        Theme theme;
        int width, height;
        // Do some validation, if needed
        if (this.textLines == null || this.detailLines == null) {
            // Setters clear one of the two lists, so paint lays the row out again before drawing.
            layout();
        }

        theme = AppContext.getTheme();
        width = this.getWidth();
        height = this.getHeight();

        // Paint background
        if (backgroundColor != 0xff000000) {
            // 0xff000000 means the row has no background colour of its own, in which case the
            // theme's row.bg.color is used.
            g.setColor(backgroundColor);
        }
        else {
            g.setColor(theme.getColor("row.bg.color"));
        }

        g.fillRect(0, 0, width, height);

        // Draw background glows, if the row is highlighted
        if (isExpanded()) {
            theme.paintSelection(g, height);
        }

        // Paint the left image, if exists
        if (leftImage != null) {
            g.drawImage(leftImage, 4, 4,
                    Graphics.TOP | Graphics.LEFT);
        }

        // Paint the right image, if exists
        if (rightImage != null) {
            // The right image is centred vertically, 4 px from the right edge. The left image sits
            // 4 px from the top-left corner.
            g.drawImage(rightImage,
                    width - rightImage.getWidth() - 4,
                    (height - rightImage.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        // Cell spacing on Top-left
        y = 4;
        // Text starts 4 px after the left image, or 4 px from the edge without one, matching the
        // space that layout subtracts.
        x = ((leftImage != null) ? leftImage.getWidth() + 4 : 0)
                + 4;

        // Set the text color
        g.setColor(theme.getColor("row.fg.color"));

       // Save to local varaibles
        _textLines = this.textLines;
        _detailLines = this.detailLines;

        // Paint the header
        lineHeight = headerFont.getFontHeight();
        numLine = _textLines.size();
        for (int i = 0; i < numLine; i++) {
            String line = (String) _textLines.elementAt(i);
            // Header lines are drawn before detail lines, each one font height below the last.
            // This y advance must match the height counted in layout.
            headerFont.drawString(g, line, x, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }

        // Paint the detail lines
        lineHeight = font.getFontHeight();
        numLine = _detailLines.size();
        for (int i = 0; i < numLine; i++) {
            String line = (String) _detailLines.elementAt(i);
            font.drawString(g, line, x, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }

        // Paint the bottom border
        g.setColor(theme.getColor("row.border.color"));
        // The border uses the last pixel row of the row's height.
        g.drawLine(0, height - 1, width, height - 1);
    }

    /**
     * Only the header cache is cleared, which is enough for both paint and getPreferredSize to lay
     * the row out again.
     */
    public final void setText(String text) {
        this.text = text;

        // Invalidate layout
        textLines = null;

        // Repaint the row
        repaint();
    }

    /**
     * Only the detail cache is cleared: paint will lay out again, but getPreferredSize keeps the
     * old height until the header list is also cleared.
     */
    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;

        // Invalidate layout
        detailLines = null;

        // Repaint the row
        repaint();
    }

    public final void setNote(String note) {
        this.note = note;

        // Invalidate layout
        detailLines = null;

        // Repaint the row
        repaint();
    }

    public final void setFooter(String footer) {
        this.footer = footer;

        // Invalidate layout
        detailLines = null;

        // Repaint the row
        repaint();
    }

    public final void setExtra(String extra) {
        this.extra = extra;

        // Invalidate layout
        detailLines = null;

        // Repaint the row
        repaint();
    }

    public final void setHint(String hint) {
        this.hint = hint;

        // Invalidate layout
        detailLines = null;

        // Repaint the row
        repaint();
    }

    public final void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        repaint();
    }

    /**
     * Returns the current width and the height from the last layout.
     */
    public final int[] getPreferredSize() {
        if (textLines == null) {
            layout();
        }

        return new int[]{width, height};
    }

    /**
     * Needs a completed layout. An explicitly set size takes precedence over the laid-out height.
     */
    public final int getRequestedHeight() {
        if (!validated) {
            throw new IllegalStateException("The element is not validated.");
        }

        int[] size = getSize();
        return size != null ? size[1] : getHeight();
    }

    protected final void onPointerReleased(int x, int y) {
        if (defaultCommand != null && commandListener != null) {
            // Expansion toggles only when the row has both a default command and a listener. The
            // command fires on the release that expands the row, not on the one that collapses it.
            setExpanded(!isExpanded());

            // Fire command listener, if the item became expanded
            if (isExpanded()) {
                commandListener.onCommand(defaultCommand, this);
            }
        }
        super.onPointerReleased(x, y);
    }

    protected final void onKeyPressed(int keyCode) {
        pressed = true;
        super.onKeyPressed(keyCode);
    }

    protected final void onKeyReleased(int keyCode) {
        int gameAction = AppContext.getCanvas().getGameAction(keyCode);

        if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT ||
                gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
            // Arrow keys toggle expansion whether or not a command is set.
            setExpanded(!isExpanded());
        }
        else {
            if (defaultCommand != null && commandListener != null) {
                // Fire command listener on FIRE, if the key was pressed on this row
                if ((gameAction == Canvas.FIRE) && pressed)
                    commandListener.onCommand(defaultCommand, this);
            }
        }
        pressed = false;
        super.onKeyReleased(keyCode);
    }

    /**
     * A null or blank URL keeps the current image. Loading a new image does not clear the cached
     * lines, so the text width changes only after a setter clears a cache or layout runs again.
     */
    public final void setLeftImage(String imgUrl) {
        if (imgUrl != null && imgUrl.trim().length() > 0) {
            RequestOptions options = new RequestOptions(false);
            this.leftImage = FormSubmitter.loadImage(imgUrl, options);
        }
    }

    public final void setRightImage(String imgUrl) {
        if (imgUrl != null && imgUrl.trim().length() > 0) {
            RequestOptions options = new RequestOptions(false);
            this.rightImage = FormSubmitter.loadImage(imgUrl, options);
        }
    }
}
