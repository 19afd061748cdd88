/*
 * Checks layout and painting of row widgets and page styling on pages under "r/", plus direct
 * checks of the length, colour and alignment parsers, the bitmap fonts and single widgets built
 * outside a page. Page tests open a page, collect widgets in painting order with Emulator.find,
 * move focus with focusNext, then compare positions, sizes, colours and anchors. Some read private
 * fields such as icon and detailLines through reflection, and others watch the scrollOffset and
 * scrolling fields while marquee text moves. Font tests draw single letters on a magenta ground
 * and compare the resulting pixel masks so that no two letters look alike.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tms.gomobile.browser.Browser;

public class RowsTest {

	@BeforeClass
	public static void start() throws Exception {
		Browser.start();
	}

	/**
	 * Presses DOWN up to ten times from wherever focus is and returns the first focused widget of
	 * the given type; otherwise the test fails with an AssertionError naming the type.
	 */
	static Widget focusNext(Class type) throws Exception {
		for (int i = 0; i < 10; i++) {
			Emulator.pressGame(Canvas.DOWN);
			if (type.isInstance(AppContext.getCanvas().getCurrent())) {
				return AppContext.getCanvas().getCurrent();
			}
		}
		throw new AssertionError("no " + type.getName());
	}

	@Test
	public void rowsAreLaidOutHighlightedScrolledAndRunTheirAction() throws Exception {
		Browser.open("r/rows", "Danh sách");
		Container root = Browser.page().getRoot();
		// The page builds one TextRow and two GridRows.
		assertEquals(1, Emulator.find(root, TextRow.class).size());
		assertEquals(2, Emulator.find(root, GridRow.class).size());
		Widget textRow = focusNext(TextRow.class);
		// The focused text row is expanded and spans the full root width.
		assertTrue(textRow.isExpanded());
		assertEquals(root.getWidth(), textRow.getWidth());
		final RowElement element = (RowElement) focusNext(RowElement.class);
		// The row element lies wholly below the text row.
		assertTrue(element.getLocationY() >= textRow.getLocationY() + textRow.getHeight());
		// the 48x32 icon is painted 4 px in, centred vertically
		Image shot = Image.createImage(element.getWidth(), element.getHeight());
		element.paint(shot.getGraphics());
		Field field = RowElement.class.getDeclaredField("icon");
		field.setAccessible(true);
		int[] painted = new int[1];
		int[] own = new int[1];
		// Samples the icon's centre pixel: 4 px in plus half the 48 px width gives x 28. For an
		// element 40 high, (40 - 32) / 2 + 16 gives y 20. That pixel must equal the icon's own
		// pixel at (24, 16).
		shot.getRGB(painted, 0, 1, 4 + 24, (element.getHeight() - 32) / 2 + 16, 1, 1);
		((Image) field.get(element)).getRGB(own, 0, 1, 24, 16, 1, 1);
		assertEquals(own[0], painted[0]);
		// Focus starts the marquee, which shows as a negative scrollOffset.
		Emulator.waitFor("marquee", new Emulator.Condition() {
			public boolean holds() {
				return element.scrollOffset < 0;
			}
		});
		Emulator.fire();
		Browser.waitForTitle("Giới thiệu");
		// After the page is left, the marquee stops and resets its offset to 0.
		Emulator.waitFor("marquee stopped", new Emulator.Condition() {
			public boolean holds() {
				return element.scrollOffset == 0 && !element.scrolling;
			}
		});
	}

	@Test
	public void dockButtonsFormAGridScrollLongTextAndRunTheirAction() throws Exception {
		Browser.open("r/dock", "Bảng nút");
		Vector buttons = Emulator.find(Browser.page().getRoot(), DockButton.class);
		// Four dock buttons form a two-column grid: the second is right beside the first, and the
		// third sits directly under the first.
		assertEquals(4, buttons.size());
		Widget first = (Widget) buttons.elementAt(0);
		Widget second = (Widget) buttons.elementAt(1);
		Widget third = (Widget) buttons.elementAt(2);
		assertEquals(first.getLocationY(), second.getLocationY());
		assertEquals(first.getLocationX() + first.getWidth(), second.getLocationX());
		assertEquals(first.getLocationX(), third.getLocationX());
		assertEquals(first.getLocationY() + first.getHeight(), third.getLocationY());
		// The first focusNext lands on the first button and the second on the long-text one, which
		// is the second button.
		focusNext(DockButton.class);
		final DockButton longText = (DockButton) focusNext(DockButton.class);
		assertEquals(second, longText);
		// Holding focus makes the long label scroll.
		Emulator.waitFor("scrolling text", new Emulator.Condition() {
			public boolean holds() {
				return longText.scrollOffset != 0;
			}
		});
		Emulator.fire();
		Browser.waitForTitle("Giới thiệu");
	}

	@Test
	public void divLayoutsPlaceTheirChildren() throws Exception {
		Browser.open("r/layout", "Bố cục");
		Container root = Browser.page().getRoot();
		Container grid = (Container) root.getChild(0);
		assertEquals(0, grid.getChild(0).getLocationX());
		// Two columns of equal width: the second child starts at half the root width on the first
		// row.
		assertEquals(root.getWidth() / 2, grid.getChild(1).getLocationX());
		assertEquals(0, grid.getChild(1).getLocationY());
		Container gaps = (Container) root.getChild(1);
		// A 4 px gap splits the rest in two. For a 176 px root, (176 - 4) / 2 + 4 = 90.
		assertEquals((root.getWidth() - 4) / 2 + 4, gaps.getChild(1).getLocationX());
		Container fixed = (Container) root.getChild(2);
		// A fixed-size cell keeps its height of 20 and half the root width.
		assertEquals(20, fixed.getChild(0).getHeight());
		assertEquals(root.getWidth() / 2, fixed.getChild(0).getWidth());
		Container border = (Container) root.getChild(3);
		assertEquals(0, border.getChild(0).getLocationY());
		// In this container the first child sits at the top and the fourth lies below the second.
		assertTrue(border.getChild(3).getLocationY() > border.getChild(1).getLocationY());
		Container bad = (Container) root.getChild(4);
		// Here the second child starts at the left under the first, as in plain stacking.
		assertEquals(0, bad.getChild(1).getLocationX());
		assertTrue(bad.getChild(1).getLocationY() > bad.getChild(0).getLocationY());
		// two rows of two 60x18 cells, 4 px apart, of blocks and of links
		Container cells = (Container) root.getChild(5);
		// Two 18 px rows with a 4 px gap give 18 + 4 + 18 = 40, and the fourth cell starts at 18 +
		// 4 = 22.
		assertEquals(40, cells.getHeight());
		assertEquals(22, cells.getChild(3).getLocationY());
		Container links = (Container) root.getChild(6);
		assertEquals(4, links.childCount());
		for (int i = 0; i < 4; i++) {
			// Each DOWN focuses the next link in order, so links take focus in cell order.
			Emulator.pressGame(Canvas.DOWN);
			assertEquals(links.getChild(i), AppContext.getCanvas().getCurrent());
		}
		Widget last = links.getChild(3);
		// The fourth link starts at 60 + 4 = 64 across and 22 down.
		assertEquals(64, last.getLocationX());
		assertEquals(22, last.getLocationY());
		// The link's preferred width is its text width, not the 60 px cell.
		assertEquals(last.font.stringWidth("L4"), last.getPreferredSize()[0]);
		// The next block starts below the link grid.
		assertTrue(root.getChild(7).getLocationY() >= links.getLocationY() + links.getHeight());
	}

	@Test
	public void stylesHeadingsRulesAndTablesRender() throws Exception {
		Browser.open("r/styles", "Kiểu chữ");
		Container root = Browser.page().getRoot();
		assertEquals(0x000080, ((Integer) Styles.colors.get("navy")).intValue());
		TextElement heading = (TextElement) Emulator.find(root.getChild(0), TextElement.class).elementAt(0);
		// Style 1 is bold in MIDP's Font style bits.
		assertEquals(1, heading.font.getStyle());
		TextElement yellow = (TextElement) Emulator.find(root.getChild(2), TextElement.class).elementAt(0);
		assertEquals(0xffff00, yellow.foregroundColor);
		// Anchor values are those parseAlign gives: 1 for center, 2 for right.
		assertEquals(1, yellow.getHorizontalAnchor());
		TextElement right = (TextElement) Emulator.find(root.getChild(3), TextElement.class).elementAt(0);
		assertEquals(2, right.getHorizontalAnchor());
		assertEquals(4, right.getParent().getLocationX());
		assertEquals(1, Emulator.find(root, ImageElement.class).size());
		Vector texts = Emulator.find(root, TextElement.class);
		TextElement cell = (TextElement) texts.lastElement();
		assertEquals("Ô hai", Browser.text(cell));
		// The last text is the second table cell: it starts at half the root width and is white.
		assertEquals(root.getWidth() / 2, cell.getParent().getLocationX());
		assertEquals(0xffffff, cell.foregroundColor);
		// aligned lines move within their block, which the element spans
		Widget centre = (Widget) Emulator.find(root.getChild(6), TextElement.class).elementAt(0);
		assertEquals(root.getChild(6).getWidth(), centre.getWidth());
		Widget margin = (Widget) Emulator.find(root.getChild(7), TextElement.class).elementAt(0);
		assertEquals(root.getChild(7).getWidth(), margin.getWidth());
	}

	@Test
	public void bodyThemeSwitchesTheThemeAndAMissingOneKeepsIt() throws Exception {
		Browser.open("r/white", "Nền trắng");
		// A body theme switches the theme to white, which changes the background and text colours.
		assertEquals("file://theme/white/theme.properties", AppContext.getTheme().getName());
		assertEquals(0xffffff, AppContext.getTheme().getColor("bg.color"));
		assertEquals(0x202020, firstText().foregroundColor);
		Browser.open("r/notheme", "Không có giao diện");
		// A page naming no theme keeps the white theme, and only a page naming black brings it
		// back.
		assertEquals("file://theme/white/theme.properties", AppContext.getTheme().getName());
		Browser.open("m/cat", "GoMobile");
		assertEquals("file://theme/black/theme.properties", AppContext.getTheme().getName());
		assertEquals(0xe0e0e0, firstText().foregroundColor);
	}

	static Widget firstText() {
		return (Widget) Emulator.find(Browser.page().getRoot(), TextElement.class).elementAt(0);
	}

	@Test
	public void lengthsColoursAlignmentsAndColumnWidths() throws Exception {
		// 50% of 176 is 88, " 30px " trims to 30, and 200 is held to the 176 available.
		assertEquals(88, Util.parseLength(176, "50%"));
		assertEquals(30, Util.parseLength(176, " 30px "));
		assertEquals(176, Util.parseLength(176, "200"));
		// Hex colours parse case-insensitively. Unknown names give null, and parsed hex values are
		// not added to the named-colour table.
		assertEquals(new Integer(0x12ab34), Styles.parseColor("#12AB34"));
		assertEquals(null, Styles.parseColor("nocolour"));
		assertNull(Styles.colors.get("#12ab34"));
		// Alignment names are case-insensitive, and an unknown one such as "justify" gives 0.
		assertEquals(0x1, Styles.parseAlign("Center"));
		assertEquals(0x2, Styles.parseAlign("right"));
		assertEquals(0x10, Styles.parseValign("bottom"));
		assertEquals(0, Styles.parseAlign("justify"));

		// In a 200 px row, 25% is 50 px, so "25%" and " 50 " produce the same height. A full-width
		// column wraps into fewer lines, hence a lower row.
		assertEquals(row("25%").getHeight(), row(" 50 ").getHeight());
		assertTrue(row("25%").getHeight() > row("100%").getHeight());
	}

	@Test
	public void bothFontsDrawEveryAsciiAndVietnameseLetterApart() throws Exception {
		// đĐ plus the 94 ASCII characters from '!' to '~' give 96. The loop adds the 12 non-ASCII
		// vowel letters (6 lowercase, 6 uppercase) and 24 vowel cases times 5 tones, 120 letters,
		// for 228 in all.
		StringBuffer letters = new StringBuffer("đĐ");
		for (char c = '!'; c <= '~'; c++) {
			letters.append(c);
		}
		String vowels = "aăâeêioôơuưy";
		String tones = "\u0300\u0301\u0309\u0303\u0323";
		for (int i = 0; i < vowels.length(); i++) {
			String[] cases = { vowels.substring(i, i + 1), vowels.substring(i, i + 1).toUpperCase() };
			for (int k = 0; k < 2; k++) {
				if (cases[k].charAt(0) > '~') {
					letters.append(cases[k]);
				}
				for (int t = 0; t < tones.length(); t++) {
					// NFC composes each vowel and combining tone into one precomposed character,
					// so each adds exactly one to the length.
					letters.append(Normalizer.normalize(cases[k] + tones.charAt(t), Normalizer.Form.NFC));
				}
			}
		}
		assertEquals(228, letters.length());
		BitmapFont[] fonts = { BitmapFont.getFont(), BitmapFont.getSmallFont() };
		for (int f = 0; f < fonts.length; f++) {
			Hashtable seen = new Hashtable();
			for (int i = 0; i < letters.length(); i++) {
				String glyph = glyph(fonts[f], letters.charAt(i));
				// Every letter must draw at least one pixel.
				assertFalse("font " + f + " draws nothing for " + letters.charAt(i), glyph.indexOf('#') < 0);
				// Hashtable.put returns the earlier letter with the same mask, so a non-null
				// result means two letters look identical.
				assertNull("font " + f + " draws " + letters.charAt(i) + " as " + seen.get(glyph),
						seen.put(glyph, new Character(letters.charAt(i))));
			}
		}
	}

	/** The pixels of a letter drawn on a magenta ground (no theme colour), '.' where none. */
	static String glyph(BitmapFont font, char letter) {
		// Each non-magenta pixel is written as '#' plus its colour, so letters differing only in
		// pixel colour still give different masks.
		Image image = Image.createImage(24, 24);
		Graphics g = image.getGraphics();
		g.setColor(0xff00ff);
		g.fillRect(0, 0, 24, 24);
		g.setColor(0);
		font.drawString(g, String.valueOf(letter), 0, 1, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] pixels = new int[24 * 24];
		image.getRGB(pixels, 0, 24, 0, 0, 24, 24);
		StringBuffer mask = new StringBuffer();
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) == 0xff00ff) {
				mask.append('.');
			} else {
				mask.append('#').append(pixels[i] & 0xffffff);
			}
		}
		return mask.toString();
	}

	/** A 200 pixel row whose first column of four words has the given width spec. */
	static GridRow row(String widthSpec) {
		// Lays out the row at a fixed 200 px width, so only the column's width spec varies between
		// calls.
		GridRow row = new GridRow();
		row.setColumn1Text("một hai ba bốn");
		row.setColumn1WidthSpec(widthSpec);
		row.setWidth(200);
		row.layout();
		return row;
	}

	@Test
	public void widgetsLaidOutAtTheirPreferredSizeReportTheirHeight() throws Exception {
		// After a plain layout, each widget's requested height equals its preferred height.
		Widget[] widgets = { new DockButton(null), new FormControl((byte) 1) };
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].layout();
			assertEquals(widgets[i].getPreferredSize()[1], widgets[i].getRequestedHeight());
		}
	}

	@Test
	public void aRowKeepsItsDetailsAndWrapsThemRightOfItsIcon() throws Exception {
		String words = "một hai ba bốn năm sáu bảy tám chín mười";
		String hint = "Nhấn để xem tin tức mới nhất trong ngày hôm nay";
		// A row laid out first without a description, then given one and laid out again, must
		// reach the height of a row built with it from the start.
		RowElement row = detailRow(null, hint);
		row.setDescription(words);
		row.layout();
		assertEquals(detailRow(words, hint).getHeight(), row.getHeight());
		// the detail lines start 8 px right of the icon and end at the row's right edge
		Field field = RowElement.class.getDeclaredField("detailLines");
		field.setAccessible(true);
		Vector lines = (Vector) field.get(row);
		FontWrapper small = AppContext.getTheme().getFont("small.font");
		for (int i = 0; i < lines.size(); i++) {
			// Each detail line fits 176 - 48 - 8 = 120 px in the small font.
			assertTrue((String) lines.elementAt(i), small.stringWidth((String) lines.elementAt(i)) <= 176 - 48 - 8);
		}
	}

	/** A 176 pixel row with a 48 pixel icon, laid out with a description and a hint. */
	static RowElement detailRow(String description, String hint) {
		RowElement row = new RowElement();
		row.setText("Tiêu đề");
		row.setIconWidth(48);
		row.setDescription(description);
		row.setHint(hint);
		row.setWidth(176);
		row.layout();
		return row;
	}

	@Test
	public void derivedFontsKeepTheirBaseAndUnderlineTheirOwnText() throws Exception {
		// Deriving from the plain font first must leave the title font untouched: its derived
		// height equals its own.
		FontWrapper.getPlainFont().deriveWithStyle(4);
		assertEquals(FontWrapper.getTitleFont().getFontHeight(),
				FontWrapper.getTitleFont().deriveWithStyle(4).getFontHeight());
		// Style 4 is the underline bit in MIDP's Font styles.
		BitmapFont underlined = BitmapFont.getFont().withStyle(4);
		Image image = Image.createImage(60, 24);
		Graphics g = image.getGraphics();
		g.setColor(0xff00ff);
		g.fillRect(0, 0, 60, 24);
		g.setColor(0);
		underlined.drawString(g, "ab", 0, 2, 50, 0, Graphics.TOP | Graphics.RIGHT);
		// right-anchored text ends before x 50, and so does its underline
		int[] column = new int[24];
		// The whole pixel column at x 50 stays magenta, so neither the right-anchored text nor its
		// underline reaches the anchor.
		image.getRGB(column, 0, 1, 50, 0, 1, 24);
		for (int i = 0; i < column.length; i++) {
			assertEquals(0xff00ff, column[i] & 0xffffff);
		}
	}
}
