/*
 * Draws and drives one form input whose byte type picks its look: type 1 draws wrapped, optionally
 * masked rows in a square box, 2 and 3 draw a circle or box toggle, 4 a rounded button caption, 8
 * a caption beside a theme arrow, and 5 to 7 rounded wrapped text. Wrapped rows are built lazily
 * by TextWrapper into wrappedLines, which setText and applyPendingText clear so the next layout or
 * paint rebuilds them. layout must run before getRequestedHeight, since only layout sets validated
 * in this code. Text staged with setPendingText takes effect, or sets a toggle's checked state,
 * only when applyPendingText runs. Pointer releases and direction keys flip the expanded state
 * that every paint path uses for highlighting, and releases can send the default command to the
 * listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Represents a form control.
 */
public final class FormControl extends Widget {
    // tag name
    private String tag;

    // control text
    private String text;
    
    // new text, applied by applyPendingText()
    private String pendingText;
    
    // control caption, shown by buttons and combo boxes
    private String caption;
    
    // is control enabled
    private boolean enabled = true;
    
    // maximum width of the control
    private int maxWidth = 1000;
    
    // control type
    private byte type = 1;
    
    // character count used to calculate the preferred width
    private int columns = 200;

    // text offset
    private int offset = 100;

    // the count of visible lines
    private int lineCount = 1;
    
    // the control is checked
    private boolean checked = false;
    
    // control flag
    private int flags = 0;

    // wrapped text lines
    private Vector wrappedLines = null;

    // arrow image
    private Image arrowImage = null;
    
    // a key was pressed on this widget 
    private boolean pressed = false;
    
    /**
     * FormControl constructor.
     */
    public FormControl() {
    }

    /**
     * FormControl constructor.
     * @param type
     */
    public FormControl(byte type) {
        // Only this constructor loads a font, and only when the inherited font is still null; the
        // no-argument constructor keeps type 1 and leaves font as inherited.
        this.type = type;
        if (font == null) {
            // Every paint path and getPreferredSize call font methods, so a control needs a font
            // before it is laid out or painted.
            font = AppContext.getTheme().getFont("font");
        }
    }
    
    /**
     * Computes the wrapped lines and the size of the control.
     */
    public final void layout() {
        // A size already set on the widget wins over the preferred size; it becomes the wrap box
        // for type 1 and the fallback width and height.
        int[] dimension;
        dimension = getSize();
        if (dimension == null) {
            dimension = getPreferredSize();
        }
        // Only type 1 wraps here; types 5 to 7 wrap lazily in paintRoundedText, and the other
        // types draw their caption without wrapping.
        if (type == 1) {
            wrappedLines = TextWrapper.wrap(text, font, dimension[0], dimension[1]);
        }
        // Width and height are filled only when both are still zero, so a size given earlier is
        // kept even after the text changes.
        if (width == 0 && height == 0) {
            width = dimension[0];
            height = dimension[1];
        }
        // getRequestedHeight throws unless this flag is set.
        validated = true;
    }


    /**
     * Returns whether the control is enabled.
     */
    public final boolean isFocusable() {
        // The same flag serves as both the enabled state and focusability; setFocusable writes it.
        return enabled;
    }

    /**
     * FormControl.
     * @param g graphics
     */
    public final void paint(Graphics g) {
        // Each case draws relative to the widget origin using getWidth and getHeight; a type with
        // no case, such as 0, draws nothing.
        switch (type) {
        case 1: {
            int x;
            int y;

            // if wrapped lines are not created yet then create
            if (wrappedLines == null) {
                // Rewraps here when the text changed after layout, using the same size rule as
                // layout.
                int[] dimension;
                dimension = getSize();
                if (dimension == null) {
                    dimension = getPreferredSize();
                }
                wrappedLines = TextWrapper.wrap(text, font, dimension[0], dimension[1]);
            }
            
            int ftVAnchr = getVerticalAnchor();
            int ftHAnchr = getHorizontalAnchor();
            Theme th = AppContext.getTheme();

            int widgetWidth = getWidth();
            int widgetHeight = getHeight();
            Vector t = wrappedLines;
            int fontHeight = font.getFontHeight();
            int rowCount = t.size();
            String chars;
            // The block height counts every wrapped row, not only those within lineCount, so
            // centered or bottom anchoring places rows as if all were drawn; with lineCount 1 and
            // three rows, only the first row shows, at its place in the three-row block.
            int ftHeight = fontHeight * t.size();
            
            // A background equal to 0xff000000 skips the fill; any other value fills inside the
            // border, inset by 2.
            if (backgroundColor != 0xff000000) {
                g.setColor(backgroundColor);
                g.fillRect(2, 2, widgetWidth - 3, widgetHeight - 3);
            }
            // At most lineCount rows are drawn, and extra wrapped rows are cut.
            for (int i = 0; i < rowCount && i < lineCount; i++) {
                chars = (String) t.elementAt(i);
                // masked text
                if ((flags & TextField.PASSWORD) == TextField.PASSWORD) {
                    // The masked flag replaces every character with '*'. The length stays
                    // the same, so widths and alignment follow the masked string.
                    int len = chars.length();
                    chars = "";
                    for (int i2 = 0; i2 < len; i2++) {
                        chars += "*";
                    }
                }

                x =  0;
                y =  0;
                // Vertical anchor 16 ends the block 4 pixels above the bottom, 32 centers it, and
                // 8 starts it 4 pixels below the top; any other value leaves y at 0. Example:
                // height 40, font height 12, two rows: centered gives y 8 and 20, and anchor 16
                // gives 12 and 24.
                switch (ftVAnchr) {
                    case 16:
                        y = (widgetHeight - ftHeight) + (fontHeight) * i - 4;
                        break;
                    case 32:
                        y = (widgetHeight / 2) - (ftHeight / 2) + fontHeight * i;
                        break;
                    case 8:
                        y = (fontHeight) * i + 4;
                }

                // Horizontal anchor 1 centers each row by its own width, 2 right-aligns it with a
                // 4-pixel margin, and 4 uses a 4-pixel left margin; any other value leaves x at 0.
                // With width 100 and a row 30 wide, centered x is 35 and right-aligned x is 66.
                switch (ftHAnchr) {
                    case 1:
                        x = widgetWidth / 2 - font.stringWidth(chars) / 2;
                        break;
                    case 2:
                        x = widgetWidth - font.stringWidth(chars) - 4;
                        break;
                    case 4:
                        x = 4;
                        break;
                }
                g.setColor(foregroundColor);
                font.drawString(g, chars, x, y, Graphics.TOP | Graphics.LEFT);
            }

            // draw border
            g.setColor(th.getColor("border.color"));
            // The border is drawn after the text so it stays above rows that reach the edge.
            g.drawRect(2, 2, widgetWidth - 4, widgetHeight - 4);
            
            // An expanded control gets a second outline one pixel outside the border, in the
            // active link color.
            if (isExpanded()) {
                g.setColor(th.getColor("link.active.bg.color"));
                g.drawRect(1, 1, widgetWidth - 2, widgetHeight - 2);
            }
            break;
        }
        case 2:
        case 3: {
            // paint toggle 
            paintToggle(g);
            break;
        }
        case 4: {
            // paint button 
            int x;
            int y;
            
            int ftVAnchr = getVerticalAnchor();
            int ftHAnchr = getHorizontalAnchor();
            Theme th = AppContext.getTheme();
            int widgetWidth = getWidth();
            int widgetHeight = getHeight();
            
            // Expanded buttons fill with the active link background instead of backgroundColor,
            // and the caption then switches to the active link foreground.
            if (isExpanded()) {
                g.setColor(th.getColor("link.active.bg.color"));
                g.fillRoundRect(0, 0, widgetWidth, widgetHeight, 6, 6);
            }
            else if (backgroundColor != 0xff000000) {
                g.setColor(backgroundColor);
                g.fillRoundRect(0, 0, widgetWidth, widgetHeight, 6, 6);
            }
            int fontHeight = font.getFontHeight();
            // The button shows caption, not text, as a single line, so vertical placement uses one
            // font height with 3-pixel margins.
            String chars = caption;

            x =  0;
            y =  0;
            // Same anchor codes as the text control, but with 3-pixel margins: height 30 and font
            // height 12, centered, give y 9.
            switch (ftVAnchr) {
                case 16:
                    y = widgetHeight - fontHeight - 3;
                    break;
                case 32:
                    y = (widgetHeight - fontHeight) / 2;
                    break;
                case 8:
                    y = 3;
            }

            switch (ftHAnchr) {
                case 1:
                    x = widgetWidth / 2 - font.stringWidth(chars) / 2;
                    break;
                case 2:
                    x = widgetWidth - font.stringWidth(chars) - 3;
                    break;
                case 4:
                    x = 3;
                    break;
            }
            if (isExpanded()) {
                g.setColor(th.getColor("link.active.fg.color"));
            }
            else {
                g.setColor(foregroundColor);
            }
            font.drawString(g, chars, x, y, Graphics.TOP | Graphics.LEFT);
            
            break;
        }
        case 8: {
            // paint combo
            int x;
            int y;

            int ftVAnchr = getVerticalAnchor();
            int ftHAnchr = getHorizontalAnchor();
            Theme th = AppContext.getTheme();
            int widgetWidth = getWidth();
            int widgetHeight = getHeight();

            String chars;

            if (isExpanded()) {
                g.setColor(th.getColor("combobox.selected.bg.color"));
                g.fillRoundRect(2, 2, widgetWidth - 3, widgetHeight - 3, 6, 6);
                g.setColor(th.getColor("combobox.selected.border.color"));
                g.drawRoundRect(2, 2, widgetWidth - 3, widgetHeight - 3, 6, 6);
            }
            else {
                g.setColor(th.getColor("combobox.bg.color"));
                g.fillRoundRect(2, 2, widgetWidth - 3, widgetHeight - 3, 6, 6);
                g.setColor(th.getColor("combobox.border.color"));
                g.drawRoundRect(2, 2, widgetWidth - 3, widgetHeight - 3, 6, 6);
            }
            // The arrow image is fetched from the theme on first paint and cached, so a later
            // theme change does not replace it.
            if (arrowImage == null) {
                arrowImage = th.getComboArrowImage();
            }
            // The arrow sits 4 pixels from the right edge and is vertically centered.
            g.drawImage(arrowImage, widgetWidth - arrowImage.getWidth() - 4, (widgetHeight - arrowImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            
            int fontHeight = font.getFontHeight();
            chars = caption;

            x =  0;
            y =  0;
            switch (ftVAnchr) {
                    case 16:
                        y = widgetHeight - fontHeight - 3;
                        break;
                    case 32:
                        y = (widgetHeight - fontHeight) / 2;
                        break;
                    case 8:
                        y = 3;
            }
            
            switch (ftHAnchr) {
                case 1:
                    x = widgetWidth / 2 - font.stringWidth(chars) / 2;
                    break;
                case 2:
                    x = widgetWidth - font.stringWidth(chars) - 3;
                    break;
                case 4:
                    x = 3;
                    break;
            }    

            if (!isExpanded()) {
                g.setColor(foregroundColor);
            } else {
                g.setColor(th.getColor("combobox.selected.fg.color"));
            }
            
            // clip rect
            int cx = g.getClipX();
            // The clip and translation are saved so the caption can be clipped and shifted, then
            // both are restored for whatever paints after this widget.
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            
            // clipRect intersects the current clip, leaving a strip from x 4 to 4 pixels before
            // the arrow's left edge, so a long caption cannot draw over the arrow.
            g.clipRect(4, 0, widgetWidth - arrowImage.getWidth() - 12, widgetHeight);
            // After this shift the anchor x values count from 4, so a left-aligned caption starts
            // at 7 and a centered one sits 4 pixels right of the widget center.
            g.translate(4, 0);
            font.drawString(g, chars, x, y, Graphics.TOP | Graphics.LEFT);
            // Translating by the difference returns the origin to the saved value, whatever
            // translation happened in between.
            g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
            g.setClip(cx, cy, cw, ch);
            
            break;
        }
        case 5:
        case 6:
        case 7: {
            // paint rounded text control
            paintRoundedText(g);
            break;
        }
        }
    }

    /**
     * Paints a text control with a rounded border.
     * @param g
     */
    private void paintRoundedText(Graphics g) {
        // Same lazy wrap and size rule as the type 1 path, here for types 5 to 7.
        if (wrappedLines == null) {
            int[] dimension;
            dimension = getSize();
            if (dimension == null) {
                dimension = getPreferredSize();
            }
            wrappedLines = TextWrapper.wrap(text, font, dimension[0], dimension[1]);
        }
        int ftVAnchr = getVerticalAnchor();
        int ftHAnchr = getHorizontalAnchor();
        Theme th = AppContext.getTheme();
        int widgetWidth = getWidth();
        int widgetHeight = getHeight();
        Vector t = wrappedLines;
        String chars;
        if (backgroundColor != 0xff000000) {
            g.setColor(backgroundColor);
            g.fillRoundRect(2, 2, widgetWidth - 4, widgetHeight - 4, 6, 6);
        }
        int fontHeight = font.getFontHeight();
        int rowCount = t.size();
        // As in type 1, the block height counts all wrapped rows even when lineCount shows fewer,
        // so anchoring follows the full block.
        int ftHeight = fontHeight * t.size();
        for (int i = 0; i < rowCount && i < lineCount; i++) {
            chars = (String) t.elementAt(i);
            // masked text
            if ((flags & TextField.PASSWORD) == TextField.PASSWORD) {
                int len = chars.length();
                chars = "";
                for (int i2 = 0; i2 < len; i2++) {
                    chars += "*";
                }
            }
            
            int x;
            int y;

            x =  0;
            y =  0;
            switch (ftVAnchr) {
                case 16:
                    y = (widgetHeight - ftHeight) + (fontHeight) * i - 4;
                    break;
                case 32:
                    y = (widgetHeight / 2) - (ftHeight / 2) + fontHeight * i;
                    break;
                case 8:
                    y = (fontHeight) * i + 4;
            }

            switch (ftHAnchr) {
                case 1:
                    x = widgetWidth / 2 - font.stringWidth(chars) / 2;
                    break;
                case 2:
                    x = widgetWidth - font.stringWidth(chars) - 4;
                    break;
                case 4:
                    x = 4;
            }
            // The color is set per row; expanded text uses the active link foreground.
            if (!isExpanded()) {
                g.setColor(foregroundColor);
            } else {
                g.setColor(th.getColor("link.active.fg.color"));
            }
            font.drawString(g, chars, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // When expanded, an outer rounded outline is drawn in the active color, and the inner
        // outline below reuses that color; otherwise the inner outline uses the border color.
        if (isExpanded()) {
            g.setColor(th.getColor("link.active.bg.color"));
            g.drawRoundRect(1, 1, widgetWidth - 2, widgetHeight - 2, 8, 8);
        }
        else {
            g.setColor(th.getColor("border.color"));
        }
        g.drawRoundRect(2, 2, widgetWidth - 4, widgetHeight - 4, 6, 6);
    }

    /**
     * Paints a toggle control (type 3 as a box, otherwise as a circle).
     * @param g
     */
    private void paintToggle(Graphics g) {
        Theme th = AppContext.getTheme();
        int widgetWidth;
        int widgetHeight;
        
        // Unlike the other paint paths, a set size takes priority here over getWidth and
        // getHeight.
        if (getSize() == null) {
            widgetWidth = getWidth();
            widgetHeight = getHeight();
        } else {
            widgetWidth = getSize()[0];
            widgetHeight = getSize()[1];
        }
        // Type 3 draws a square and type 2 a circle, with the same inset steps.
        if (type == 3) {
            // Checked draws two layers, the input background inset by 2 and then a border-colored
            // mark inset by 5; a 16 by 16 toggle gets a 12 by 12 field and a 7 by 7 mark.
            if (checked) {
                g.setColor(th.getColor("input.bg.color"));
                g.fillRect(2, 2, widgetWidth - 4, widgetHeight - 4);
                g.setColor(th.getColor("border.color"));
                g.fillRect(5, 5, widgetWidth - 9, widgetHeight - 9);
            }
            else if (backgroundColor != 0xff000000) {
                g.setColor(backgroundColor);
                g.fillRect(2, 2, widgetWidth - 4, widgetHeight - 4);
            }
            // The outline is drawn last in every state so it sits above the fill.
            g.setColor(th.getColor("border.color"));
            g.drawRect(2, 2, widgetWidth - 4, widgetHeight - 4);
        }
        else {
            if (checked) {
                g.setColor(th.getColor("input.bg.color"));
                g.fillArc(2, 2, widgetWidth - 4, widgetHeight - 4, 0, 360);
                g.setColor(th.getColor("border.color"));
                g.fillArc(5, 5, widgetWidth - 9, widgetHeight - 9, 0, 360);
            }
            else if (backgroundColor != 0xff000000) {
                g.setColor(backgroundColor);
                g.fillArc(2, 2, widgetWidth - 4, widgetHeight - 4, 0, 360);
            }
            g.setColor(th.getColor("border.color"));
            g.drawArc(2, 2, widgetWidth - 4, widgetHeight - 4, 0, 360);
        }
        
        // Expansion adds a highlight: one extra square outline for type 3, and two circles, at
        // insets 1 and 0, for other types.
        if (isExpanded()) {
            g.setColor(th.getColor("link.active.bg.color"));
            if (type == 3) {
                g.drawRect(1, 1, widgetWidth - 2, widgetHeight - 2);
            }
            else {
                g.drawArc(1, 1, widgetWidth - 2, widgetHeight - 2, 0, 360);
                g.drawArc(0, 0, widgetWidth, widgetHeight, 0, 360);
            }
        }
    }


    /**
     * Applies pending text.
     */
    public final void applyPendingText() {
        // For toggle types the pending value acts only as a presence flag: any non-null string,
        // even an empty one, checks the control, and null unchecks it; text is left unchanged.
        if (type == 3 || type == 2) {
            checked = pendingText == null ? false : true;
        } else {
            // For other types, a null pending value keeps the current text, while a new text
            // clears wrappedLines so the next layout or paint rewraps it. pendingText is not
            // cleared, so a later call applies it again.
            if (pendingText != null) {
                text = pendingText;
                wrappedLines = null;
            }
        }
        // repaint runs in both branches, so a toggle change shows at once.
        repaint();
    }

    /**
     * Gets the control type.
     * @return type
     */
    public final byte getType() {
        return type;
    }

    /**
     * Sets the control width in characters.
     * @param columns character count
     */
    public final void setColumns(int columns) {
        // Read only by getPreferredSize for type 1, where it multiplies the width of 'W'.
        this.columns = columns;
    }

    /**
     * Gets text offset.
     * @return offset
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * Sets the text offset.
     * @param offset character offset
     */
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Gets the tag name.
     * @return tag name
     */
    public final String getTag() {
        return tag;
    }

    /**
     * Sets the tag name.
     * @param tag tag name
     */
    public final void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Gets the control text.
     * @return text
     */
    public final String getText() {
        return text;
    }

    /**
     * Sets the text.
     * @param text text
     */
    public final void setText(String text) {
        this.text = text;
        // Clearing the wrap cache forces the next paint or layout to rewrap, but the widget's
        // width and height are not recomputed.
        this.wrappedLines = null;
        repaint();
    }

    /**
     * Sets the pending text.
     * @param text new text
     */
    public final void setPendingText(String text) {
        // Only stored; nothing changes or repaints until applyPendingText.
        this.pendingText = text;
    }

    /**
     * Gets control flags.
     * @return control flags
     */
    public final int getFlags() {
        return flags;
    }
    
    /**
     * Sets the control flags.
     */
    public final void setFlags(int flags) {
        // The paint code tests only the TextField.PASSWORD bit, which masks each row with
        // asterisks.
        this.flags = flags;
    }
    
    /**
     * Sets the line count.
     * @param lineCount line count
     */
    public final void setLineCount(int lineCount) {
        // Limits both the rows drawn and the preferred height; 0 draws no rows.
        this.lineCount = lineCount;
    }
    
    /**
     * Sets expanded state.
     * @param value
     */
    public final void setExpanded(boolean value) {
        // Repaints after the state change so the highlight follows at once.
        super.setExpanded(value);
        this.repaint();
    }
    
    /**
     * Gets preferred size.
     * @return preferred size
     */
    public final int[] getPreferredSize() {
        int[] s;
        // Type 1 width is columns times the width of 'W' plus an 8-pixel border, capped at
        // maxWidth: a char width of 7 and 200 columns give 1408, capped to 1000. Height is
        // lineCount times the font height plus 8, so 12 times 1 plus 8 gives 20.
        if (type == 1) {
            // count the width
            int cw = font.charWidth('W') * columns + 8;
            if (cw > maxWidth) {
                cw = maxWidth;
            }
            s = new int[] {
                cw,
                font.getFontHeight() * lineCount + 8
            };
        }
        else if (type == 5 || type == 7 || type == 6) {
            // Types 5 to 7 fit the whole text on one line plus 8, capped at maxWidth: text 50 wide
            // gives 58, and null text gives the full maxWidth.
            int cw = maxWidth - 8;
            if (text != null) {
                int tw = font.stringWidth(text);
                if (tw < cw) {
                    cw = tw;
                }
            }
            s = new int[] {
                cw + 8,
                font.getFontHeight() * lineCount + 8
            };
        }
        else if (type == 4 || type == 8) {
            // Buttons and combos always take the full maxWidth, whatever the caption.
            int cw = maxWidth - 6;
            s = new int[] {
                cw + 6, 
                font.getFontHeight() * lineCount + 6
            };
            
        }
        else {
            // Toggles and any other type get a fixed 16 by 16 square.
            s = new int[] {
                16, 16
            };
        }
        
        return s;
    }
    
    /**
     * Gets the height of the validated control.
     */
    public final int getRequestedHeight() {
        // Prefers the set size and falls back to the current height.
        if (validated) {
            int[] size = getSize();
            return size != null ? size[1] : getHeight();
        }
        throw new IllegalStateException("The element is not validated.");
    }

    /**
     * Toggles the expanded state and fires the default command.
     */
    protected final void onPointerReleased(int x, int y) {
        // Without both a default command and a listener, the release changes nothing here.
        // Otherwise the expanded state flips first, and the command fires only when the control
        // became expanded, except for type 5, which fires on every release.
        if (defaultCommand != null && commandListener != null) {
            setExpanded(!isExpanded());
            if (isExpanded() || type == 5) {
                commandListener.onCommand(defaultCommand, this);
            }
        }
        // super runs in every case, after any command.
        super.onPointerReleased(x, y);
    }

    protected final void onKeyPressed(int keyCode) {
        // Marks that the press happened on this widget, so onKeyReleased can ignore a release
        // whose press went elsewhere.
        pressed = true;
        super.onKeyPressed(keyCode);
    }

    /**
     * Direction keys toggle the expanded state, other keys fire the default command.
     */
    protected final void onKeyReleased(int keyCode) {
        // Keys are mapped to game actions through the app canvas, so direction keys toggle
        // expansion whatever their key codes.
        int gameAction = AppContext.getCanvas().getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.UP:
            case Canvas.RIGHT:
            case Canvas.LEFT:
            case Canvas.DOWN:
                setExpanded(!isExpanded());
                break;
            default : {
                if (defaultCommand != null && commandListener != null) {
                    // Type 1 fires on any non-direction key and other types only on FIRE; in both
                    // cases a press on this widget must come first.
                    if (type == 1 || gameAction == Canvas.FIRE) {
                        if (pressed) {
                            commandListener.onCommand(defaultCommand, this);
                        }
                    }
                }
            }
        }
        // Reset on every release, direction keys included, so the next command needs a new press.
        pressed = false;
        
        super.onKeyReleased(keyCode);
    }
    
    public final void setFocusable(boolean value) {
        enabled = value;
    }
    
    public final boolean isChecked() {
        return checked;
    }
    
    public final void setChecked(boolean checked) {
        // Unlike setText and applyPendingText, this does not repaint.
        this.checked = checked;
    }
    
    public final String getCaption() {
        return caption;
    }
    
    public final void setCaption(String caption) {
        this.caption = caption;
    }
    
    /**
     * @param maxWidth the maxWidth to set
     */
    public final void setMaxWidth(int maxWidth) {
        // Caps the preferred width of types 1 and 4 to 8 and is read only in getPreferredSize.
        this.maxWidth = maxWidth;
    }

}
