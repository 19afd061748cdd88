/*
 * Drives the test site's form pages through the emulator. Controls are found by tag and type, and
 * text fields are edited through the phone's TextBox. Checkboxes, radios and a select are changed,
 * and forms are submitted by GET, by POST and by the soft key, with the echoed result page read
 * back. The tests also check an SMS form's validation, the contrast of both themes and the
 * painting of controls inside their clip. The browser starts once per class, and each test opens
 * its page again. Type codes follow the form tags: 1 text, 2 radio, 3 checkbox, 6 submit, 8
 * select.
 */
package com.tms.gomobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import unnamed.Container;
import unnamed.Emulator;
import unnamed.FormControl;
import unnamed.MessageBox;
import unnamed.Theme;
import unnamed.ThemeLoader;
import unnamed.Widget;

public class FormTest {

	@BeforeClass
	public static void start() throws Exception {
		Browser.start();
	}

	/** Presses DOWN until a form control with the given tag and type has the focus. */
	static FormControl focusControl(String tag, int type) throws Exception {
		// Gives up after 20 DOWN presses. String.valueOf turns a null tag into "null" on both
		// sides, so focusControl(null, 6) finds a submit button without a name.
		for (int i = 0; i < 20; i++) {
			Widget current = Browser.canvas().getCurrent();
			if (current instanceof FormControl && String.valueOf(tag).equals(String.valueOf(((FormControl) current).getTag()))
					&& ((FormControl) current).getType() == type) {
				return (FormControl) current;
			}
			Emulator.pressGame(Canvas.DOWN);
		}
		throw new AssertionError("no control " + tag);
	}

	/** Types text into the phone's text box and presses its OK command. */
	static void type(final String text) throws Exception {
		// Polls until the phone's TextBox replaces the canvas; it appears after the field has been
		// fired.
		final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		Emulator.waitFor("text box", new Emulator.Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) display.getCurrent();
		box.setString(text);
		// The box's commands are read by reflection with access forced. Each OK command is then
		// sent to the display as if it had been pressed.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(box);
		for (int i = 0; i < list.size(); i++) {
			if (((Command) list.elementAt(i)).getCommandType() == Command.OK) {
				display.commandAction((Command) list.elementAt(i), box);
			}
		}
	}

	/**
	 * All text under the page root, trimmed, used to search the result page.
	 */
	static String pageText() {
		return Browser.text(Browser.page().getRoot());
	}

	@Test
	public void textFieldIsEditedInATextBox() throws Exception {
		Browser.open("f/form", "Biểu mẫu");
		FormControl field = focusControl("q", 1);
		Emulator.fire();
		type("tin tức");
		assertEquals("tin tức", field.getText());
		// After OK the canvas returns, and the edited field must have the focus again.
		Emulator.waitFor("page again", new Emulator.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == Browser.canvas();
			}
		});
		assertEquals(field, Browser.canvas().getCurrent());
	}

	@Test
	public void checkboxRadioAndSelectChange() throws Exception {
		Browser.open("f/form", "Biểu mẫu");
		// One fire on the unchecked checkbox must check it.
		FormControl hd = focusControl("hd", 3);
		Emulator.fire();
		assertTrue(hd.isChecked());
		FormControl video = focusControl("kind", 2);
		// DOWN moves from the first "kind" radio, whose value is "song", to the next control. That
		// control is fired, and it must be the only checked radio on the page.
		Emulator.pressGame(Canvas.DOWN);
		assertEquals(video.getText(), "song");
		video = (FormControl) Browser.canvas().getCurrent();
		Emulator.fire();
		assertTrue(video.isChecked());
		Vector radios = Emulator.find(Browser.page().getRoot(), FormControl.class);
		for (int i = 0; i < radios.size(); i++) {
			FormControl radio = (FormControl) radios.elementAt(i);
			if (radio.getType() == 2 && radio != video) {
				assertFalse(radio.isChecked());
			}
		}
		FormControl genre = focusControl("genre", 8);
		// The select's caption comes from its selected option, or from its first option when none
		// is selected.
		assertEquals("Dân ca", genre.getCaption());
		Emulator.fire();
		Container popup = Browser.canvas().getTopPopup();
		assertEquals("Chọn", popup.getLeftCommand().getLabel());
		assertEquals("Hủy", popup.getRightCommand().getLabel());
		// The popup lists the three options as controls. DOWN and fire pick the next option, close
		// the popup and return the focus to the select.
		assertEquals(3, Emulator.find(popup, FormControl.class).size());
		Emulator.pressGame(Canvas.DOWN);
		Emulator.fire();
		assertEquals("Rock", genre.getCaption());
		assertEquals(null, Browser.canvas().getTopPopup());
		assertEquals(genre, Browser.canvas().getCurrent());
	}

	@Test
	public void fieldsAndSelectListsReadInBothThemes() throws Exception {
		String[] names = { "black", "white" };
		for (int i = 0; i < names.length; i++) {
			Theme theme = new ThemeLoader("file://theme/" + names[i] + "/theme.properties").load();
			int text = brightness(theme.getColor("foreground.color"));
			// The text must differ from the combo box and input backgrounds by more than 100 on
			// the 0 to 255 brightness scale.
			assertTrue(names[i], Math.abs(text - brightness(theme.getColor("combobox.bg.color"))) > 100);
			assertTrue(names[i], Math.abs(text - brightness(theme.getColor("input.bg.color"))) > 100);
		}
	}

	/**
	 * Weighted brightness with weights of 299, 587 and 114 per thousand. For example, 0xffffff
	 * gives 255, 0 gives 0 and 0x808080 gives 128.
	 */
	static int brightness(int rgb) {
		return ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
	}

	@Test
	public void submitButtonSendsTheFieldsByGet() throws Exception {
		Browser.open("f/form", "Biểu mẫu");
		focusControl("go", 6);
		Emulator.fire();
		Browser.waitForPage("Kết quả", false);
		String text = pageText();
		// The result line must read "GET search: 6", next to the six name = value pairs checked
		// below.
		assertTrue(text, text.indexOf("GET search: 6") >= 0);
		assertTrue(text, text.indexOf("q = nhạc") >= 0 && text.indexOf("pw = abc") >= 0
				&& text.indexOf("kind = song") >= 0 && text.indexOf("genre = folk") >= 0
				&& text.indexOf("src = form") >= 0 && text.indexOf("go = Tìm") >= 0);
		// The checkbox hd must not appear in the result at all.
		assertTrue(text, text.indexOf("hd") < 0);
	}

	@Test
	public void postFormSendsFormData() throws Exception {
		Browser.open("f/post", "Góp ý");
		FormControl name = focusControl("name", 1);
		Emulator.fire();
		type("An & Bình");
		focusControl("send", 6);
		Emulator.fire();
		Browser.waitForPage("Kết quả", false);
		String text = pageText();
		assertTrue(text, text.indexOf("POST feedback: 3") >= 0);
		// A value with "&" must reach the server intact in the POST body, and the field keeps its
		// typed text after submitting.
		assertTrue(text, text.indexOf("name = An & Bình") >= 0 && text.indexOf("body = Xin chào") >= 0);
		assertEquals("An & Bình", name.getText());
	}

	@Test
	public void submitformSoftKeySubmitsTheFirstFormWithoutButtons() throws Exception {
		Browser.open("f/form", "Biểu mẫu");
		Emulator.rightSoftKey();
		Browser.waitForPage("Kết quả", false);
		String text = pageText();
		// The right soft key submits the page's form without a button, so only 5 fields arrive and
		// "go" is not among them.
		assertTrue(text, text.indexOf("GET search: 5") >= 0 && text.indexOf("go =") < 0);
	}

	@Test
	public void smsFormChecksItsFieldsThenSends() throws Exception {
		Browser.open("f/sms", "Gửi tin nhắn");
		focusControl("to", 1);
		// The send button has no name, so a null tag finds it. Firing it with "to" empty brings up
		// a validation message box.
		Widget send = focusControl(null, 6);
		Emulator.fire();
		MessageBox box = waitForBox();
		assertEquals("Bạn phải nhập vào số điện thoại nhận tin nhắn", Browser.text(box));
		Emulator.leftSoftKey();
		assertEquals(null, Browser.canvas().getTopPopup());
		// Dismissing the box must close it and leave the focus on the send button.
		assertEquals(send, Browser.canvas().getCurrent());

		// focusControl only moves DOWN, so the focus is first moved back above the "to" field.
		Emulator.pressGame(Canvas.UP);
		Emulator.pressGame(Canvas.UP);
		Emulator.pressGame(Canvas.UP);
		focusControl("to", 1);
		Emulator.fire();
		type("5550001");
		focusControl(null, 6);
		Emulator.fire();
		box = waitForBox();
		assertEquals("Tin nhắn đã được gửi tới số điện thoại 5550001 thành công.", Browser.text(box));
		java.io.InputStream outbox = new java.net.URL(Browser.SITE + "sms/outbox").openStream();
		// DataInputStream.readLine turns each byte into one char. Re-encoding as ISO-8859-1 gives
		// back the raw bytes, which are then decoded as UTF-8.
		String sent = new String(new java.io.DataInputStream(outbox).readLine().getBytes("ISO-8859-1"), "UTF-8");
		outbox.close();
		assertEquals("5550001: Chào An", sent);
		Emulator.leftSoftKey();
		Browser.waitForTitle("GoMobile");
	}

	static MessageBox waitForBox() throws Exception {
		return (MessageBox) Emulator.waitForPopup(MessageBox.class);
	}

	@Test
	public void selectListAndButtonsPaintOnlyTheirOwnArea() throws Exception {
		Browser.open("f/form", "Biểu mẫu");
		Vector controls = Emulator.find(Browser.page().getRoot(), FormControl.class);
		// Only selects and submit buttons are checked; the other controls are skipped.
		for (int i = 0; i < controls.size(); i++) {
			FormControl control = (FormControl) controls.elementAt(i);
			if (control.getType() != 8 && control.getType() != 6) {
				continue;
			}
			int w = control.getWidth();
			int h = control.getHeight();
			// The image has a 10-pixel margin on each side. The translation and clip put the
			// control's area at (10,10), sized w by h.
			Image image = Image.createImage(w + 20, h + 20);
			Graphics g = image.getGraphics();
			g.translate(10, 10);
			g.setClip(0, 0, w, h);
			// a colour left over from what was painted before
			g.setColor(0x00ff00);
			control.paint(g);
			// paint must give back the translation and clip it was handed.
			assertEquals(10, g.getTranslateX());
			assertEquals(10, g.getTranslateY());
			assertEquals(w, g.getClipWidth());
			assertEquals(h, g.getClipHeight());
			int[] pixels = new int[w * h];
			image.getRGB(pixels, 0, w, 10, 10, w, h);
			for (int p = 0; p < pixels.length; p++) {
				// Any pixel still in the left-over green means the control drew with the colour it
				// was given instead of setting its own.
				assertTrue(control.getCaption(), (pixels[p] & 0xffffff) != 0x00ff00);
			}
		}
	}
}
