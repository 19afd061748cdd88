/*
 * Checks image handling against the test site. Images on a page are laid out and stored in the
 * IMAGE_CACHE record store once, and a second page showing the same image adds no record. A link
 * opens an image popup that keeps its placeholder size, loads the image and closes back to the
 * link. A fetched image matches its cached copy in size, a missing image loads as null and is
 * never cached, and a zero size popup takes its size from the screen.
 */
package com.tms.gomobile.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Container;
import unnamed.Emulator;
import unnamed.FormSubmitter;
import unnamed.ImageCacheEntry;
import unnamed.ImageElement;
import unnamed.ImageLoadingForm;
import unnamed.RequestOptions;
import unnamed.Widget;

public class ImageTest {
	static final String SUN = Browser.SITE + "img/sun.png";

	@BeforeClass
	public static void start() throws Exception {
		Browser.start();
	}

	/** How many IMAGE_CACHE records hold the URL. */
	static int cached(String url) throws Exception {
		// Opening with create set to true lets an empty or new store count 0 instead of failing.
		RecordStore rs = RecordStore.openRecordStore("IMAGE_CACHE", true);
		RecordEnumeration records = rs.enumerateRecords(null, null, false);
		int count = 0;
		while (records.hasNextElement()) {
			// Each record starts with the URL written as UTF, so only that first field is read and
			// compared.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
			if (in.readUTF().equals(url)) {
				count++;
			}
		}
		rs.closeRecordStore();
		return count;
	}

	@Test
	public void imagesShowInThePageAndComeFromTheCacheTheSecondTime() throws Exception {
		Browser.open("i/gallery", "Hình ảnh");
		Vector images = Emulator.find(Browser.page().getRoot(), ImageElement.class);
		assertEquals(2, images.size());
		// The first image on the page must be laid out at 48 by 32.
		assertArrayEquals(new int[] { 48, 32 }, ((Widget) images.elementAt(0)).getSize());
		assertEquals(1, cached(SUN));
		assertTrue(Browser.text(Browser.page().getRoot()).indexOf("vẫn đọc được.") >= 0);

		Browser.open("i/again", "Cùng ảnh");
		assertEquals(1, Emulator.find(Browser.page().getRoot(), ImageElement.class).size());
		// The same image on another page must still have one record, so it came from the cache and
		// was not stored again.
		assertEquals(1, cached(SUN));
	}

	@Test
	public void popupImageShowsThePlaceholderThenTheImageAndCloses() throws Exception {
		Browser.open("i/gallery", "Hình ảnh");
		Widget link = Browser.focus("Xem ảnh biển");
		Emulator.fire();
		Container popup = Emulator.waitForPopup(ImageLoadingForm.class);
		// The popup has its 120 by 90 size before the image arrives.
		assertArrayEquals(new int[] { 120, 90 }, popup.getSize());
		assertEquals("Đóng", popup.getRightCommand().getLabel());
		final ImageElement image = (ImageElement) Emulator.find(popup, ImageElement.class).elementAt(0);
		// The new cache record marks the end of the load.
		Emulator.waitFor("image loaded", new Emulator.Condition() {
			public boolean holds() throws Exception {
				return cached(Browser.SITE + "img/sea.png") == 1;
			}
		});
		Emulator.rightSoftKey();
		assertNull(Browser.canvas().getTopPopup());
		assertEquals(link, Browser.canvas().getCurrent());
		// Closing the popup returns the focus to the link, and the image keeps the 120 by 90 size.
		assertArrayEquals(new int[] { 120, 90 }, image.getPreferredSize());
	}

	@Test
	public void imageCacheRecordsRoundTripAndZeroSizeMeansTheScreen() throws Exception {
		Image fetched = FormSubmitter.loadImage(Browser.SITE + "img/sea.png", new RequestOptions(false));
		Image stored = ImageCacheEntry.loadImage(Browser.SITE + "img/sea.png");
		assertEquals(fetched.getWidth(), stored.getWidth());
		assertEquals(fetched.getHeight(), stored.getHeight());
		// A missing image loads as null and leaves no record behind.
		assertNull(FormSubmitter.loadImage(Browser.SITE + "img/none.png", new RequestOptions(false)));
		assertEquals(0, cached(Browser.SITE + "img/none.png"));

		int width = Browser.canvas().getWidth();
		int height = Browser.canvas().getHeight();
		ImageLoadingForm form = new ImageLoadingForm(Browser.SITE + "img/sea.png", 0, 0);
		// With zero width and height the popup's size comes from the screen. For example, a 240 by
		// 320 screen gives 234 by 240.
		assertArrayEquals(new int[] { width - 6, 3 * height / 4 }, form.getSize());
	}
}
