/*
 * Draws a dock button with an icon centred 5 px below the top and a one-line label near the
 * bottom. While expanded, it adds a hover border and an overlay image. Its preferred size comes
 * from the label width, capped by maxWidth, together with the icon and the font height. layout
 * keeps any size already set. Taps and arrow keys toggle the expanded state, and the default
 * command fires on an expanding tap or on a FIRE release whose press reached this button. An
 * expanded label wider than the inner area makes paint start a ScrollThread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DockButton extends Widget implements Renderable
{
    /** Shared by every button. */
    private static FontWrapper font;

    private String text;
    private boolean enabled;
    private int maxWidth;
    private int lineCount;
    private Image icon;
    private Image overlay;
    private FormSubmitter owner;
    private boolean focusable2;
    boolean scrolling;
    int scrollOffset;
    private boolean pressed;
    
    public DockButton(final FormSubmitter owner) {
        this.enabled = true;
        this.maxWidth = 1000;
        this.lineCount = 1;
        // Starts with a blank 30 by 30 mutable image, so getPreferredSize counts 30 px of icon
        // height even before setIcon is called.
        this.icon = Image.createImage(30, 30);
        this.focusable2 = true;
        this.scrolling = false;
        this.scrollOffset = 0;
        this.pressed = false;
        this.owner = owner;
        // The first button built fetches the font from the theme, and every later button reuses
        // it.
        if (DockButton.font == null) {
            DockButton.font = AppContext.getTheme().getFont("font");
        }
        // 0xff000000 means no background is filled
        this.backgroundColor = 0xff000000;
    }
    
    /**
     * Takes the explicit size from getSize when one is set, else the preferred size. It writes
     * width and height only when both are still 0, so a size given earlier is kept.
     */
    public final void layout() {
        int[] array;
        if ((array = this.getSize()) == null) {
            array = this.getPreferredSize();
        }
        if (this.width == 0 && this.height == 0) {
            this.width = array[0];
            this.height = array[1];
        }
        this.validated = true;
    }
    
    public final boolean isFocusable() {
        return this.enabled;
    }
    
    public final void paint(final Graphics graphics) {
        final Theme theme = AppContext.getTheme();
        final int width = this.getWidth();
        final int height = this.getHeight();
        if (this.backgroundColor != 0xff000000) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRoundRect(2, 2, width - 4, height - 4, 6, 6);
        }
        if (this.icon != null) {
            graphics.drawImage(this.icon, (width - this.icon.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        }
        final int fontHeight = this.font.getFontHeight();
        final int stringWidth = this.font.stringWidth(this.text);
        final int y = height - fontHeight - 5;
        int left;
        // A label wider than the inner area, which is inset 10 px in total, starts at x 5 so
        // scrolling begins from its first character. Otherwise it is centred: width 60 and a 40 px
        // label give left 10.
        if (stringWidth > width - 10) {
            left = 5;
        }
        else {
            left = (width - stringWidth) / 2;
        }
        final int x = left + this.scrollOffset;
        if (!this.isExpanded()) {
            graphics.setColor(theme.getColor("dock.fg.color"));
        }
        else {
            graphics.setColor(theme.getColor("dock.fg.hover.color"));
        }
        // The clip is saved and restored around the label, so the scrolled text is cut 5 px from
        // each side without narrowing later drawing.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(5, y, width - 10, height - y);
        this.font.drawString(graphics, this.text, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.isExpanded()) {
            graphics.setColor(theme.getColor("dock.fg.hover.color"));
            graphics.drawRoundRect(1, 1, width - 2, height - 2, 8, 8);
            if (this.overlay != null) {
                graphics.drawImage(this.overlay, (width - this.overlay.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The scrolling flag is set before the thread starts, so repaints start no second thread
        // while it stays true.
        if (this.isExpanded() && stringWidth > width - 10 && !this.scrolling) {
            this.scrolling = true;
            new ScrollThread(this, stringWidth).start();
        }
    }
    
    public final void setText(final String text) {
        this.text = text;
        this.repaint();
    }
    
    public final void setExpanded(final boolean b) {
        super.setExpanded(b);
        this.repaint();
    }
    
    /**
     * Width is the label width capped at maxWidth minus 10, raised to the icon width, plus 10.
     * Height is lineCount font lines plus the icon height plus 10. With maxWidth 1000, a 50 px
     * label, a 30 by 30 icon and a 12 px font, this gives 60 by 52.
     */
    public final int[] getPreferredSize() {
        int maxWidth = this.maxWidth - 10;
        int fontHeight = this.font.getFontHeight() * this.lineCount;
        if (this.text != null) {
            final int stringWidth = this.font.stringWidth(this.text);
            if (stringWidth < maxWidth) {
                maxWidth = stringWidth;
            }
        }
        if (this.icon != null) {
            if (this.icon.getWidth() > maxWidth) {
                maxWidth = this.icon.getWidth();
            }
            fontHeight += this.icon.getHeight();
        }
        return new int[] { maxWidth + 10, fontHeight + 10 };
    }
    
    public final int getRequestedHeight() {
        if (!this.validated) {
            throw new IllegalStateException("The element is not validated.");
        }
        final int[] size = this.getSize();
        return size != null ? size[1] : this.getHeight();
    }
    
    protected final void onPointerReleased(final int x, final int y) {
        // Without both a default command and a listener, a tap changes nothing here. Otherwise
        // each tap flips expansion, and only a tap that expands fires the command, so it fires on
        // every second tap.
        if (this.defaultCommand != null && this.commandListener != null) {
            this.setExpanded(!this.isExpanded());
            if (this.isExpanded()) {
                this.commandListener.onCommand(this.defaultCommand, this);
            }
        }
        super.onPointerReleased(x, y);
    }
    
    protected final void onKeyPressed(final int keyCode) {
        this.pressed = true;
        super.onKeyPressed(keyCode);
    }
    
    protected final void onKeyReleased(final int keyCode) {
        final int gameAction = AppContext.getCanvas().getGameAction(keyCode);
        // Any arrow key flips expansion. FIRE fires the command only when the matching press set
        // the pressed flag, and the flag is cleared on every release.
        if (gameAction == Canvas.LEFT || gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT || gameAction == Canvas.UP) {
            this.setExpanded(!this.isExpanded());
        }
        else if (this.defaultCommand != null && this.commandListener != null && gameAction == Canvas.FIRE && this.pressed) {
            this.commandListener.onCommand(this.defaultCommand, this);
        }
        this.pressed = false;
        super.onKeyReleased(keyCode);
    }
    
    public final void setFocusable(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public final void setMaxWidth(final int maxWidth) {
        this.maxWidth = maxWidth;
    }
    
    public final void setOverlay(final String path) {
        // A null or blank path leaves the current overlay unchanged.
        if (path != null && path.trim().length() > 0) {
            this.overlay = FormSubmitter.loadImage(path, new RequestOptions(false));
        }
    }
    
    public final void setIcon(final Image icon) {
        this.icon = icon;
        // Only a button with no size yet takes the icon's dimensions as its explicit size.
        // Validation is then cleared, so getRequestedHeight throws until layout runs again.
        if (icon != null && this.width <= 0 && this.height <= 0) {
            this.width = icon.getWidth();
            this.height = icon.getHeight();
            this.setSize(this.width, this.height);
            this.validated = false;
        }
        this.repaint();
    }
    
    public final boolean isFocusable2() {
        return this.focusable2;
    }
}
