/*
 * Plays a playlist of HTTP-hosted tracks and draws the player screen, as one shared widget reached
 * through getInstance. loadTrack opens the current track's URL, records its Content-length and
 * hands the stream to a new StreamReader. startPlayback accepts data only from the reader stored
 * last, and playData builds a Player over those bytes in memory and starts it. Player events come
 * back through playerUpdate, which refreshes progress through updateProgress and detaches the
 * player when it stops, ends, closes or fails. paint draws the status, icons, progress bar and
 * track names from these shared fields.
 */
package unnamed;

import com.tms.gomobile.browser.GoMobile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Media player screen.
 * <p>
 * This singleton widget controls playback of a playlist via the MIDP Media API.
 */
public final class PlayerScreen extends Widget implements ActionListener, ScreenCommandListener, PlayerListener
{
	/**
	 * Created lazily by getInstance and cleared by destroy, so the next getInstance after destroy
	 * builds a fresh screen with an empty playlist.
	 */
	private static PlayerScreen instance;
	private Player player;
	private String status;

	private boolean playing = false;
	private boolean loading = false;
	/**
	 * Volume step from 0 to 4: paint picks one of five icons by it, and playData sets the level to
	 * volume * 25, so step 4 gives 100.
	 */
	private int volume = 4;
	/**
	 * Byte length from the Content-length header, or 0 when it is absent; with 0, paint draws
	 * empty loaded and elapsed bars instead of dividing by zero.
	 */
	private long contentLength = 0;
	private long loadedBytes = 0;
	/**
	 * Playback position in the same byte units as contentLength, grown by updateProgress, so
	 * elapsed * 100 / contentLength is the elapsed bar's percent.
	 */
	private long elapsed = 0;
	
	private Image playIcon = null;
	private Image pauseIcon = null;
	private Image nextIcon = null;
	private Image volumeIcon0 = null;
	private Image volumeIcon1 = null;
	private Image volumeIcon2 = null;
	private Image volumeIcon3 = null;
	private Image volumeIcon4 = null;
	
	private Theme theme = null;
	private Command okCommand = new Command("OK", Command.OK, 1);
	/**
	 * Tracks kept in the order they were added; trackIndex picks the one loaded, played and named
	 * in paint, and next and previous keep it within 0 to size - 1.
	 */
	private Vector playlist = new Vector();
	private int trackIndex = 0;
	
	private boolean initial = true;
	private long lastPercent = 0;
	private long lastMediaTime = 0;
	private long playedTime = 0;
	/**
	 * Length of the data handed to playData, used to turn media time into a byte offset.
	 */
	private int totalBytes = 0;
	/**
	 * Set by STOPPED, END_OF_MEDIA, CLOSED and ERROR events and cleared by STARTED; while it is
	 * set, updateProgress zeroes its last readings instead of counting time.
	 */
	boolean stopped = true;
	/**
	 * The reader of the track being loaded. A stop or a new load leaves an older reader behind,
	 * and that one neither plays nor moves along the playlist.
	 */
	private StreamReader reader;


	PlayerScreen()
	{
		theme = AppContext.getTheme();
		// font is inherited and is taken from the theme only when it is still unset.
		if (font == null) font = theme.getFont("font");
		this.backgroundColor = 0xFF000000;
	}

	public static PlayerScreen getInstance()
	{
		if (instance == null)
		{
			instance = new PlayerScreen();
		}
		return instance;
	}

	public static void destroy()
	{
		if (instance != null)
		{
			// Halts everything the way togglePlayback does for an active screen, but a failing
			// stop is shown only in the status text.
			instance.resetState();
			instance.loading = false;
			instance.playing = false;
			instance.reader = null;
			// With no tracks left, a reader thread still running finds no next track to load.
			instance.playlist.removeAllElements();
			if (instance.player != null)
			{
				try
				{
					instance.player.stop();
					instance.player.close();
				}
				catch (Exception e)
				{
					instance.status = "Lỗi!";
				}
			}
			instance.repaint();
		}
		instance = null;
	}

	public final void next()
	{
		// Acts on the singleton rather than this; because playback stops first, next on the last
		// track stops and then returns without loading.
		if (instance.isActive())
		{
			instance.togglePlayback();
		}
		// With 3 tracks, index 2 returns here; index 1 moves to 2 and loads it.
		if (trackIndex >= playlist.size() - 1) return;
		trackIndex++;
		try
		{
			loadTrack();
		}
		catch(Exception e)
		{
			MessageBox msg = new MessageBox("Lỗi: " + e);
			msg.setLeftCommand(this.okCommand);
			msg.setCommandListener(this);
			msg.show();
			status = "Lỗi!";
			repaint();
		}
	}

	public final void previous()
	{
		if (instance.isActive())
		{
			instance.togglePlayback();
		}
		// At index 0 playback has already stopped and nothing new is loaded.
		if (trackIndex <= 0) return;
		trackIndex--;
		try
		{
			loadTrack();
		}
		catch(Exception e)
		{
			MessageBox msg = new MessageBox("Lỗi: " + e);
			msg.setLeftCommand(this.okCommand);
			msg.setCommandListener(this);
			msg.show();
			status = "Lỗi!";
			repaint();
		}
	}

	/**
	 * Each call appends, so a repeated URL becomes a separate entry.
	 */
	public final void addTrack(String contentType, String url, String title, String subtitle)
	{
		Track track = new Track(this, contentType, url, title, subtitle);
		playlist.addElement(track);
	}

	private void updateProgress()
	{
		try
		{
			// No progress is counted without a usable player or while the media time is unknown
			// (-1).
			if (player == null || player.getState() == Player.CLOSED || player.getMediaTime() == -1L) {
				return;
			}
			if (stopped)
			{
				lastMediaTime = 0L;
				lastPercent = 0L;
				return;
			}
			long time = player.getMediaTime(); // microseconds
			if (time == -1L) return;
			long delta = time - lastMediaTime;
			// A reading below the last one is skipped without moving lastMediaTime, so playedTime
			// only grows.
			if (delta < 0L) return;
			lastMediaTime = time;
			playedTime += delta;
			long duration = player.getDuration();
			if (duration <= 0L) return;
			// Maps media time to a byte offset: 50,000,000 µs of a 200,000,000 µs track with
			// totalBytes 1,000,000 gives 250,000, which is 25% of the bar when contentLength is
			// also 1,000,000.
			long percent = lastMediaTime * totalBytes / duration;
			long diff = percent - lastPercent;
			lastPercent = percent;
			elapsed += diff;
			// 125,000,000 µs gives minutes 2 and seconds 5, shown as "2:5" because seconds are not
			// zero-padded.
			int minutes = (int) (playedTime / 1000000) / 60;
			int seconds = (int) (playedTime % 60000000) / 1000000;
			status = (new StringBuffer()).append(minutes).append(":").append(seconds).toString();
		}
		catch (Exception ignore) {}
	}

	/**
	 * Clears every progress counter before opening, so the bars and timer of the new track start
	 * from zero; any failure shows a message box and resets the state.
	 */
	public final void loadTrack()
	{
		// Reset progress
		initial = true;
		elapsed = 0L;
		loadedBytes = 0L;
		contentLength = 0L;
		playedTime = 0L;
		totalBytes = 0;
		lastPercent = 0L;
		lastMediaTime = 0L;
		loading = true;

		HttpConnection conn = null;
		try
		{
			// initial has just been set to true, so the loading status is always shown here.
			if (initial)
			{
				status = "Đang tải...";
				repaint();
			}

			Track tr = (Track) playlist.elementAt(trackIndex);
			conn = (HttpConnection) Connector.open(tr.getUrl());

			String lenStr = conn.getHeaderField("Content-length");
			if (lenStr != null && lenStr.trim().length() > 0)
			{
				// A non-numeric header makes parseInt throw, which lands in the catch below and
				// abandons the load.
				contentLength = Integer.parseInt(lenStr);
			}

			InputStream in = conn.openInputStream();
			// Storing the reader before it starts is what lets isReader accept it; togglePlayback
			// and destroy null this field so a reader still running afterwards is ignored.
			reader = new StreamReader(this, in);
			reader.start();
		}
		catch (Exception e)
		{
			MessageBox msg = new MessageBox("3.Lỗi: " + e);
			msg.setLeftCommand(this.okCommand);
			msg.setCommandListener(this);
			msg.show();
			resetState();
			status = "Lỗi!";
			repaint();
		}
		finally
		{
			try
			{
				// Under the Generic Connection Framework a stream already opened keeps the
				// connection alive until the stream itself is closed, so the reader can go on
				// reading.
				if (conn != null) conn.close();
			}
			catch (Exception ignore) {}
		}
	}

	/**
	 * Leaves player, reader, trackIndex and stopped untouched, so callers that must halt playback
	 * also clear reader and stop the player.
	 */
	private void resetState()
	{
		elapsed = 0L;
		loadedBytes = 0L;
		contentLength = 0L;
		loading = false;
		playing = false;
		playedTime = 0L;
		lastMediaTime = 0L;
		lastPercent = 0L;
		status = "";
	}

	public final void layout()
	{
		int[] sz = getSize();
		if (sz == null) sz = getPreferredSize();
		// A size is adopted only while both dimensions are zero, so one set earlier survives later
		// layout calls.
		if (this.width == 0 && this.height == 0)
		{
			this.width = sz[0];
			this.height = sz[1];
		}
		validated = true;
	}

	public final void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();

		// With the default black background the fill is skipped.
		if (this.backgroundColor != 0xFF000000)
		{
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, w, h);
		}

		// y ends as the top of the bottom-row item drawn last, and the progress bar is placed
		// above that item.
		int y = 0;
		if (status != null)
		{
			g.setColor(theme.getColor("player.progress.fg.color"));
			// Each row is laid out upward from 10 pixels above the bottom edge.
			y = h - 10 - font.getFontHeight();
			font.drawString(g, status, 10, y, Graphics.TOP | Graphics.LEFT);
		}

		if (this.isActive())
		{
			if (pauseIcon == null) pauseIcon = theme.getPauseIcon();
			if (pauseIcon != null)
			{
				y = h - 10 - pauseIcon.getHeight();
				g.drawImage(pauseIcon, (w - pauseIcon.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			if (playIcon == null) playIcon = theme.getPlayIcon();
			if (playIcon != null)
			{
				y = h - 10 - playIcon.getHeight();
				g.drawImage(playIcon, (w - playIcon.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		Image volIcon = null;
		// Each icon is fetched from the theme once and cached; a volume outside 0 to 4 leaves
		// volIcon null.
		switch(volume)
		{
		case 0:
			if (volumeIcon0 == null) volumeIcon0 = theme.getVolumeIcon(volume);
			volIcon = volumeIcon0;
			break;
		case 1:
			if (volumeIcon1 == null) volumeIcon1 = theme.getVolumeIcon(volume);
			volIcon = volumeIcon1;
			break;
		case 2:
			if (volumeIcon2 == null) volumeIcon2 = theme.getVolumeIcon(volume);
			volIcon = volumeIcon2;
			break;
		case 3:
			if (volumeIcon3 == null) volumeIcon3 = theme.getVolumeIcon(volume);
			volIcon = volumeIcon3;
			break;
		case 4:
			if (volumeIcon4 == null) volumeIcon4 = theme.getVolumeIcon(volume);
			volIcon = volumeIcon4;
			break;
		}

		if (volIcon != null)
		{
			y = h - 10 - volIcon.getHeight();
			g.drawImage(volIcon, w - volIcon.getWidth() - 10, y, Graphics.TOP | Graphics.LEFT);
		}

		if (nextIcon == null) nextIcon = theme.getNextIcon();
		if (nextIcon != null)
		{
			y = h - 10 - nextIcon.getHeight();
			// Places next just left of the volume icon, which assumes volIcon is non-null
			// whenever nextIcon is.
			g.drawImage(nextIcon, w - volIcon.getWidth() - 10 - nextIcon.getWidth(), y, Graphics.TOP | Graphics.LEFT);
		}

		// The bar sits 5 pixels above y; the loaded part is painted first and the elapsed part
		// over it.
		int barH = theme.progressHeight;
		int barW = w - 20;
		g.setColor(theme.getColor("player.progress.bg.color"));
		g.fillRect(10, y - barH - 5, barW, barH);

		// 300,000 of 1,000,000 bytes gives 30, and with w = 240 the bar is 220 wide, so 66 pixels
		// are filled.
		int loadedPercent = (int) ((contentLength == 0) ? 0 : (loadedBytes * 100 / contentLength));
		g.setColor(theme.getColor("player.progress.loaded.bg.color"));
		int loadedWidth = (loadedPercent * barW) / 100;
		g.fillRect(10, y - barH - 5, loadedWidth, barH);

		int elapsedPercent = (int) ((contentLength == 0) ? 0 : (elapsed * 100 / contentLength));
		g.setColor(theme.getColor("player.progress.elapsed.bg.color"));
		int elapsedWidth = (elapsedPercent * barW) / 100;
		g.fillRect(10, y - barH - 5, elapsedWidth, barH);

		y = y - (barH + 5);
		
		// destroy empties the playlist: there is no track to name then.
		if (trackIndex >= playlist.size()) return;
		Track track = (Track) playlist.elementAt(trackIndex);
		// The subtitle is drawn first and the title above it, each one font height higher,
		// starting 10 pixels above the bar.
		y = y-10;
		if (track.getSubtitle() != null && track.getSubtitle().trim().length() > 0)
		{
			g.setColor(theme.getColor("player.progress.fg.color"));
			y -= font.getFontHeight();
			font.drawString(g, track.getSubtitle(), 10, y, Graphics.TOP | Graphics.LEFT);
		}
		if (track.getTitle() != null && track.getTitle().trim().length() > 0)
		{
			g.setColor(theme.getColor("player.progress.fg.color"));
			y -= font.getFontHeight();
			font.drawString(g, track.getTitle(), 10, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final void onPointerReleased(int x, int y)
	{
		// defaultCommand fires only on the release that expands the widget; the next release
		// collapses it without firing.
		if (commandListener != null && defaultCommand != null)
		{
			setExpanded(!expanded);
			if (expanded)
			{
				commandListener.onCommand(defaultCommand, this);
			}
		}
		super.onPointerReleased(x, y);
	}

	public final void onCommand(Command command, Widget source)
	{
		// okCommand is the left command of every error box this screen shows, so dismissing an
		// error ends up here.
		if(command == this.okCommand)
		{
			AppContext.getCanvas().setMenuState(2);
			GoMobile.getInstance().restoreSavedItem();
		}
	}

	public final void commandAction(Command c, Displayable d)
	{
	}

	public final void playerUpdate(Player pl, String event, Object eventData)
	{
		// Events from a player that playData has since replaced are ignored.
		if (pl != player) return;
		updateProgress();
		repaint();

		// Progress and repaint run for every event of the current player before its type is
		// checked.
		if (event == PlayerListener.VOLUME_CHANGED || event == PlayerListener.DURATION_UPDATED)
		{
			return;
		}
		if (event == PlayerListener.STOPPED)
		{
			player.removePlayerListener(this);
			player.close();
			player = null;
			stopped = true;
			playing = false;
			return;
		}
		if (event == PlayerListener.STARTED)
		{
			stopped = false;
			playing = true;
			return;
		}
		if (event == PlayerListener.END_OF_MEDIA)
		{
			player.removePlayerListener(this);
			player.close();
			player = null;
			stopped = true;
			playing = false;
			return;
		}
		if (event == PlayerListener.CLOSED)
		{
			// The player is already closed here, so it is only detached.
			player.removePlayerListener(this);
			player = null;
			stopped = true;
			playing = false;
			return;
		}
		if (event == PlayerListener.ERROR)
		{
			player.removePlayerListener(this);
			player.close();
			player = null;
			stopped = true;
			playing = false;
			return;
		}
		if (event == PlayerListener.DEVICE_UNAVAILABLE)
		{
			// Unlike the other failure events, this one leaves stopped and playing unchanged.
			player.removePlayerListener(this);
			player.close();
			player = null;
			return;
		}
		return;
	}

	public final int[] getPreferredSize()
	{
		int screenWidth = AppContext.getCanvas().getWidth();
		int screenHeight = AppContext.getCanvas().getHeight();
		// Fills the canvas between the theme's top and bottom bars.
		return new int[] {screenWidth, screenHeight - theme.topBarHeight - theme.bottomBarHeight};
	}

	private boolean isActive()
	{
		// True while a track downloads or plays; paint shows the pause icon then and the play icon
		// otherwise.
		return (playing || loading);
	}

	private void togglePlayback()
	{
		// Stopping discards the player, so the next toggle reloads the current track from its
		// start.
		if (isActive())
		{
			resetState();
			loading = false;
			playing = false;
			reader = null;
			if (player != null)
			{
				try
				{
					player.stop();
					player.close();
				}
				catch (Exception e)
				{
					MessageBox msg = new MessageBox("Lỗi: " + e);
					msg.setLeftCommand(this.okCommand);
					msg.setCommandListener(this);
					msg.show();
					status = "Lỗi!";
				}
			}
			repaint();
		}
		else
		{
			try
			{
				loadTrack();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MessageBox msg = new MessageBox("Lỗi: " + e);
				msg.setLeftCommand(this.okCommand);
				msg.setCommandListener(this);
				msg.show();
				status = "Lỗi!";
				repaint();
			}
		}
	}

	public final void keyPressed(int keyCode)
	{
		int action = AppContext.getCanvas().getGameAction(keyCode);
		if (action == Canvas.FIRE)
		{
			// The key handler only starts the task objects; the play and volume work happens in
			// them.
			new PlayPauseTask(this).start();
		}
		else if (keyCode == AppContext.volumeKey)
		{
			new VolumeTask(this).start();
		}
	}

	public final void keyReleased(int direction, Widget source)
	{
	}

	/**
	 * Starts playback of the downloaded data of the current track.
	 */
	static void playData(PlayerScreen screen, byte[] data)
	{
		try
		{
			screen.status = "Đang tải...";
			screen.lastPercent = 0L;
			screen.lastMediaTime = 0L;
			screen.totalBytes = data.length;
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			// The track is read at whatever trackIndex holds when the data arrives.
			Track track = (Track) screen.playlist.elementAt(screen.trackIndex);
			// A player left from an earlier download is closed, not only dropped
			if (screen.player != null) screen.player.close();
			screen.player = null;
			screen.player = Manager.createPlayer(stream, track.getContentType());
			screen.player.addPlayerListener(screen);
			screen.player.realize();
			// The volume is applied only if realize reached REALIZED; otherwise the player keeps
			// its own level.
			if (screen.player.getState() == Player.REALIZED)
			{
				((VolumeControl) screen.player.getControl("VolumeControl")).setLevel(screen.volume * 25);
			}
			screen.player.prefetch();
			screen.player.start();
			screen.playing = true;
		}
		catch (Exception e)
		{
			MessageBox msg = new MessageBox("4.Lỗi: " + e);
			msg.setLeftCommand(screen.okCommand);
			msg.setCommandListener(screen);
			msg.show();
			// Any failure while creating, preparing or starting the player resets progress and
			// shows the error.
			screen.resetState();
			screen.status = "Lỗi!";
			screen.repaint();
		}
	}

	/**
	 * These package-level static accessors expose private state without range checks: setVolume
	 * takes values outside 0 to 4, and setTrackIndex takes any index.
	 */
	static int getVolume(PlayerScreen screen)
	{
		return screen.volume;
	}

	static void setVolume(PlayerScreen screen, int volume)
	{
		screen.volume = volume;
	}

	static Player getPlayer(PlayerScreen screen)
	{
		return screen.player;
	}

	static void togglePlaybackStatic(PlayerScreen screen)
	{
		screen.togglePlayback();
	}

	static boolean isActiveStatic(PlayerScreen screen)
	{
		return screen.isActive();
	}

	static boolean isLoading(PlayerScreen screen)
	{
		return screen.loading;
	}

	static void clearLoading(PlayerScreen screen, boolean loading)
	{
		screen.loading = loading;
	}

	static boolean isInitial(PlayerScreen screen)
	{
		return screen.initial;
	}

	static void clearInitial(PlayerScreen screen, boolean initial)
	{
		screen.initial = initial;
	}

	static long getLoadedBytes(PlayerScreen screen)
	{
		return screen.loadedBytes;
	}

	static void setLoadedBytes(PlayerScreen screen, long loadedBytes)
	{
		screen.loadedBytes = loadedBytes;
	}

	static void refreshProgress(PlayerScreen screen)
	{
		screen.updateProgress();
	}

	static void resetPlayback(PlayerScreen screen)
	{
		screen.resetState();
	}

	/**
	 * Only the reader of the track being loaded starts playback.
	 */
	static void startPlayback(PlayerScreen screen, StreamReader reader, byte[] data)
	{
		// A reader replaced by a later loadTrack, or cleared by togglePlayback or destroy, fails
		// the identity check, and its data is dropped.
		if (isReader(screen, reader)) playData(screen, data);
	}

	static boolean isReader(PlayerScreen screen, StreamReader reader)
	{
		return screen.reader == reader;
	}

	static void setStatus(PlayerScreen screen, String status)
	{
		screen.status = status;
	}

	static Command getOkCommand(PlayerScreen screen)
	{
		return screen.okCommand;
	}

	static Vector getPlaylist(PlayerScreen screen)
	{
		return screen.playlist;
	}

	static int getTrackIndex(PlayerScreen screen)
	{
		return screen.trackIndex;
	}

	static void setTrackIndex(PlayerScreen screen, int trackIndex)
	{
		screen.trackIndex = trackIndex;
	}

	static boolean isStarted(PlayerScreen screen)
	{
		return screen.playing;
	}
}
