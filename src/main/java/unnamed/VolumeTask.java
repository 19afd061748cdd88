package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class VolumeTask extends Thread {
   private PlayerScreen player;

   VolumeTask(PlayerScreen player) {
      this.player = player;
   }

   /**
    * Cycles the volume step through 0 to 4 and wraps back to 0. Each step is applied as a level of
    * step × 25, but only while the Player is PREFETCHED (300) or STARTED (400).
    */
   public final void run() {
      // Step 4 is the top, so the next press wraps to silence.
      if(PlayerScreen.getVolume(this.player) == 4) {
         PlayerScreen.setVolume(this.player, 0);
      } else {
         PlayerScreen.setVolume(this.player, PlayerScreen.getVolume(this.player) + 1);
      }

      if(PlayerScreen.getPlayer(this.player) != null) {
         // VolumeControl levels run 0 to 100, so step 4 gives 100. In any other state only the
         // stored step changes.
         if(PlayerScreen.getPlayer(this.player).getState() == Player.PREFETCHED || PlayerScreen.getPlayer(this.player).getState() == Player.STARTED) {
            ((VolumeControl)PlayerScreen.getPlayer(this.player).getControl("VolumeControl")).setLevel(PlayerScreen.getVolume(this.player) * 25);
         }
      }

      // Repaints even when no level was applied, so the shown step follows the stored one.
      this.player.repaint();
   }
}
