/*
 * Runs the play/pause toggle of one PlayerScreen once, on a separate thread.
 */
package unnamed;

final class PlayPauseTask extends Thread {
   private PlayerScreen player;

   PlayPauseTask(PlayerScreen player) {
      this.player = player;
   }

   public final void run() {
      PlayerScreen.togglePlaybackStatic(this.player);
   }
}
