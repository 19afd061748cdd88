package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Multiplexes between bitmap and MIDP fonts for drawing and metrics
 */
public final class FontWrapper {
    /**
     * The two base fonts are created once, on first request.
     */
    private static FontWrapper plainFont;
    private static FontWrapper titleFont;

    // Stores derived fonts
    private static Vector derivedFonts = new Vector();

    /**
     * The base font this one was derived from, null for a base font
     */
    private FontWrapper base;

    /**
     * Font instance
     */
    private Object handle;

    /**
     * Is this a BitmapFont?
     */
    private boolean isCustom;

    /**
     * Constructor
     *
     * @param handle instance to wrap around is either a MIDP Font or a BitmapFont
     */
    private FontWrapper(Object handle) {
        this.handle = handle;
        this.isCustom = handle instanceof BitmapFont;
    }

    /*
     * Invoke drawString method
     */
    public final int drawString(Graphics g, String string, int x, int y,
                                int flags) {
        int length = string.length();
        int offset = 0;

        if (isCustom) {
            return ((BitmapFont)handle).drawString(g, string, offset, length,
                    x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if (handle instanceof Font) {
                g.setFont((Font)handle);
                g.drawSubstring(string, offset, length, x, y, Graphics.TOP | Graphics.LEFT);

                return ((Font)handle).substringWidth(string, offset, length);
            }
        }

        return 0;
    }

    public final int charWidth(char ch) {
        if (this.isCustom) {
            return ((BitmapFont)this.handle).getCharWidth(ch);
        } else {
            return ((Font)this.handle).charWidth(ch);
        }
    }

    public final int stringWidth(String text) {
        int length = text.length();
        int offset = 0;

        if (this.isCustom) {
            return ((BitmapFont)this.handle).getStringWidth(text, offset, length);
        } else {
            return ((Font)this.handle).substringWidth(text, offset, length);
        }
    }

    /**
     * Retrieve line height in pixels
     */
    public final int getLineHeight() {
        if (isCustom) {
            return ((BitmapFont)handle).getHeight();
        } else {
            return ((Font)handle).getHeight();
        }
    }

    /**
     * Get the height of the font.
     */
    public final int getFontHeight() {
        if (this.isCustom) {
            return ((BitmapFont)this.handle).getHeight();
        } else {
            return ((Font)this.handle).getHeight();
        }
    }

    /**
     * Create a new font and set its style
     */
    public final FontWrapper deriveWithStyle(int style) {
        FontWrapper font = null;

        if (isCustom) {
            // Check the pool first: it holds the styles of every base font
            FontWrapper root = base != null ? base : this;
            for (int i = 0; i < derivedFonts.size(); i++) {
                FontWrapper pooled = (FontWrapper)derivedFonts.elementAt(i);
                if (pooled.getStyle() == style && pooled.base == root) {
                    font = pooled;
                    break;
                }
            }

            if (font == null) {
                font = new FontWrapper(((BitmapFont)handle).withStyle(style));
                font.base = root;
                derivedFonts.addElement(font);
            }
        } else {
            font = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL));
        }

        return font;
    }

    public static FontWrapper getPlainFont() {
        if (plainFont == null) {
            // Check the device font type
            if (DeviceInfo.getFontType() == 0) {
                plainFont = new FontWrapper(BitmapFont.getFont());
            } else {
                plainFont = new FontWrapper(Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN
                                , Font.SIZE_SMALL));
            }
        }

        return plainFont;
    }

    public static FontWrapper getTitleFont() {
        if (titleFont == null) {
            // Check the device font type
            if (DeviceInfo.getFontType() == 0) {
                titleFont = new FontWrapper(BitmapFont.getSmallFont());
            } else {
                titleFont = new FontWrapper(Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN
                                , Font.SIZE_SMALL));
            }
        }

        return titleFont;
    }

    /**
     * Returns the font style of current font
     */
    public final int getStyle() {
        if (this.isCustom) {
            return ((BitmapFont)this.handle).getStyle();
        } else {
            return ((Font)this.handle).getStyle();
        }
    }
}
