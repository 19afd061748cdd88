/*
 * Downloads a track for a PlayerScreen on its own thread, reading the stream in 1 KB chunks into a
 * ByteArrayOutputStream while updating the player's loaded-byte count and progress. The first
 * startPlayback call gets the buffered bytes once 100 KB have arrived or the stream ends. After
 * that, each time player.stopped is true, the bytes gathered since the last hand-off are passed on
 * and a fresh buffer begins. When loading ends, the thread monitors playback. Any failure shows a
 * message box, resets playback and sets the status to "Lỗi!".
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class StreamReader extends Thread {
   private PlayerScreen player;
   private final InputStream input;

   StreamReader(PlayerScreen player, InputStream input) {
      this.player = player;
      this.input = input;
   }

   public final void run() {
      ByteArrayOutputStream stream = null;

      try {
         stream = new ByteArrayOutputStream();
         boolean hasData = false;

         // Both conditions are checked again before every chunk, so clearing the loading flag or
         // making another reader current ends this loop.
         while(PlayerScreen.isLoading(this.player) && PlayerScreen.isReader(this.player, this)) {
            byte[] buffer = new byte[1024];
            int read;
            if((read = this.input.read(buffer, 0, buffer.length)) == -1) {
               // End of stream clears the loading flag, so the loop runs only this last pass; if
               // nothing is buffered, it leaves at once.
               PlayerScreen.clearLoading(this.player, false);
               if(!hasData) {
                  break;
               }

               // wait until the player asks for the remaining data
               while(!this.player.stopped) {
                  Thread.sleep(100L);
                  PlayerScreen.refreshProgress(this.player);
                  this.player.repaint();
               }
            }

            if(read != -1) {
               PlayerScreen.setLoadedBytes(this.player, PlayerScreen.getLoadedBytes(this.player) + (long)read);
               PlayerScreen.refreshProgress(this.player);
               this.player.repaint();
               // An OutOfMemoryError during write is retried after System.gc and a 1 s pause;
               // after 10 failures the write is skipped and the error branch below ends the
               // thread.
               int attempts = 0;

               while(true) {
                  if(attempts < 10) {
                     try {
                        stream.write(buffer, 0, read);
                     } catch (OutOfMemoryError e) {
                        ++attempts;
                        System.gc();
                        Thread.sleep(1000L);
                        continue;
                     }
                  }

                  // Returning here still runs the finally block, which closes the buffer.
                  if(attempts >= 10) {
                     MessageBox box = new MessageBox("Lỗi bộ nhớ. Hãy đóng các ứng dụng đang chạy và thử lại.");
                     box.setLeftCommand(PlayerScreen.getOkCommand(this.player));
                     box.setCommandListener(this.player);
                     box.show();
                     PlayerScreen.resetPlayback(this.player);
                     PlayerScreen.setStatus(this.player, "Lỗi!");
                     this.player.repaint();
                     return;
                  }

                  hasData = true;
                  break;
               }
            }

            if(PlayerScreen.isInitial(this.player)) {
               // start playing once 100 KB are buffered or the stream has ended
               if(PlayerScreen.getLoadedBytes(this.player) >= 102400L || read == -1) {
                  this.player.stopped = false;
                  PlayerScreen.clearInitial(this.player, false);
                  PlayerScreen.startPlayback(this.player, this, stream.toByteArray());
                  // The handed-over bytes leave the buffer and hasData is reset, so an end of
                  // stream right after this hand-off exits the loop without waiting.
                  stream.close();
                  stream = new ByteArrayOutputStream();
                  hasData = false;
               }
            } else if(this.player.stopped) {
               // An OutOfMemoryError while handing over these bytes is reported in the same way as
               // a failed write.
               this.player.stopped = false;
               PlayerScreen.clearInitial(this.player, false);

               try {
                  PlayerScreen.startPlayback(this.player, this, stream.toByteArray());
               } catch (OutOfMemoryError e) {
                  MessageBox box = new MessageBox("Lỗi bộ nhớ. Hãy đóng các ứng dụng đang chạy và thử lại.");
                  box.setLeftCommand(PlayerScreen.getOkCommand(this.player));
                  box.setCommandListener(this.player);
                  box.show();
                  PlayerScreen.resetPlayback(this.player);
                  PlayerScreen.setStatus(this.player, "Lỗi!");
                  this.player.repaint();
                  return;
               }

               stream.close();
               stream = new ByteArrayOutputStream();
               hasData = false;
            }
         }

         // Refreshes progress once a second while playing. When playback stops, it loads the next
         // track, or at the end of the playlist returns to track 0, and the thread then ends. A
         // reader that a stop or another load left behind ends at once.
         while(PlayerScreen.isReader(this.player, this)) {
            if(PlayerScreen.isStarted(this.player)) {
               PlayerScreen.refreshProgress(this.player);
               this.player.repaint();
               Thread.sleep(1000L);
            } else {
               PlayerScreen.refreshProgress(this.player);
               this.player.repaint();
               // With three tracks, index 0 or 1 advances and loads the next track, while index 2
               // goes back to 0 without loading.
               if(PlayerScreen.getTrackIndex(this.player) < PlayerScreen.getPlaylist(this.player).size() - 1) {
                  if(PlayerScreen.isActiveStatic(this.player)) {
                     PlayerScreen.togglePlaybackStatic(this.player);
                  }

                  PlayerScreen.setTrackIndex(this.player, PlayerScreen.getTrackIndex(this.player) + 1);
                  this.player.loadTrack();
               } else {
                  if(PlayerScreen.isActiveStatic(this.player)) {
                     PlayerScreen.togglePlaybackStatic(this.player);
                  }

                  PlayerScreen.setTrackIndex(this.player, 0);
               }

               this.player.repaint();
               // The thread ends after this single pass, whichever branch was taken.
               break;
            }
         }
      } catch (Exception e) {
         // Any exception, including a read failure or an interrupted sleep, is shown with its text
         // after the "2.Lỗi: " prefix.
         MessageBox box = new MessageBox(new StringBuffer("2.Lỗi: ").append(e).toString());
         box.setLeftCommand(PlayerScreen.getOkCommand(this.player));
         box.setCommandListener(this.player);
         box.show();
         PlayerScreen.resetPlayback(this.player);
         PlayerScreen.setStatus(this.player, "Lỗi!");
         this.player.repaint();
      } finally {
         // Closes whichever buffer is current, including one left behind by an early return.
         if(stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
            }
         }
      }
   }
}
