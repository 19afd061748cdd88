package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * {@code BitmapFont} class represents a font object loaded from a custom file
 * format with fnt extension that embeds PNG page images holding the glyphs.
 * <p>
 * When text is drawn in a color other than black, the page images are loaded
 * again with their palettes tinted towards that color. Up to {@code 5} tinted
 * page sets are kept in a cache; when it is full, the least recently used
 * entry is replaced.
 * <p>
 * The file format for fnt file is defined as following:
 * <ol>
 * <li>{@code uint8} - version (ignored).
 * <li>{@code int8(charHeight)} - The height of each glyph cell.
 * <li>{@code int8(ascent)} - The position of the glyph baseline measured from
 * the top of the glyph cell.
 * <li>{@code int8(charSpacing)} - Extra space added between characters.
 * <li>{@code int8(leading)} - Extra vertical space between lines.
 * <li>{@code int8(spaceWidth)} - Width of the space character in pixels.
 * <li>UTF string - The characters in the order of their glyphs.
 * <li>{@code int8(width)} for each character of the string. A negative value
 * means the character reuses the glyph of the entry at index {@code -value}.
 * <li>{@code int8(n)} - number of embedded page images.
 * <li>For each image: {@code int16(length)} followed by the PNG data.
 * </ol>
 */
public final class BitmapFont {

    /** The default font. */
    private static BitmapFont font = new BitmapFont("/font/font.fnt");
    /** The small font. */
    private static BitmapFont smallFont = new BitmapFont("/font/font_s.fnt");;
    
    /**
     * Gets the font.
     *
     * @return the font
     */
    public static BitmapFont getFont() {
    	return font;
    }
    
    /**
     * Gets the small font.
     *
     * @return the small font
     */
    public static BitmapFont getSmallFont() {
    	return smallFont;
    }
    
    

    /** This font path. */
    private String fontPath;
    
    /** This font page images. */
    /*
     * Shared when only the style is altered using `withStyle' method.
     */
    private Image[] pageImages;
    
    /** This font active pages. */
    private Image[] activePages; // a set of images used with the current color
    
    /** This font char height. */
    private int charHeight;      // The glyph rectangle height
    
    /** This font ascent. */
    private int ascent;          // The baseline position from glyph rect top
    
    /** This font char spacing. */
    private int charSpacing;     // Spacing between individual characters
    
    /** This font leading. */
    private int leading;         // Extra vertical spacing between lines
    
    /** This font space width. */
    private int spaceWidth;      // The space char width
    
    /** This font style. */
    private int style;
    
    /** This font cached color. */
    private int cachedColor;
    
    /** This font bold extra. */
    private int boldExtra = 0;
    
    /** This font image data offset. */
    private int imageDataOffset = 0;
    
    /*
     * Shared with parent when a style is applied.
     */
    /** This font charset. */
    /* 
     * UTF string of all characters in the order of their glyphs.
     */
    private String charset;

    /** This font char widths. */
    private int[] charWidths;    // widths we receive from the .fnt file
    
    /** This font char x. */
    private int[] charX;
    
    /** This font char y. */
    private int[] charY;
    
    /** This font char page. */
    private int[] charPage;

    /*
     * LRU color cache shared between styles.
     */
    /** This font color use counter. */
    private int colorUseCounter;
    
    /** This font color last used. */
    private int[] colorLastUsed;    // last use stamps of the cached colors
    
    /** This font cached colors. */
    private int[] cachedColors;
    
    /** This font cached pages. */
    private Image[][] cachedPages;
    
    /** This font half shifted. */
    private boolean halfShifted;    // upper half of glyphs shifted right by one pixel
    
    /** This font doubled. */
    private boolean doubled;        // glyphs drawn twice, one pixel apart

	/**
	 * Instantiate a new {@code BitmapFont} object by applying given style to 
	 * an already loaded {@code BitmapFont}.
	 *
	 * @param cd the {@code BitmapFont} whose data is shared.
	 * @param s the styles for which we instantiate this font.
	 */
	private BitmapFont(BitmapFont cd, int s) {
        fontPath = cd.fontPath;

        activePages = pageImages = cd.pageImages;
        charHeight = cd.charHeight;
        ascent = cd.ascent;
        charSpacing = cd.charSpacing;
        leading = cd.leading;
        spaceWidth = cd.spaceWidth;
        style = s;
        halfShifted = (s & 2) != 0;
        doubled = (s & 1) != 0;

        cachedColor = 0;
        imageDataOffset = cd.imageDataOffset;
        charset = cd.charset;
        charWidths = cd.charWidths;
        charX = cd.charX;
        charY = cd.charY;
        charPage = cd.charPage;
        colorUseCounter = cd.colorUseCounter;
        colorLastUsed = cd.colorLastUsed;
        cachedColors = cd.cachedColors;
        cachedPages = cd.cachedPages;
        boldExtra = !doubled && !halfShifted ? 0 : 1;
    }

    /**
     * Load a BitmapFont from a fnt font file given as fontName.
     * 
     * @param fontName
     *            The name of the font file to be loaded.
     */
    private BitmapFont(String fontName) {
        this(fontName, 5);
    }

    /**
	 * Loads a BitmapFont from a fnt font file given as <em>fontName</em>.
	 *
	 * @param fontName the name of the font file to be loaded.
	 * @param includedStyle not applied; the loaded font has no style.
	 */
	private BitmapFont(String fontName, int includedStyle) {
        /* defaults */
        style = 0;
        cachedColor = 0;

        InputStream is = null;
        try {
            if ((is = BitmapFont.class.getResourceAsStream(fontName)) == null) {
                throw new IOException();
            }

            final DataInputStream di = new DataInputStream(is);
            imageDataOffset = di.available() - 1;

            fontPath = fontName;

            di.readByte(); // version placeholder

            charHeight = di.readByte();
            ascent = di.readByte();
            charSpacing = di.readByte();
            leading = di.readByte();
            spaceWidth = di.readByte();

            charset = di.readUTF();
            final int sets = charset.length();

            // Allocate and read the char widths
            charWidths = new int[sets];
            charX = new int[sets];
            charY = new int[sets];
            charPage = new int[sets];

            for (int i = 0; i < sets; i++) {
                charWidths[i] = di.readByte();
            }

            // Load and decode font images
            final int imageCount = di.readByte();
            pageImages = new Image[imageCount];
            for (int i = 0; i < imageCount; i++) {
                int size = di.readShort();
                byte[] image = new byte[size];
                di.readFully(image, 0, size);
                pageImages[i] = Image.createImage(image, 0, size);
                imageDataOffset -= (size + 2);
            }
            activePages = pageImages;

            // Calculate the charX, charY, charPage positions
            int tx = 0;
            int ty = 0;
            int page = 0;

            int iw = activePages[0].getWidth();
            int ih = activePages[0].getHeight();

            for (int i = 0; i < sets; i++) {
                if (charWidths[i] < 0) {
                    int x = -charWidths[i];
                    charWidths[i] = charWidths[x];
                    charX[i] = charX[x];
                    charY[i] = charY[x];
                    charPage[i] = charPage[x];
                } else {
                    if (tx + charWidths[i] > iw) {
                        tx = 0;
                        ty += charHeight;
                        if (ty + charHeight > ih) {
                            ty = 0;
                            page++;
                            iw = activePages[page].getWidth();
                            ih = activePages[page].getHeight();
                        }
                    }
                    charX[i] = tx;
                    charY[i] = ty;
                    charPage[i] = page;

                    tx += charWidths[i];
                }
            }

            // Color cache with 5 entries
            cachedColors = new int[5];
            colorLastUsed = new int[5];
            cachedPages = new Image[5][];
            
            if (font == null) {
                font = this;
            }
        } catch (IOException ex) {
            // the font stays unloaded
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /*
     * ***************************************************************** 
     * * * PUBLIC INTERFACE *
     */

    /**
     * Get a variation of this {@code BitmapFont} with a required style.
     * 
     * @param newStyle
     *            the style that the variation is requested to have.
     * @return a new {@code BitmapFont} sharing this font's data with the style.
     */
    public final BitmapFont withStyle(int newStyle) {
        return new BitmapFont(this, newStyle);
    }

    /**
	 * Get this font's style: 1 doubled, 2 half shifted, 4 underline.
	 * 
	 * @return the style flags.
	 */
	public final int getStyle() {
		return style;
	}

	/**
	 * Gets the line height - the char height plus the leading.
	 * 
	 * @return the line height.
	 */
	public final int getHeight() {
		return charHeight + leading;
	}
	
    /**
	 * Finds the glyph index of the character.
	 * 
	 * @param ch the processed character.
	 *
	 * @return the index in the charset, or -1 if there is no such character.
	 */
	private int indexOfChar(char ch) {
        try {
        	return charset.indexOf(ch);
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }
	
	/**
	 * Draws the characters from start to start+len of the string at the
	 * given position, aligned according to the anchor.
	 *
	 * @param g the graphics context to paint the text with.
	 * @param str the string to draw.
	 * @param start the index of the first character to draw.
	 * @param len the number of characters to draw.
	 * @param x the x-coordinate of the anchor point.
	 * @param y the y-coordinate of the anchor point.
	 * @param anchor the vertical and horizontal anchor of the drawn text portion.
	 *
	 * @return the x-coordinate after the last drawn character.
	 */
	public final int drawString(Graphics g, String str, int start, int len, int x, int y, 
            int anchor) {
        char ch;
        int pen;
        final int str_width = getStringWidth(str, start, len);
        pen = (anchor & Graphics.RIGHT) != 0 ? x - str_width
        : ((anchor & Graphics.HCENTER) != 0 ? x - (str_width / 2) : x);
        final int left = pen;
        final int top = (anchor & Graphics.BOTTOM) != 0 ? y - charHeight
        : ((anchor & Graphics.VCENTER) != 0 ? y - (charHeight / 2)
        : ((anchor & Graphics.BASELINE) != 0 ? y - ascent : y));

        final int plaintextColor = g.getColor() & 0XFFFFFF;
        {
			// Select page images tinted with the current color (LRU cached)
			colorLookup:
			if (cachedColor != plaintextColor) {
			    cachedColor = plaintextColor;
			
			    if (plaintextColor != 0) {
			        int slot = 0;
			        int oldest = Integer.MAX_VALUE;
			        for (int idx = 0; idx < cachedColors.length; idx++) {
			            if (cachedColors[idx] == plaintextColor) {
			                activePages = cachedPages[idx];
			                colorLastUsed[idx] = colorUseCounter++;
			                break colorLookup;
			            }
			
			            // free slot
			            if (cachedColors[idx] == 0) {
			                slot = idx;
			                break;
			            }
			
			            if (colorLastUsed[idx] < oldest) {
			                oldest = colorLastUsed[idx];
			                slot = idx;
			            }
			        }
			        final Image[] img = loadPalettedImages(fontPath, imageDataOffset, plaintextColor);
			        cachedColors[slot] = plaintextColor;
			        cachedPages[slot] = img;
			        colorLastUsed[slot] = colorUseCounter++;
			        activePages = img;
			    } else {
			        activePages = pageImages;
			    }
			}
			
			for (int i = start; i < start + len; i++) {
				ch = str.charAt(i);
			
				if (ch == ' ') {
					pen += spaceWidth + charSpacing + boldExtra;
				} else {
					int glyph;
					if ((glyph = indexOfChar(ch)) >= 0) {
						int srcX = charX[glyph];
						int srcY = charY[glyph];
						int wi = charWidths[glyph];
						int page = charPage[glyph];
                        int cy = top + leading / 2;
			
						final Image img = activePages[page];
			
						// Clip stage
						int originalClipX = g.getClipX();
						int originalClipY = g.getClipY();
						int originalClipWidth = g.getClipWidth();
						int originalClipHeight = g.getClipHeight();
			
						int tx = pen;
						/*
						 * Page image position so that the glyph lands at (tx, cy)
						 */
						int sx = tx - srcX;
						int sy = cy - srcY;
			
						if (!(halfShifted || doubled)) {
							g.clipRect(tx, cy, wi, charHeight);
							g.drawImage(img, sx, sy, Graphics.LEFT | Graphics.TOP);
						} else if (halfShifted & doubled) {
							int linkage = charHeight / 2;
						
							g.clipRect(tx + 1, cy, wi, charHeight);
							g.drawImage(img, sx + 1, sy, Graphics.LEFT | Graphics.TOP);
							g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
							g.clipRect(tx + 2, cy, wi, linkage);
							g.drawImage(img, sx + 2, sy, Graphics.LEFT | Graphics.TOP);
							g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
							g.clipRect(tx, cy + linkage, wi, charHeight - linkage);
							g.drawImage(img, sx, sy, Graphics.LEFT | Graphics.TOP);
						} else if (halfShifted) {
							int linkage = charHeight / 2;
						
							g.clipRect(tx + 1, cy, wi, linkage);
							g.drawImage(img, sx + 1, sy, Graphics.LEFT | Graphics.TOP);
							g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
							g.clipRect(tx, cy + linkage, wi, charHeight - linkage);
							g.drawImage(img, sx, sy, Graphics.LEFT | Graphics.TOP);
						} else {
							g.clipRect(tx, cy, wi, charHeight);
							g.drawImage(img, sx, sy, Graphics.LEFT | Graphics.TOP);
							g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
							g.clipRect(tx + 1, cy, wi, charHeight);
							g.drawImage(img, sx + 1, sy, Graphics.LEFT | Graphics.TOP);
						}
			
						// Unclip stage
						g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
			
						pen += wi + charSpacing + boldExtra;
					} else {
						// a character the font lacks takes the room of a space, as getCharWidth counts it
						pen += spaceWidth + charSpacing + boldExtra;
					}
				}
			}
		}
		
		// underline
		if ((style & 4) != 0) {
			int ylw = top + ascent + 2;
			g.drawLine(left, ylw, pen - 1, ylw);
		}
		
		return pen;
	}
	
	/**
     * Find out the width in pixels that a character occupies when drawn with
     * this font, including the character spacing. Unknown characters take the
     * width of a space.
     * 
     * @param c
     *            The character for which we ask the width.
     * @return The glyph's width including the char spacing.
     */
    public final int getCharWidth(char c) {
        int cc;
        if (c == ' ') {
            return spaceWidth + charSpacing + boldExtra;
        } else if ((cc = indexOfChar(c)) < 0) {
        	return spaceWidth + charSpacing + boldExtra;
    	}
        return charWidths[cc] + charSpacing + boldExtra;
    }

    /**
     * Gets the width of a part of a <tt>String</tt> that would be printed
     * using <tt>this</tt> font, as the sum of its character widths.
     * 
     * @param str
     *            the measured <tt>String</tt>.
     * @param offset
     *            the index of the first measured character.
     * @param len
     *            the number of measured characters.
     * @return the width of the string portion.
     */
    public final int getStringWidth(String str, int offset, int len) {
        int tw = 0;

        for (int i = offset; i < offset + len; i++) {
            tw += getCharWidth(str.charAt(i));
        }
        return tw;
    }

    /*
     * *****************************************************************
     * 
     * PRIVATE INTERFACE
     */

    /**
     * Loads the page images of the font again with their palettes tinted
     * towards the given color.
     * 
     * @param fontPackPath
     *            The path of the font file.
     * @param offset
     *            The offset in the file where the image count is stored.
     * @param color
     *            The RGB color to tint the images with.
     * @return The tinted images, or <tt>null</tt> if an image fails the
     *         header check.
     */
    private Image[] loadPalettedImages(String fontPackPath,
            int offset, int color) {
        Image[] result = null;

        InputStream packFont = this.getClass()
                .getResourceAsStream(fontPackPath);
        DataInputStream in = new DataInputStream(packFont);

        try {
            in.skip(offset);

            // Load and decode font images

            final int imageCount = in.readByte();

            result = new Image[imageCount];

            for (int i = 0; i < imageCount; i++) {
                int size = in.readShort();
                byte[] data = new byte[size];

                in.read(data, 0, size);

                {
                    if (!matchesTag(data, 0, "")) {
                        return null;
                    }

                    int paletteChunkOffset = findChunk(data, 8, "PLTE");

                    if (paletteChunkOffset < 0) {
                        continue;
                    }

                    {
                        applyTint(data, paletteChunkOffset, color);
                        result[i] = Image.createImage(data, 0, size);
                    }
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            try {
            	packFont.close();
            } catch (IOException ioe) {
                // ignored
            }
        }

        return result;
    }

    /**
     * Get the offset of the PNG chunk with the given type, walking the chunks
     * from the given start offset.
     * 
     * @param data
     *            The array of bytes holding the PNG-file data.
     * @param start
     *            The offset of the first chunk.
     * @param scanStr
     *            The String denoting the chunk type.
     * @return The offset of the chunk, or <tt>-1</tt> if it was not found.
     */
    private int findChunk(byte[] data, int start,
            String scanStr) {

        int offset = start, chunklen;

        for (;;) {
            try {
                chunklen = readInt(data, offset);

                if (!matchesTag(data, offset + 4, scanStr)) {
                    offset += (4 + chunklen + 4 + 4);
                } else {
                    return offset;
                }
            } catch (Exception ex) {
                return -1;
            }
        }
    }

    /**
     * Find out whether the characters of <tt>tag</tt> as bytes are located in
     * <tt>data</tt> starting at <tt>start</tt> index.
     * 
     * @param data
     *            The array being searched in.
     * @param start
     *            The index in the array where the comparison starts.
     * @param tag
     *            The String to compare.
     * @return whether the bytes match the tag.
     */
    private static boolean matchesTag(byte[] data, int start, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            if (((byte) tag.charAt(i)) != data[i + start]) {
                return false;
            }
        }
        return true;
    }

    /**
	 * Reads a big-endian 32 bit int from the array.
	 * 
	 * @param b the array on which we operate.
	 * @param off the offset of the first byte.
	 * 
	 * @return the int value.
	 */
	private static int readInt(byte[] b, int off) {
        return (b[off++] << 24) |
        (b[off++] << 16 & 0x0ff0000) |
        (b[off++] << 8 & 0x00ff00) |
        (b[off] & 0xff);
    }

    /**
     * Tints the entries of a PLTE chunk towards the given color according to
     * their brightness and recalculates the chunk's CRC.
     * 
     * @param data
     *            the PNG image data.
     * @param offset
     *            the offset of the PLTE chunk.
     * @param color
     *            RGB color which is supposed to tint the image.
     */
    private void applyTint(byte[] data, int offset, int color) {
        final int plength = readInt(data, offset);
        int paletteOffset = offset + 4 + 4;

        int r = color >>> 16 & 0xff;
        int g = color >>> 8 & 0xff;
        int b = color & 0xff;

        // Apply tint
        for (int i = 0; i < plength / 3; i++) {
            int y = ((data[paletteOffset] & 0xff)
                    + (data[paletteOffset + 1] & 0xff)
                     + (data[paletteOffset + 2] & 0xff)) / 3;
            data[paletteOffset++] = (byte)(r + ((y * (255 - r) / 255)));
            data[paletteOffset++] = (byte)(g + ((y * (255 - g) / 255)));
            data[paletteOffset++] = (byte)(b + ((y * (255 - b) / 255)));
        }

        // Recalculate checksum
        int len = plength + 4;
        int i = offset + 4;

        int crc = 0xffffffff;
        while (len-- != 0) {
            int c = (crc ^ data[i++]) & 0xff;
            for (int k = 8; k > 0; k--) {
                c = (c & 1) == 1 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            crc = (crc >>> 8) ^ c;
        }

        i = offset + 4 + 4 + plength;

        data[i++] = (byte)((~crc & 0xff000000) >> 24);
        data[i++] = (byte)((~crc >>> 16) & 0xff);
        data[i++] = (byte)((~crc >>> 8) & 0xff);
        data[i] = (byte)~crc;
    }
}
