/*
 * Lays out and paints one grid row with up to six text columns, each with its own text, width
 * spec, color and alignment stored by setters before layout. layout resolves each width spec
 * against the row width, wraps the text to fit and sets the row height from the tallest column.
 * paint lays the row out first if it is not validated, then draws the columns left to right,
 * moving an x offset past each painted column. A pointer release or an arrow-key release toggles
 * expansion, and a FIRE release, or a pointer release that expands the row, sends the default
 * command to the command listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GridRow extends Widget {
    
    // background color value meaning "do not fill the background"
    private static final int TRANSPARENT = 0xFF000000;
    
    /**
     * Read by isFocusable together with visible; setFocusable writes this field rather than the
     * base class flag, so the listener setters in Widget have no effect on whether a row is
     * focusable.
     */
    private boolean selectable = true;

    /**
     * Chooses between the header and normal theme fonts in layout.
     */
    private boolean header = false;
    
    /**
     * Column texts; null or empty text leaves a column without wrapped lines, so paint skips it.
     */
    private String column1Text;
    private String column2Text;
    private String column3Text;
    private String column4Text;
    private String column5Text;
    private String column6Text;

    /**
     * Each spec is either a pixel count such as "60" or a share of the row width such as "25%";
     * layout turns them into the pixel widths below.
     */
    private String column1WidthSpec;
    private String column2WidthSpec;
    private String column3WidthSpec;
    private String column4WidthSpec;
    private String column5WidthSpec;
    private String column6WidthSpec;

    private int column1Width;
    private int column2Width;
    private int column3Width;
    private int column4Width;
    private int column5Width;
    private int column6Width;

    /**
     * All start at the theme's grid.row.fg.color and are set on the Graphics before that column's
     * lines are drawn.
     */
    private int column1Color;
    private int column2Color;
    private int column3Color;
    private int column4Color;
    private int column5Color;
    private int column6Color;

    /**
     * All start as Graphics.LEFT, which is 4 in MIDP and so takes the x = pos case in paint.
     */
    private int column1Align;
    private int column2Align;
    private int column3Align;
    private int column4Align;
    private int column5Align;
    private int column6Align;

    /**
     * Wrapped lines per column, rebuilt on every layout; null makes paint skip the column.
     */
    private Vector column1Lines;
    private Vector column2Lines;
    private Vector column3Lines;
    private Vector column4Lines;
    private Vector column5Lines;
    private Vector column6Lines;
    
    /**
     * Set on key press and cleared on every key release, so a FIRE release sends the default
     * command only when the matching press also reached this row.
     */
    private boolean selectPending = false;
    
    /**
     * Runs after the Widget constructor, so the theme background color set there is replaced by
     * TRANSPARENT and paint skips the fill.
     */
    public GridRow() {
        super();
        
        // set the defaults
        backgroundColor = TRANSPARENT;
        
        int color = AppContext.getTheme().getColor("grid.row.fg.color");
        column1Color = column2Color = column3Color = column4Color = column5Color = column6Color = color;

        column1Align = column2Align = column3Align = column4Align = column5Align = column6Align = Graphics.LEFT;
    }
    
    /**
     * Turns a width spec into pixels: null gives 0, a trailing percent sign takes that share of
     * the current row width, and anything else is read as pixels. For a row 240 wide, " 25% "
     * trims to "25%" and gives 240 * 25 / 100 = 60, rounded down by integer division. A spec that
     * is not a whole number, such as "abc" or a bare "%", makes Integer.parseInt throw
     * NumberFormatException. The row width must be set before layout for percentages to mean
     * anything.
     */
    private int parseWidth(String widthSpec) {
        if (widthSpec == null) {
            return 0;
        } else {
            widthSpec = widthSpec.trim();
            if (widthSpec.endsWith("%")) {
                widthSpec = widthSpec.substring(0, widthSpec.length() - 1);
                int percentage = Integer.parseInt(widthSpec);
                return (width * percentage) / 100;
            } else {
                return Integer.parseInt(widthSpec);
            }
        }
    }
    
    public final void layout() {
        // The font is fetched only while none is set, so a font from setFont, or one chosen by an
        // earlier layout, is kept.
        if (font == null) {
            Theme theme = AppContext.getTheme();
            font = 
                theme.getFont(header ? 
                    "grid.row.header.font" : 
                    "grid.row.font");
        }
        
        // Widths are resolved on each layout, so a later setWidth changes percentage columns only
        // after the row is laid out again; setWidth does not clear validated.
        column1Width = parseWidth(column1WidthSpec);
        column2Width = parseWidth(column2WidthSpec);
        column3Width = parseWidth(column3WidthSpec);
        column4Width = parseWidth(column4WidthSpec);
        column5Width = parseWidth(column5WidthSpec);
        column6Width = parseWidth(column6WidthSpec);
        
        // Height is rebuilt from zero as the tallest wrapped column: with a 12-pixel font, columns
        // wrapping to 1, 3 and 2 lines give 3 * 12 = 36 before the padding added below.
        height = 0;

        // Null or empty text leaves the column without lines, so it is not painted.
        column1Lines = column2Lines = column3Lines = column4Lines = column5Lines = column6Lines = null;
        if (column1Text != null && !"".equals(column1Text)) {
            // Text wraps to the column width less 8 pixels, passed for both width arguments of
            // TextWrapper.wrap; the right-aligned x in paint takes the same 8 off the column's
            // right edge.
            column1Lines = 
                TextWrapper.wrap(
                        column1Text, 
                        font, 
                        column1Width - 8, 
                        column1Width - 8);
            height = Math.max(height, font.getFontHeight() * column1Lines.size());
        }

        if (column2Text != null && !"".equals(column2Text)) {
            column2Lines = 
                TextWrapper.wrap(
                        column2Text, 
                        font, 
                        column2Width - 8, 
                        column2Width - 8);
            height = Math.max(height, font.getFontHeight() * column2Lines.size());
        }

        if (column3Text != null && !"".equals(column3Text)) {
            column3Lines = 
                TextWrapper.wrap(
                        column3Text, 
                        font, 
                        column3Width - 8, 
                        column3Width - 8);
            height = Math.max(height, font.getFontHeight() * column3Lines.size());
        }

        if (column4Text != null && !"".equals(column4Text)) {
            column4Lines = 
                TextWrapper.wrap(
                        column4Text, 
                        font, 
                        column4Width - 8, 
                        column4Width - 8);
            height = Math.max(height, font.getFontHeight() * column4Lines.size());
        }

        if (column5Text != null && !"".equals(column5Text)) {
            column5Lines = 
                TextWrapper.wrap(
                        column5Text, 
                        font, 
                        column5Width - 8, 
                        column5Width - 8);
            height = Math.max(height, font.getFontHeight() * column5Lines.size());
        }

        if (column6Text != null && !"".equals(column6Text)) {
            column6Lines = 
                TextWrapper.wrap(
                        column6Text, 
                        font, 
                        column6Width - 8, 
                        column6Width - 8);
            height = Math.max(height, font.getFontHeight() * column6Lines.size());
        }
            
        // Adds 4 pixels above and 4 below the text; paint starts each column at y = 4, so 36
        // pixels of text make a 44-pixel row.
        height += 8;
        // Marks the row laid out so paint and getPreferredSize skip the work; setSize in Widget
        // clears it again.
        validated = true;
    }
    
    /**
     * True only when the row is both selectable and visible; the base class focusable flag is not
     * consulted.
     */
    public final boolean isFocusable() {
    	 if (selectable && visible) {
    		 return true;
    	 }
    	 return false;
    }
    
    public final void setFocusable(boolean focusable) {
        this.selectable = focusable;
    }
    
    /**
     * Takes effect only on a layout where font is still null, so it must be set before the first
     * layout and before any setFont.
     */
    public final void setHeader(boolean header) {
        this.header = header;
    }
    
    /**
     * Draws the background fill, then the selection, then each column's lines and border, then the
     * full bottom line, so the selection lies over the fill and under the text.
     */
    public final void paint(Graphics g) {
        if (!validated) {
            layout();
        }

        Theme theme = AppContext.getTheme();
        
        // These locals shadow the fields with the same values, read after layout so the height is
        // the one just computed.
        int width = getWidth();
        int height = getHeight();
        if (backgroundColor != TRANSPARENT) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        
        // An expanded row gets the theme's selection across the full row height before any text is
        // drawn.
        if (isExpanded()) {
            theme.paintSelection(g, height);
        }
        
        // pos is the current column's left edge, starting 4 pixels in; y restarts at 4 for each
        // column, and x carries over between lines unless an alignment case sets it.
        int y = 4;
        int x = 0;
        int pos = 4;
        int lineHeight = font.getFontHeight();
        
        if (column1Lines != null) {
            isExpanded();
            g.setColor(column1Color);
            int size = column1Lines.size();
            for (int line = 0; line < size; line++) {
                String s = (String) column1Lines.elementAt(line);
                // Alignment values 1, 2 and 4 are centre, right and left, as in the layout flags.
                // Any other value keeps the x left over from the previous line or column.
                switch (column1Align) {
                    case 1:
                        // With pos 4, a 60-pixel column and a 30-pixel string, centring gives x =
                        // 4 + (60 - 4 - 30) / 2 = 17, while the right-aligned case gives 4 + 60 -
                        // 30 - 8 = 26.
                        x = pos + (column1Width - 4 - font.stringWidth(s)) / 2;
                        break;
                    case 2:
                        x = pos + column1Width - font.stringWidth(s) - 8;
                        break;
                    case 4:
                        x = pos;
                        break;
                    default:
                        break;
                }
                font.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
                // Lines step down by the font height, matching the height layout reserved for this
                // column.
                y += lineHeight;
            }
            g.setColor(theme.getColor("grid.row.border.color"));
            // The first column's border runs from the left edge to its width less one, which
            // equals pos - 4 + width - 1 since pos is still 4.
            g.drawLine(0, height - 1, column1Width - 1, height - 1);
            // Only painted columns move pos, so the next painted column starts at this one's right
            // edge.
            pos += column1Width;
            y = 4;
        }

        if (column2Lines != null) {
            isExpanded();
            g.setColor(column2Color);
            int size = column2Lines.size();
            for (int line = 0; line < size; line++) {
                String s = (String) column2Lines.elementAt(line);
                switch (column2Align) {
                    case 1:
                        x = pos + (column2Width - 4 - font.stringWidth(s)) / 2;
                        break;
                    case 2:
                        x = pos + column2Width - font.stringWidth(s) - 8;
                        break;
                    case 4:
                        x = pos;
                        break;
                    default:
                        break;
                }
                font.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            g.setColor(theme.getColor("grid.row.border.color"));
            // Later columns draw their border from 0 to their cumulative right edge: with widths
            // 60 and 80, pos is 64 here and the line ends at 64 - 4 + 80 - 1 = 139.
            g.drawLine(0, height - 1, (pos - 4 + column2Width) - 1, height - 1);
            pos += column2Width;
            y = 4;
        }

        if (column3Lines != null) {
            isExpanded();
            g.setColor(column3Color);
            int size = column3Lines.size();
            for (int line = 0; line < size; line++) {
                String s = (String) column3Lines.elementAt(line);
                switch (column3Align) {
                    case 1:
                        x = pos + (column3Width - 4 - font.stringWidth(s)) / 2;
                        break;
                    case 2:
                        x = pos + column3Width - font.stringWidth(s) - 8;
                        break;
                    case 4:
                        x = pos;
                        break;
                    default:
                        break;
                }
                font.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            g.setColor(theme.getColor("grid.row.border.color"));
            g.drawLine(0, height - 1, (pos - 4 + column3Width) - 1, height - 1);
            pos += column3Width;
            y = 4;
        }

        if (column4Lines != null) {
            isExpanded();
            g.setColor(column4Color);
            int size = column4Lines.size();
            for (int line = 0; line < size; line++) {
                String s = (String) column4Lines.elementAt(line);
                switch (column4Align) {
                    case 1:
                        x = pos + (column4Width - 4 - font.stringWidth(s)) / 2;
                        break;
                    case 2:
                        x = pos + column4Width - font.stringWidth(s) - 8;
                        break;
                    case 4:
                        x = pos;
                        break;
                    default:
                        break;
                }
                font.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            g.setColor(theme.getColor("grid.row.border.color"));
            g.drawLine(0, height - 1, (pos - 4 + column4Width) - 1, height - 1);
            pos += column4Width;
            y = 4;
        }

        if (column5Lines != null) {
            isExpanded();
            g.setColor(column5Color);
            int size = column5Lines.size();
            for (int line = 0; line < size; line++) {
                String s = (String) column5Lines.elementAt(line);
                switch (column5Align) {
                    case 1:
                        x = pos + (column5Width - 4 - font.stringWidth(s)) / 2;
                        break;
                    case 2:
                        x = pos + column5Width - font.stringWidth(s) - 8;
                        break;
                    case 4:
                        x = pos;
                        break;
                    default:
                        break;
                }
                font.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            g.setColor(theme.getColor("grid.row.border.color"));
            g.drawLine(0, height - 1, (pos - 4 + column5Width) - 1, height - 1);
            pos += column5Width;
            y = 4;
        }

        if (column6Lines != null) {
            isExpanded();
            g.setColor(column6Color);
            int size = column6Lines.size();
            for (int line = 0; line < size; line++) {
                String s = (String) column6Lines.elementAt(line);
                switch (column6Align) {
                    case 1:
                        x = pos + (column6Width - 4 - font.stringWidth(s)) / 2;
                        break;
                    case 2:
                        x = pos + column6Width - font.stringWidth(s) - 8;
                        break;
                    case 4:
                        x = pos;
                        break;
                    default:
                        break;
                }
                font.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            g.setColor(theme.getColor("grid.row.border.color"));
            g.drawLine(0, height - 1, (pos - 4 + column6Width) - 1, height - 1);
        }
        
        g.setColor(theme.getColor("grid.row.border.color"));
        // One line across the full row width on the bottom pixel row, so the bottom border reaches
        // the right edge however many columns were drawn.
        g.drawLine(0, height - 1, width, height - 1);
    }
    
    /**
     * The setters only store values and leave validated as it is, so new texts and width specs
     * appear after the next layout, while colors and alignments are read at each paint.
     */
    public final void setColumn1Text(String column1Text) {
        this.column1Text = column1Text;
    }

    public final void setColumn2Text(String column2Text) {
        this.column2Text = column2Text;
    }

    public final void setColumn3Text(String column3Text) {
        this.column3Text = column3Text;
    }

    public final void setColumn4Text(String column4Text) {
        this.column4Text = column4Text;
    }

    public final void setColumn5Text(String column5Text) {
        this.column5Text = column5Text;
    }

    public final void setColumn6Text(String column6Text) {
        this.column6Text = column6Text;
    }

    public final void setColumn1Color(int column1Color) {
        this.column1Color = column1Color;
    }

    public final void setColumn2Color(int column2Color) {
        this.column2Color = column2Color;
    }

    public final void setColumn3Color(int column3Color) {
        this.column3Color = column3Color;
    }

    public final void setColumn4Color(int column4Color) {
        this.column4Color = column4Color;
    }

    public final void setColumn5Color(int column5Color) {
        this.column5Color = column5Color;
    }

    public final void setColumn6Color(int column6Color) {
        this.column6Color = column6Color;
    }

    public final void setColumn1Align(int column1Align) {
        this.column1Align = column1Align;
    }

    public final void setColumn2Align(int column2Align) {
        this.column2Align = column2Align;
    }

    public final void setColumn3Align(int column3Align) {
        this.column3Align = column3Align;
    }

    public final void setColumn4Align(int column4Align) {
        this.column4Align = column4Align;
    }

    public final void setColumn5Align(int column5Align) {
        this.column5Align = column5Align;
    }

    public final void setColumn6Align(int column6Align) {
        this.column6Align = column6Align;
    }

    public final void setColumn1WidthSpec(String column1WidthSpec) {
        this.column1WidthSpec = column1WidthSpec;
    }
    
    public final void setColumn2WidthSpec(String column2WidthSpec) {
        this.column2WidthSpec = column2WidthSpec;
    }
    
    public final void setColumn3WidthSpec(String column3WidthSpec) {
        this.column3WidthSpec = column3WidthSpec;
    }
    
    public final void setColumn4WidthSpec(String column4WidthSpec) {
        this.column4WidthSpec = column4WidthSpec;
    }
    
    public final void setColumn5WidthSpec(String column5WidthSpec) {
        this.column5WidthSpec = column5WidthSpec;
    }
    
    public final void setColumn6WidthSpec(String column6WidthSpec) {
        this.column6WidthSpec = column6WidthSpec;
    }

    /**
     * Repaints at once so the selection appears or goes away without waiting for another paint
     * request.
     */
    public final void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        repaint();
    }
    
    /**
     * Returns the current row width and the laid-out height, laying the row out first if needed; a
     * 240-wide row with 44 pixels of height gives {240, 44}.
     */
    public final int[] getPreferredSize() {
        if (!validated) {
            layout();
        }
        int[] size = new int[2];
        size[0] = width;
        size[1] = height;
        return size;
    }
    
    /**
     * Throws IllegalStateException unless layout has run since the last setSize; a height given
     * through setSize wins over the laid-out height.
     */
    public final int getRequestedHeight() {
        if (!validated) {
            throw new IllegalStateException("The element is not validated.");
        }
        int[] size = getSize();
        return size != null ? size[1] : getHeight();
    }
    
    /**
     * Only when both a default command and a command listener are set does a release toggle
     * expansion, and the command is sent only when the toggle leaves the row expanded, so a second
     * tap collapses it without a command. The base handler runs afterwards in every case.
     */
    protected final void onPointerReleased(int x, int y) {
        if (defaultCommand != null && commandListener != null) {
            setExpanded(!isExpanded());
            if (isExpanded()) {
                commandListener.onCommand(defaultCommand, this);
            }
        }
        
        super.onPointerReleased(x, y);
    }
    
    /**
     * Records the press, then hands the key code to the key listener, if any, through the base
     * handler.
     */
    protected final void onKeyPressed(int keyCode) {
        selectPending = true;
        super.onKeyPressed(keyCode);
    }
    
    /**
     * Keys are read as game actions: the four arrows toggle expansion and never send a command,
     * while FIRE sends the default command only when both it and a command listener are set and
     * its press was seen here.
     */
    protected final void onKeyReleased(int keyCode) {
        int action = AppContext.getCanvas().getGameAction(keyCode);
        if (action == Canvas.LEFT || 
            action == Canvas.DOWN || 
            action == Canvas.RIGHT || 
            action == Canvas.UP) {
            setExpanded(!isExpanded());
        } else if (defaultCommand != null && commandListener != null) {
            if (action == Canvas.FIRE && selectPending) {
                commandListener.onCommand(defaultCommand, this);
            }
        }
        // Cleared on every release, whatever the key, so each FIRE needs its own press.
        selectPending = false;
        
        // notifies the key listener
        super.onKeyReleased(keyCode);
    }
    
}
