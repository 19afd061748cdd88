package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tms.gomobile.browser.Browser;

public class RowsTest {

	@BeforeClass
	public static void start() throws Exception {
		Browser.start();
	}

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
		assertEquals(1, Emulator.find(root, TextRow.class).size());
		assertEquals(2, Emulator.find(root, GridRow.class).size());
		Widget textRow = focusNext(TextRow.class);
		assertTrue(textRow.isExpanded());
		assertEquals(root.getWidth(), textRow.getWidth());
		final RowElement element = (RowElement) focusNext(RowElement.class);
		assertTrue(element.getLocationY() >= textRow.getLocationY() + textRow.getHeight());
		Emulator.waitFor("marquee", new Emulator.Condition() {
			public boolean holds() {
				return element.scrollOffset < 0;
			}
		});
		Emulator.fire();
		Browser.waitForTitle("Giới thiệu");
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
		assertEquals(4, buttons.size());
		Widget first = (Widget) buttons.elementAt(0);
		Widget second = (Widget) buttons.elementAt(1);
		Widget third = (Widget) buttons.elementAt(2);
		assertEquals(first.getLocationY(), second.getLocationY());
		assertEquals(first.getLocationX() + first.getWidth(), second.getLocationX());
		assertEquals(first.getLocationX(), third.getLocationX());
		assertEquals(first.getLocationY() + first.getHeight(), third.getLocationY());
		focusNext(DockButton.class);
		final DockButton longText = (DockButton) focusNext(DockButton.class);
		assertEquals(second, longText);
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
		assertEquals(root.getWidth() / 2, grid.getChild(1).getLocationX());
		assertEquals(0, grid.getChild(1).getLocationY());
		Container gaps = (Container) root.getChild(1);
		assertEquals((root.getWidth() - 4) / 2 + 4, gaps.getChild(1).getLocationX());
		Container fixed = (Container) root.getChild(2);
		assertEquals(20, fixed.getChild(0).getHeight());
		assertEquals(root.getWidth() / 2, fixed.getChild(0).getWidth());
		Container border = (Container) root.getChild(3);
		assertEquals(0, border.getChild(0).getLocationY());
		assertTrue(border.getChild(3).getLocationY() > border.getChild(1).getLocationY());
		Container bad = (Container) root.getChild(4);
		assertEquals(0, bad.getChild(1).getLocationX());
		assertTrue(bad.getChild(1).getLocationY() > bad.getChild(0).getLocationY());
	}

	@Test
	public void stylesHeadingsRulesAndTablesRender() throws Exception {
		Browser.open("r/styles", "Kiểu chữ");
		Container root = Browser.page().getRoot();
		assertEquals(0x000080, ((Integer) Styles.colors.get("navy")).intValue());
		TextElement heading = (TextElement) Emulator.find(root.getChild(0), TextElement.class).elementAt(0);
		assertEquals(1, heading.font.getStyle2());
		TextElement yellow = (TextElement) Emulator.find(root.getChild(2), TextElement.class).elementAt(0);
		assertEquals(0xffff00, yellow.foregroundColor);
		assertEquals(1, yellow.getHorizontalAnchor());
		TextElement right = (TextElement) Emulator.find(root.getChild(3), TextElement.class).elementAt(0);
		assertEquals(2, right.getHorizontalAnchor());
		assertEquals(4, right.getParent().getLocationX());
		assertEquals(1, Emulator.find(root, ImageElement.class).size());
		Vector texts = Emulator.find(root, TextElement.class);
		TextElement cell = (TextElement) texts.lastElement();
		assertEquals("Ô hai", Browser.text(cell));
		assertEquals(root.getWidth() / 2, cell.getParent().getLocationX());
		assertEquals(0xffffff, cell.foregroundColor);
	}

	@Test
	public void bodyThemeSwitchesTheThemeAndAMissingOneKeepsIt() throws Exception {
		Browser.open("r/white", "Nền trắng");
		assertEquals("file://theme/white/theme.properties", AppContext.getTheme().getName());
		assertEquals(0xffffff, AppContext.getTheme().getColor("bg.color"));
		Browser.open("r/notheme", "Không có giao diện");
		assertEquals("file://theme/white/theme.properties", AppContext.getTheme().getName());
		Browser.open("m/cat", "GoMobile");
		assertEquals("file://theme/black/theme.properties", AppContext.getTheme().getName());
	}

	@Test
	public void lengthsColoursAlignmentsAndColumnWidths() throws Exception {
		assertEquals(88, Util.parseLength(176, "50%"));
		assertEquals(30, Util.parseLength(176, " 30px "));
		assertEquals(176, Util.parseLength(176, "200"));
		assertEquals(new Integer(0x12ab34), Styles.parseColor("#12AB34"));
		assertEquals(null, Styles.parseColor("nocolour"));
		assertEquals(0x1, Styles.parseAlign("Center"));
		assertEquals(0x2, Styles.parseAlign("right"));
		assertEquals(0x10, Styles.parseValign("bottom"));
		assertEquals(0, Styles.parseAlign("justify"));

		assertEquals(row("25%").getHeight(), row(" 50 ").getHeight());
		assertTrue(row("25%").getHeight() > row("100%").getHeight());
	}

	/** A 200 pixel row whose first column of four words has the given width spec. */
	static GridRow row(String widthSpec) {
		GridRow row = new GridRow();
		row.setColumn1Text("một hai ba bốn");
		row.setColumn1WidthSpec(widthSpec);
		row.setWidth(200);
		row.layout();
		return row;
	}
}
