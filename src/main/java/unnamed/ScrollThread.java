/*
 * Scrolls a DockButton's text back and forth while the button stays expanded, moving scrollOffset
 * 5 pixels every 100 ms and pausing 1 s before each reversal. On exit, whether the button has
 * collapsed or a sleep was interrupted, it resets the offset, repaints and clears scrolling.
 */
package unnamed;

final class ScrollThread extends Thread {
   private DockButton button;
   private final int textWidth;

   ScrollThread(DockButton button, int textWidth) {
      this.button = button;
      this.textWidth = textWidth;
   }

   public final void run() {
      boolean movingBack = false;

      while(this.button.isExpanded()) {
         if(!movingBack) {
            // Leftward movement ends when offset + 5 + textWidth is within the button width minus
            // 10; with width 100 and textWidth 120 that happens at offset -35.
            if(this.button.scrollOffset + 5 + this.textWidth <= this.button.getWidth() - 10) {
               movingBack = true;

               try {
                  Thread.sleep(1000L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
                  break;
               }
            }
         } else if(this.button.scrollOffset + 5 >= 5) {
            // Rightward movement ends once the offset is back at 0 or above.
            movingBack = false;

            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
               break;
            }
         }

         if(movingBack) {
            this.button.scrollOffset += 5;
         } else {
            this.button.scrollOffset -= 5;
         }

         this.button.repaint();

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
            break;
         }
      }

      this.button.scrollOffset = 0;
      this.button.repaint();
      this.button.scrolling = false;
   }
}
