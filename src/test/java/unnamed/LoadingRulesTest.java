package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tms.gomobile.browser.GoMobile;

public class LoadingRulesTest {
	static final String SITE = "http://localhost:8080/gm/";

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		Emulator.waitFor("home page", new Emulator.Condition() {
			public boolean holds() {
				return AppContext.getCanvas().getCurrent() != null;
			}
		});
	}

	private static byte[] direct(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int read;
		while ((read = in.read(chunk)) != -1) {
			out.write(chunk, 0, read);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void socketClientFramesRequestsAndDecodesBothBodyFlags() throws Exception {
		SocketClient queue = GoMobile.getInstance().getTaskQueue();
		// text comes gzipped (flag 1), images plain (flag 0)
		assertArrayEquals(direct(SITE + "m/cat"),
				queue.request(SITE + "m/cat", "GET", null, null, new RequestOptions(false)));
		assertArrayEquals(direct(SITE + "img/sea.png"),
				queue.request(SITE + "img/sea.png", "GET", null, null, new RequestOptions(false)));
		String reply = new String(queue.request(SITE + "form/echo", "POST", "a=1&b=x+y", null,
				new RequestOptions(false)), "UTF-8");
		assertTrue(reply, reply.indexOf("POST echo: 2") >= 0 && reply.indexOf("b = x y") >= 0);
		assertNull(queue.request(SITE + "m/cat", "GET", null, null, new RequestOptions(true)));
	}

	@Test
	public void systemIdIsFetchedOnceAndKeptInSystemRs() throws Exception {
		String id = DeviceInfo.getSystemId();
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals(id, DeviceInfo.getSystemId());
		RecordStore rs = RecordStore.openRecordStore("SYSTEM_RS", false);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		assertEquals("sysid", record.readUTF());
		byte[] data = new byte[record.readInt()];
		record.readFully(data);
		assertEquals(id, new String(data));
		assertEquals(0, DeviceInfo.getFontType());
	}

	@Test
	public void markupBuildsFlowingWidgets() throws Exception {
		String html = "<html><head><title>T</title></head><body>"
				+ "<p>first line of a paragraph that is long enough to wrap on the small screen</p>"
				+ "<p>a<br/>b <a href=\"http://x/y\">link</a></p></body></html>";
		Page page = new Page();
		FormSubmitter loader = new FormSubmitter();
		loader.setScreenListener(GoMobile.getInstance());
		page = loader.parsePage(page, new ByteArrayInputStream(html.getBytes("UTF-8")), "UTF-8");
		assertEquals("T", page.getTitle());
		Container first = (Container) page.getRoot().getChild(0);
		Container second = (Container) page.getRoot().getChild(1);
		TextElement wrapped = (TextElement) first.getChild(0);
		assertTrue(wrapped.getLines().size() > 1);
		assertTrue(wrapped.getPreferredSize()[0] <= first.getSize()[0]);
		assertTrue(second.getLocationY() >= first.getLocationY() + first.getSize()[1]);

		Vector texts = Emulator.find(second, TextElement.class);
		assertEquals(3, texts.size());
		TextElement a = (TextElement) texts.elementAt(0);
		TextElement b = (TextElement) texts.elementAt(1);
		TextElement link = (TextElement) texts.elementAt(2);
		assertTrue(b.getLocationY() > a.getLocationY());
		assertEquals(b.getLocationY(), link.getLocationY());
		assertEquals("http://x/y", ((CheckCommand) link.getDefaultCommand()).getTarget());
		assertEquals(GoMobile.getInstance(), link.getCommandListener());
		assertTrue(link.isFocusable() && !a.isFocusable());
	}
}
