/*
 * Drives the player screen on page "p/player" through keys and through PlayerScreen's static
 * accessors and reflected private fields. openPlayer opens the page, moves focus onto the
 * PlayerScreen instance and checks a two-track playlist. waitForTrack polls the track index and
 * active flag together until both match. The tests cover playing through the playlist, track moves
 * from the soft-key menu, volume cycling, stopping, leaving the page, a track that fails to load,
 * and the progress text. Clock is a fixed Player that is also its own VolumeControl; tests plant
 * it in the private "player" field for deterministic volume and progress numbers and set the field
 * back to null afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tms.gomobile.browser.Browser;

public class PlayerTest {

	@BeforeClass
	public static void start() throws Exception {
		Browser.start();
	}

	static PlayerScreen openPlayer() throws Exception {
		Browser.open("p/player", "Nghe nhạc");
		// One DOWN moves focus from the page onto the player widget.
		Emulator.pressGame(Canvas.DOWN);
		PlayerScreen player = PlayerScreen.getInstance();
		assertEquals(player, AppContext.getCanvas().getCurrent());
		assertEquals(2, PlayerScreen.getPlaylist(player).size());
		return player;
	}

	static void waitForTrack(final PlayerScreen player, final int index, final boolean active)
			throws Exception {
		// Passes only when the index and the active flag match at the same moment, so a brief pass
		// through the wanted index with the wrong state does not count.
		Emulator.waitFor("track " + index, new Emulator.Condition() {
			public boolean holds() {
				return PlayerScreen.getTrackIndex(player) == index
						&& PlayerScreen.isActiveStatic(player) == active;
			}
		});
	}

	@Test
	public void fireLoadsAndPlaysThePlaylistThenStopsAtTheFirstTrack() throws Exception {
		final PlayerScreen player = openPlayer();
		Emulator.fire();
		// FIRE creates the media player asynchronously, so the test waits for it before reading
		// the track index.
		Emulator.waitFor("media player", new Emulator.Condition() {
			public boolean holds() {
				return PlayerScreen.getPlayer(player) != null;
			}
		});
		assertEquals(0, PlayerScreen.getTrackIndex(player));
		// Playback moves on to track 1 by itself, then after the last track it returns to track 0,
		// inactive, with the player released.
		waitForTrack(player, 1, true);
		waitForTrack(player, 0, false);
		assertNull(PlayerScreen.getPlayer(player));
	}

	@Test
	public void nextAndPreviousTrackActionsMoveAlongThePlaylist() throws Exception {
		PlayerScreen player = openPlayer();
		// Left soft key opens the menu, DOWN picks its second item, and FIRE runs it: track 1
		// starts and the menu closes.
		Emulator.leftSoftKey();
		Emulator.pressGame(Canvas.DOWN);
		Emulator.fire();
		waitForTrack(player, 1, true);
		assertNull(AppContext.getCanvas().getTopPopup());
		waitForTrack(player, 0, false);
		// With the index forced to 1, the menu's first item, run by FIRE without moving, starts
		// track 0.
		PlayerScreen.setTrackIndex(player, 1);
		Emulator.leftSoftKey();
		Emulator.fire();
		waitForTrack(player, 0, true);
	}

	@Test
	public void poundKeyCyclesTheVolume() throws Exception {
		final PlayerScreen player = openPlayer();
		// The volume starts at 4, and one press of volumeKey wraps it to 0.
		assertEquals(4, PlayerScreen.getVolume(player));
		Emulator.press(AppContext.volumeKey);
		Emulator.waitFor("volume 0", new Emulator.Condition() {
			public boolean holds() {
				return PlayerScreen.getVolume(player) == 0;
			}
		});
		// a paused player takes the new level too
		final Clock paused = new Clock(0L, 0L);
		// PREFETCHED stands for a paused player, one not STARTED.
		paused.state = Player.PREFETCHED;
		Field field = PlayerScreen.class.getDeclaredField("player");
		field.setAccessible(true);
		field.set(player, paused);
		Emulator.press(AppContext.volumeKey);
		Emulator.waitFor("volume 1", new Emulator.Condition() {
			public boolean holds() {
				// Volume step 1 must reach the planted player as level 25.
				return PlayerScreen.getVolume(player) == 1 && paused.level == 25;
			}
		});
		// Removes the planted player so later tests start without it.
		field.set(player, null);
	}

	@Test
	public void fireAgainStopsTheTrackAndNothingPlaysAfter() throws Exception {
		PlayerScreen player = openPlayer();
		Emulator.fire();
		waitForTrack(player, 0, true);
		Emulator.fire();
		waitForTrack(player, 0, false);
		// After the stop the player object is kept. 1.5 s later it is the same object, still on
		// track 0 and inactive, so nothing moved on.
		Player stopped = PlayerScreen.getPlayer(player);
		Thread.sleep(1500);
		assertEquals(0, PlayerScreen.getTrackIndex(player));
		assertFalse(PlayerScreen.isActiveStatic(player));
		assertSame(stopped, PlayerScreen.getPlayer(player));
	}

	@Test
	public void leavingThePageDropsThePlayer() throws Exception {
		PlayerScreen player = openPlayer();
		Emulator.fire();
		// Leaving the page while playing; reopening later must yield a new PlayerScreen instance.
		Emulator.rightSoftKey();
		Browser.waitForTitle("GoMobile");
		assertNotSame(player, PlayerScreen.getInstance());
		// the page left may be painted again: without tracks that paints no track name
		player.paint(Image.createImage(176, 176).getGraphics());
		// Gives any background playback time to wind down before checking it stopped and released
		// its player.
		Thread.sleep(1000);
		assertFalse(PlayerScreen.isActiveStatic(player));
		assertNull(PlayerScreen.getPlayer(player));
	}

	@Test
	public void aTrackThatCannotLoadIsReportedAndOkReturnsTheFocus() throws Exception {
		Browser.open("p/broken", "Bài hỏng");
		Emulator.pressGame(Canvas.DOWN);
		PlayerScreen player = PlayerScreen.getInstance();
		Emulator.fire();
		Container box = Emulator.waitForPopup(MessageBox.class);
		// The box text starts with "3.Lỗi:" and offers "OK" on the left soft key, which closes it
		// and returns focus to the player.
		assertTrue(Browser.text(box), Browser.text(box).startsWith("3.Lỗi:"));
		assertEquals("OK", box.getLeftCommand().getLabel());
		Emulator.leftSoftKey();
		assertNull(AppContext.getCanvas().getTopPopup());
		assertEquals(player, AppContext.getCanvas().getCurrent());
	}

	@Test
	public void progressTurnsMediaTimeIntoTheClockAndBytes() throws Exception {
		PlayerScreen screen = openPlayer();
		Field field = PlayerScreen.class.getDeclaredField("player");
		field.setAccessible(true);
		// Media time 30 s of 120 s, in microseconds, with totalBytes 4000.
		field.set(screen, new Clock(30000000L, 120000000L));
		Field total = PlayerScreen.class.getDeclaredField("totalBytes");
		total.setAccessible(true);
		total.setInt(screen, 4000);
		// Cleared so refreshProgress updates the fields instead of treating the player as stopped.
		screen.stopped = false;
		PlayerScreen.refreshProgress(screen);
		// A second refresh at 125 s of 250 s. 125 s is 2 min 5 s, shown unpadded as "2:5", and
		// elapsed 2000 equals 4000 × 125 / 250.
		field.set(screen, new Clock(125000000L, 250000000L));
		PlayerScreen.refreshProgress(screen);
		Field status = PlayerScreen.class.getDeclaredField("status");
		status.setAccessible(true);
		assertEquals("2:5", status.get(screen));
		Field elapsed = PlayerScreen.class.getDeclaredField("elapsed");
		elapsed.setAccessible(true);
		assertEquals(2000L, elapsed.getLong(screen));
		field.set(screen, null);
	}

	@Test
	public void nextAndPreviousStopAtTheEndsOfThePlaylist() throws Exception {
		PlayerScreen player = openPlayer();
		// previous at track 0 and next at the last track both leave the index unchanged.
		player.previous();
		assertEquals(0, PlayerScreen.getTrackIndex(player));
		PlayerScreen.setTrackIndex(player, 1);
		player.next();
		assertEquals(1, PlayerScreen.getTrackIndex(player));
	}

	/** A started player at a fixed media time and duration (microseconds), its own volume control. */
	static final class Clock implements Player, VolumeControl {
		/**
		 * Fixed media time and duration, in microseconds, returned unchanged.
		 */
		private final long time;
		private final long duration;
		/**
		 * Starts as STARTED; tests may set it to another state.
		 */
		int state = STARTED;
		/**
		 * -1 until setLevel records a level, so a test can see whether a level arrived.
		 */
		int level = -1;

		Clock(long time, long duration) {
			this.time = time;
			this.duration = duration;
		}

		public long getMediaTime() {
			return this.time;
		}

		public long getDuration() {
			return this.duration;
		}

		public int getState() {
			return this.state;
		}

		public void realize() {
		}

		public void prefetch() {
		}

		public void start() {
		}

		public void stop() {
		}

		public void deallocate() {
		}

		public void close() {
		}

		public long setMediaTime(long now) {
			return now;
		}

		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public String getContentType() {
			return "audio/x-wav";
		}

		/**
		 * No controls are listed, yet getControl returns this clock for any type, so a
		 * VolumeControl lookup reaches setLevel below.
		 */
		public Control[] getControls() {
			return new Control[0];
		}

		public Control getControl(String type) {
			return this;
		}

		public void setMute(boolean mute) {
		}

		public boolean isMuted() {
			return false;
		}

		/**
		 * Records the level and returns it, so the test can read what the screen set.
		 */
		public int setLevel(int level) {
			return this.level = level;
		}

		public int getLevel() {
			return this.level;
		}
	}
}
