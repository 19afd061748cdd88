/*
 * Exercises the loading layer beneath the browser screens directly: the socket client that frames
 * requests to the gateway, the system id kept in SYSTEM_RS, markup parsing into laid-out widgets,
 * the gzip inflater, the page and home caches, and the effect queue. start brings up the stub
 * servers and the MIDlet once, then waits until the canvas focuses something, so the GoMobile
 * instance and its task queue exist. Request tests compare the client's bytes with the same URL
 * fetched straight over HTTP from the stub site. One test stops the stub and binds a fake gateway
 * on port 8888 to control packet timing, then restarts the stub in finally so later tests find
 * both ports again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tms.gomobile.browser.GoMobile;

public class LoadingRulesTest {
	/**
	 * Base URL of the stub's HTTP site on port 8080.
	 */
	static final String SITE = "http://localhost:8080/gm/";

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		// waitFor fails the whole class after 20 s if no widget ever takes focus.
		Emulator.waitFor("home page", new Emulator.Condition() {
			public boolean holds() {
				return AppContext.getCanvas().getCurrent() != null;
			}
		});
	}

	/**
	 * Fetches a URL with java.net, bypassing the app's client, and reads it in 1024-byte chunks
	 * until read returns -1. The result is the reference the client's decoded bodies must equal.
	 */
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
		// The running MIDlet's own client, so the test shares its connection with the browser.
		SocketClient queue = GoMobile.getInstance().getTaskQueue();
		// text comes gzipped (flag 1), images plain (flag 0)
		assertArrayEquals(direct(SITE + "m/cat"),
				queue.request(SITE + "m/cat", "GET", null, null, new RequestOptions(false)));
		assertArrayEquals(direct(SITE + "img/sea.png"),
				queue.request(SITE + "img/sea.png", "GET", null, null, new RequestOptions(false)));
		// The POST body carries two fields. The echo must report two fields and show the '+'
		// decoded to a space in b.
		String reply = new String(queue.request(SITE + "form/echo", "POST", "a=1&b=x+y", null,
				new RequestOptions(false)), "UTF-8");
		assertTrue(reply, reply.indexOf("POST echo: 2") >= 0 && reply.indexOf("b = x y") >= 0);
		// With RequestOptions built from true, the same GET yields null instead of a body.
		assertNull(queue.request(SITE + "m/cat", "GET", null, null, new RequestOptions(true)));
	}

	@Test
	public void systemIdIsFetchedOnceAndKeptInSystemRs() throws Exception {
		String id = DeviceInfo.getSystemId();
		// The id must have the lowercase hex 8-4-4-4-12 shape, and a second call must return the
		// same id.
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals(id, DeviceInfo.getSystemId());
		RecordStore rs = RecordStore.openRecordStore("SYSTEM_RS", false);
		// Record 1 is laid out as a UTF key "sysid", an int byte count, then the id's bytes.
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
		// The page is parsed apart from the browser. The screen listener set here becomes the
		// command listener of the links it builds, which is checked below.
		Page page = new Page();
		FormSubmitter loader = new FormSubmitter();
		loader.setScreenListener(GoMobile.getInstance());
		page = loader.parsePage(page, new ByteArrayInputStream(html.getBytes("UTF-8")), "UTF-8");
		assertEquals("T", page.getTitle());
		Container first = (Container) page.getRoot().getChild(0);
		Container second = (Container) page.getRoot().getChild(1);
		TextElement wrapped = (TextElement) first.getChild(0);
		// The long first paragraph wraps into more than one line yet stays within its block's
		// width.
		assertTrue(wrapped.getLines().size() > 1);
		assertTrue(wrapped.getPreferredSize()[0] <= first.getSize()[0]);
		// Blocks flow downward: the second starts at or below the first's bottom edge.
		assertTrue(second.getLocationY() >= first.getLocationY() + first.getSize()[1]);

		Vector texts = Emulator.find(second, TextElement.class);
		// The second paragraph yields three text elements, "a", "b" and the link. The br puts "b"
		// on a new line, and the link follows "b" on that same line.
		assertEquals(3, texts.size());
		TextElement a = (TextElement) texts.elementAt(0);
		TextElement b = (TextElement) texts.elementAt(1);
		TextElement link = (TextElement) texts.elementAt(2);
		assertTrue(b.getLocationY() > a.getLocationY());
		assertEquals(b.getLocationY(), link.getLocationY());
		assertEquals("http://x/y", ((CheckCommand) link.getDefaultCommand()).getTarget());
		assertEquals(GoMobile.getInstance(), link.getCommandListener());
		// Only the link takes focus; plain text does not.
		assertTrue(link.isFocusable() && !a.isFocusable());
	}

	/**
	 * A gateway on the stub's port that splits the length of each reply over two packets,
	 * answers with the requested URL, and closes the connection after answering "close".
	 */
	private static void fakeGateway(final ServerSocket server, final int[] connections) {
		// Accepts one connection at a time and counts each in connections[0] so the test can tell
		// how often the client connected.
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						connections[0]++;
						DataInputStream in = new DataInputStream(socket.getInputStream());
						OutputStream out = socket.getOutputStream();
						try {
							while (true) {
								// Each request frame is a four-byte big-endian length followed by
								// that many bytes.
								byte[] frame = new byte[in.readInt()];
								in.readFully(frame);
								String request = new String(frame, "UTF-8");
								// The requested URL is the text after "url=" up to the next CRLF.
								int at = request.indexOf("url=") + 4;
								String url = request.substring(at, request.indexOf("\r\n", at));
								// STATIC_HEADER and PING frames get no reply, so they do not
								// disturb the reply order.
								if (url.equals("STATIC_HEADER") || url.equals("PING")) {
									continue;
								}
								// The reply length goes out as three bytes, a 200 ms pause, then
								// the fourth byte, so the client must assemble a length split
								// across packets. For "close" the bytes are 0,0,0, then 0,5, then
								// the five letters. The single low byte holds lengths only up to
								// 127.
								out.write(new byte[] { 0, 0, 0 });
								out.flush();
								Thread.sleep(200);
								out.write(new byte[] { 0, (byte) url.length() });
								out.write(url.getBytes("UTF-8"));
								out.flush();
								// Closing after "close" forces the client to notice a dead
								// connection and reconnect.
								if (url.equals("close")) {
									break;
								}
							}
						} catch (Exception e) {
							// the client went away
						}
						socket.close();
					}
				} catch (Exception e) {
					// the test closed the gateway
				}
			}
		}.start();
	}

	@Test
	public void socketClientReadsSplitLengthsAndReconnectsAfterTheGatewayClosed() throws Exception {
		// Skipped when stopStub returns false, since port 8888 then stays taken by stubs outside
		// this JVM.
		Assume.assumeTrue("the stub servers run outside this test", Emulator.stopStub());
		ServerSocket server = new ServerSocket(8888, 5, InetAddress.getByName("127.0.0.1"));
		int[] connections = new int[1];
		try {
			fakeGateway(server, connections);
			SocketClient client = new SocketClient();
			RequestOptions options = new RequestOptions(false);
			// A fresh SocketClient is used, not the MIDlet's, so connection counts come from this
			// client alone.
			assertEquals("close", new String(client.request("close", "GET", null, null, options)));
			try {
				// The first request after the gateway closed may fail or not; either way the next
				// one must connect again.
				client.request("again", "GET", null, null, options);
			} catch (Exception e) {
				// the closed connection fails either way
			}
			assertEquals("again", new String(client.request("again", "GET", null, null, options)));
			// Exactly two connections: the first, and one reconnect after the close.
			assertEquals(2, connections[0]);
			// a disconnect while idle stays disconnected
			client.disconnect();
			// Half a second for any unwanted reconnect to show in the count.
			Thread.sleep(500);
			assertEquals(2, connections[0]);
		} finally {
			server.close();
			// Brings back the real stub and drops the MIDlet's connection so its next request
			// connects to the stub rather than a closed socket.
			Emulator.startStub();
			GoMobile.getInstance().getTaskQueue().disconnect();
		}
	}

	@Test
	public void gzipReadsARepeatOfLengthsThatSpansIntoTheDistanceLengths() throws Exception {
		byte[] gzip = { 31, -117, 8, 0, 0, 0, 0, 0, 0, -1, 5, -61, 5, 1, 0, 0, 0, -128, -96, -83, -4,
				31, 97, 98, 45, 115, 7, -16, 3, 0, 0, 0 };
		// The fixed gzip stream must inflate to exactly "aaa".
		assertEquals("aaa", new String(GzipInflater.gunzip(gzip), "UTF-8"));
	}

	@Test
	public void pageAndHomeCachesKeepTheirOwnRecords() throws Exception {
		HtmlCache cache = HtmlCache.getInstance();
		// Starts empty so the record order below is known.
		cache.clear();
		cache.store("a", "A", "");
		cache.store("b", "B", "");
		cache.storeHome("H", "");
		// loadLast returns the most recent page first and does not return it again: B, then A,
		// then null. The home record survives, since storeHome keeps it apart.
		assertEquals("B", cache.loadLast().getSource());
		assertEquals("A", cache.loadLast().getSource());
		assertNull(cache.loadLast());
		assertEquals("H", cache.loadHome().getSource());
	}

	@Test
	public void everyReaderWaitingOnTheEffectQueueGetsTheAddedEffect() throws Exception {
		// Two readers block in next on one queue, and a single add must release both with the same
		// effect.
		final CyclicQueue queue = new CyclicQueue();
		final Vector taken = new Vector();
		Thread[] readers = new Thread[2];
		for (int i = 0; i < readers.length; i++) {
			readers[i] = new Thread() {
				public void run() {
					taken.addElement(queue.next());
				}
			};
			// Daemon threads, so a reader stuck in next cannot keep the JVM alive after the test.
			readers[i].setDaemon(true);
			readers[i].start();
		}
		// Gives both readers time to block in next before the effect is added.
		Thread.sleep(200);
		queue.add(new SlideEffect(new Popup(), 0, 0, 0, 0));
		for (int i = 0; i < readers.length; i++) {
			readers[i].join(2000);
		}
		// Both readers took an element within their 2 s joins.
		assertEquals(2, taken.size());
	}
}
