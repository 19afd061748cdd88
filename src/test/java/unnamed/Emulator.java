package unnamed;

import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the stub servers (stubs/StubServer.java) unless they already run, and
 * the MIDlet in headless MicroEmulator in this JVM, then presses keys as a user would.
 */
public final class Emulator {
	/**
	 * The stub process started by this JVM. It is null when the servers were already running, or
	 * after stopStub.
	 */
	private static Process stub;
	/**
	 * Set by startMidlet. start() checks it so it launches the MIDlet once, while startMidlet
	 * itself launches again on every call.
	 */
	private static boolean started;

	private Emulator() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		startStub();
		startMidlet();
	}

	/**
	 * Starts the MIDlet alone, whether the stub servers run or not.
	 */
	public static synchronized void startMidlet() throws Exception {
		// --rms memory keeps record stores in memory, so each JVM starts with none. The MIDlet
		// runs in this JVM, so tests reach its classes and statics directly.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				"com.tms.gomobile.browser.GoMobile" });
		started = true;
	}

	public static synchronized void startStub() throws Exception {
		// Port 8888 is the gateway and 8080 the HTTP site. Both must answer, or a new server is
		// started.
		if (listening(8888) && listening(8080)) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the server source file directly with this JVM's java. inheritIO puts its output in
		// the test log.
		stub = new ProcessBuilder(java, "stubs/StubServer.java").inheritIO().start();
		// Each call adds a hook. The hook reads the field at exit, so only the process still held
		// is destroyed.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (stub != null) {
					stub.destroy();
				}
			}
		});
		// Allows up to 60 s for both ports to open, polled every 200 ms.
		long end = System.currentTimeMillis() + 60000;
		while (!(listening(8888) && listening(8080))) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("stub server did not start");
			}
			Thread.sleep(200);
		}
	}

	/**
	 * Stops the stub servers this JVM started; false when they run outside it.
	 */
	public static synchronized boolean stopStub() throws Exception {
		if (stub == null) {
			return false;
		}
		stub.destroy();
		// Waits for the process to end, so its ports are closed before this returns.
		stub.waitFor();
		stub = null;
		return true;
	}

	static boolean listening(int port) {
		try {
			// Any failure to connect, refused or otherwise, counts as not listening.
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Presses and releases a key through the emulator's display, as the keypad does.
	 */
	public static void press(int keyCode) throws Exception {
		// Both press and release go through the display, as from the keypad. The 100 ms pause
		// gives the MIDlet time to handle them; slower effects are still polled.
		org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		Thread.sleep(100);
	}

	public static void pressGame(int gameAction) throws Exception {
		// Game actions map to key codes through the canvas, since the code for each action is the
		// device's choice.
		press(AppContext.getCanvas().getKeyCode(gameAction));
	}

	public static void fire() throws Exception {
		pressGame(Canvas.FIRE);
	}

	public static void leftSoftKey() throws Exception {
		press(-6);
	}

	public static void rightSoftKey() throws Exception {
		press(-7);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Waits up to 20 s for the condition; fails the test when it never holds.
	 */
	public static void waitFor(String what, Condition condition) throws Exception {
		// An exception from the condition counts as not yet, so a condition may read state that is
		// not built yet. The deadline is checked after each try, so the condition gets one last
		// try at 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits for a popup of the given class on top of the screen and returns it.
	 */
	public static Container waitForPopup(final Class type) throws Exception {
		waitFor(type.getName(), new Condition() {
			public boolean holds() {
				return type.isInstance(AppContext.getCanvas().getTopPopup());
			}
		});
		return AppContext.getCanvas().getTopPopup();
	}

	/**
	 * The widgets of the given class under root, in painting order.
	 */
	public static java.util.Vector find(Widget root, Class type) {
		java.util.Vector found = new java.util.Vector();
		collect(root, type, found);
		return found;
	}

	/**
	 * Depth first: a widget comes before its children, and children come in index order.
	 */
	private static void collect(Widget widget, Class type, java.util.Vector found) {
		if (type.isInstance(widget)) {
			found.addElement(widget);
		}
		if (widget instanceof Container) {
			for (int i = 0; i < ((Container) widget).childCount(); i++) {
				collect(((Container) widget).getChild(i), type, found);
			}
		}
	}

	/**
	 * The text shown by the text elements under root, lines joined by spaces.
	 */
	public static String text(Widget root) {
		StringBuffer sb = new StringBuffer();
		java.util.Vector texts = find(root, TextElement.class);
		for (int i = 0; i < texts.size(); i++) {
			java.util.Vector lines = ((TextElement) texts.elementAt(i)).getLines();
			for (int j = 0; j < lines.size(); j++) {
				// Every line is followed by a space, so the result ends in one. Callers use
				// startsWith and indexOf.
				sb.append(lines.elementAt(j)).append(' ');
			}
		}
		return sb.toString();
	}
}
