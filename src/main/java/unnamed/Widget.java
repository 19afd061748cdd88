/*
 * Base for on-screen elements, holding size, position within the parent, colors, font, labels,
 * soft-key commands and listeners, while subclasses override layout, paint and the pointer and key
 * handlers. The validated flag ties layout to painting: layout sets it, setSize clears it, and
 * subclasses check it before using computed sizes. Repaint requests climb the parent chain, each
 * step adding that widget's location, until the topmost widget passes the area to the canvas.
 * Focusability is a stored flag that the listener and default-command setters can switch on but
 * not off.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class Widget {
    
    protected int width;
    protected int height;
    
    /**
     * Package-private, so classes in this package can read or write it directly without going
     * through a subclass's setExpanded override.
     */
    boolean expanded;
    private boolean enabled = true;

    private String name;
    /**
     * Set by layout and cleared by setSize; subclasses test it to decide whether to lay out before
     * painting or reporting a size.
     */
    protected boolean validated;
    protected boolean visible = true;

    /**
     * Bit flags read by getVerticalAnchor and getHorizontalAnchor.
     */
    protected int layoutFlags;
    
    private boolean focusable;

    protected int foregroundColor;
    protected int backgroundColor;
    
    protected boolean highlighted = false;
    
    protected ActionCommand leftAction;
    
    protected ActionCommand rightAction;
    
    protected Command leftCommand;
    
    protected Command rightCommand;

    protected FontWrapper font;
    
    protected Widget parent;
    
    /**
     * Position within the parent; repaintRegion adds it before passing an area up, and intersects
     * compares rectangles against it.
     */
    int locationX;
    
    int locationY;

    protected ScreenCommandListener commandListener;
    
    protected ActionListener keyListener;
    
    protected Command defaultCommand;
    
    protected String title;
    
    private String label;
    
    Effect effect = null;
    
    /**
     * -1 means no explicit size; setSize accepts only non-negative values, so once both are set
     * getSize never returns null again.
     */
    private int sizeWidth = -1;
    
    private int sizeHeight = -1;
    
    /**
     * Reads the theme's bg.color and foreground.color, so AppContext must already have a theme
     * when any widget is constructed.
     */
    public Widget() {
        // set the defaults
        Theme theme = AppContext.getTheme();
        backgroundColor = theme.getColor("bg.color");
        foregroundColor = theme.getColor("foreground.color");
    }
    
    public void paint(Graphics g) {
    }

    public void setExpanded(boolean expanded) {
    	this.expanded = expanded;
    }
    
    public final boolean isExpanded() {
    	return expanded;
    }
    
    /**
     * Base layout only marks the widget valid; subclasses compute their size here as well.
     */
    public void layout() {
        validated = true;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException("Height cannot be negative.");
        }
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException("Width cannot be negative.");
        }
        this.width = width;
    }
    
    public final void setDefaultCommand(Command c) {
        this.defaultCommand = c;
        // Each listener setter ORs focusable with its own value, so these setters can turn it on
        // but never off, even when called with null; only setFocusable clears it.
        this.focusable = 
            this.focusable || 
            commandListener != null || 
            keyListener != null || 
            defaultCommand != null;
    }

    public final Command getDefaultCommand() {
        return defaultCommand;
    }

    public final void setCommandListener(ScreenCommandListener l) {
        this.commandListener = l;
        this.focusable = 
            this.focusable || 
            commandListener != null || 
            keyListener != null || 
            defaultCommand != null;
    }
    
    public final ScreenCommandListener getCommandListener() {
        return commandListener;
    }
    
    public final void setKeyListener(ActionListener l) {
        this.keyListener = l;
        this.focusable = 
            this.focusable || 
            commandListener != null || 
            keyListener != null || 
            defaultCommand != null;
    }
    
    public boolean isFocusable() {
        return focusable;
    }
    
    /**
     * Takes coordinates local to this widget, from (0, 0) to (width - 1, height - 1); a point on
     * the right or bottom edge is outside.
     */
    public boolean contains(int x, int y) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            return true;
        }
        return false;
    }
    
    /**
     * Takes a rectangle in the parent's coordinates, the same space as locationX and locationY,
     * unlike contains. Returns false for any empty size and when either rectangle ends at or
     * before the other's left or top edge, so touching edges do not count: a widget at (0, 0)
     * sized 100 by 20 misses (100, 0, 10, 10) but meets (99, 0, 10, 10).
     */
    public boolean intersects(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || width <= 0 || height <= 0) {
            return false;
        }
        int right = w + x;
        int bottom = h + y;
        int ownRight = width + locationX;
        int ownBottom = height + locationY;
        return ((right >= x && right <= locationX) || 
                (bottom >= y && bottom <= locationY) || 
                (ownRight >= locationX && ownRight <= x) || 
                (ownBottom >= locationY && ownBottom <= y)) ? false : true;
    }
    
    /**
     * Requests the widget's whole area, which repaintRegion maps to canvas coordinates.
     */
    public final void repaint() {
        this.repaintRegion(0, 0, width, height);
    }

    public final int getLocationX() {
        return locationX;
    }

    public final void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public final int getLocationY() {
        return locationY;
    }

    public final void setLocationY(int locationY) {
        this.locationY = locationY;
    }
    
    /**
     * Each step up adds the current widget's location: a 10 by 10 area at (2, 3) in a widget at
     * (20, 40), whose parent sits at (0, 100) and has no parent, reaches the canvas at (22, 143).
     */
    void repaintRegion(int x, int y, int w, int h) {
        if (parent != null) {
            parent.repaintRegion(locationX + x, locationY + y, w, h);
        } else {
            AppContext.getCanvas().repaintArea(locationX + x, locationY + y, w, h);
        }
    }

    /**
     * Returns the size given by setSize, or null until it has been set.
     */
    public int[] getSize() {
        if (sizeWidth == -1 || sizeHeight == -1) {
            return null;
        }
        return new int[] { sizeWidth, sizeHeight };
    }

    /**
     * Clears validated so the next paint or size query lays the widget out again.
     */
    public final void setSize(int width, int height) {
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Dimensions can not be negative: " + width + 
                    "/" + height);
        } else {
            this.sizeWidth = width;
            this.sizeHeight = height;
            this.validated = false;
        }
    }
    
    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }
    
    /**
     * Passes key events to the key listener when one is set; GridRow calls these after its own
     * handling.
     */
    protected void onKeyPressed(int keyCode) {
        if (keyListener != null) {
            keyListener.keyPressed(keyCode);
        }
    }
    
    protected void onKeyReleased(int keyCode) {
        if (keyListener != null) {
            keyListener.keyReleased(keyCode, this);
        }
    }
    
    public final Widget getParent() {
        return parent;
    }

    public final void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }
    
    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public int[] getPreferredSize() {
        return new int[] { 0, 0 };
    }
    
    public final void setFont(FontWrapper font) {
        this.font = font;
    }

    public final int getLayoutFlags() {
        return layoutFlags;
    }

    public final void setLayoutFlags(int layoutFlags) {
        this.layoutFlags = layoutFlags;
    }
    
    public int getRequestedHeight() {
        return 0;
    }
    
    public void setFocusable(boolean focusable) {
    	this.focusable = focusable;
    }

    public final void setName(String name) {
        this.name = name;
    }
    
    /**
     * Adds " [name]" after the default Object text when a name is set.
     */
    public String toString() {
        return super.toString() + 
            (name != null ? 
                (" [" + name + "]") : 
                    "");
    }

    /**
     * Flag 32 wins over 8, and 8 over 16, with 8 when none is set: flags 48 give 32 and flags 24
     * give 8.
     */
    public final int getVerticalAnchor() {
        int anchor = 8;
        if ((layoutFlags & 32) == 32) {
            anchor = 32;
        } else if ((layoutFlags & 8) == 8) {
            anchor = 8;
        } else if ((layoutFlags & 16) == 16) {
            anchor = 16;
        }
        return anchor;
    }
    
    /**
     * Flag 1 wins over 4, and 4 over 2, with 4 when none is set: flags 3 give 1 and flags 6 give
     * 4.
     */
    public final int getHorizontalAnchor() {
        int anchor = 4;
        if ((layoutFlags & 1) == 1) {
            anchor = 1;
        } else if ((layoutFlags & 4) == 4) {
            anchor = 4;
        } else if ((layoutFlags & 2) == 2) {
            anchor = 2;
        }
        return anchor;
    }
    
    public final void setHighlighted(boolean highlighted) {
    	this.highlighted = highlighted;
    }
    
    public final void setVisible(boolean visible){
    	this.visible = visible;
    }
    
    /**
     * Repaints before moving, so the old area is requested; no repaint is requested here for the
     * new location.
     */
    public final void setLocation(int x, int y) {
        this.repaint();
        this.locationX = x;
        this.locationY = y;
    }
    
    public final String getLabel() {
    	return label;
    }
    
    public final void setLabel(String label) {
    	this.label = label;
    }

    /**
     * @return the leftCommand
     */
    public final Command getLeftCommand() {
        return leftCommand;
    }

    /**
     * @param leftCommand the leftCommand to set
     */
    public final void setLeftCommand(Command leftCommand) {
        // Each command setter asks the canvas to refresh its commands for this widget right after
        // storing the value.
        this.leftCommand = leftCommand;
        AppContext.getCanvas().updateCommands(this);
    }

    /**
     * @return the rightCommand
     */
    public final Command getRightCommand() {
        return rightCommand;
    }

    /**
     * @param rightCommand the rightCommand to set
     */
    public final void setRightCommand(Command rightCommand) {
        this.rightCommand = rightCommand;
        AppContext.getCanvas().updateCommands(this);
    }

    /**
     * @return the leftAction
     */
    public final Command getLeftAction() {
        return leftAction;
    }

    /**
     * @param leftAction the leftAction to set
     */
    public final void setLeftAction(Command leftAction) {
        // The argument must be an ActionCommand or null; any other Command throws
        // ClassCastException here.
        this.leftAction = (ActionCommand) leftAction;
        AppContext.getCanvas().updateCommands(this);
    }

    /**
     * @return the rightAction
     */
    public final Command getRightAction() {
        return rightAction;
    }

    /**
     * @param rightAction the rightAction to set
     */
    public final void setRightAction(Command rightAction) {
        this.rightAction = (ActionCommand) rightAction;
        AppContext.getCanvas().updateCommands(this);
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
