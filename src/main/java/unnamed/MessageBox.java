/*
 * Full-width message popup anchored to the bottom of the screen. show lays it out if needed and
 * sets its y so its bottom edge meets the screen's. paintPopup draws a rounded background and
 * border above a footer band of theme.footerHeight pixels, then the footer image, then the
 * children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox extends Container {
   private TextElement messageText;
   private AppContext app;
   private Theme theme;
   /**
    * Created on the first paint that needs a footer and reused afterwards; if creation yields
    * null, the next paint tries again.
    */
   private Image cachedBackground = null;

   public final void show() {
      if(!validated) {
         this.layout();
      }

      this.setLocationX(0);
      this.setLocationY(this.app.getHeight() - this.height);
      this.app.showPopup(this, 2);
   }

   public final void paintPopup(Graphics g) {
      g.setColor(this.theme.getColor("msgbox.bg.color"));
      g.fillRoundRect(0, 0, this.width - 1, this.height - 1 - this.theme.footerHeight, 6, 6);
      g.setColor(this.theme.getColor("msgbox.border.color"));
      g.drawRoundRect(0, 0, this.width - 1, this.height - 1 - this.theme.footerHeight, 6, 6);
      if(this.theme.footerHeight != 0) {
         if(this.cachedBackground == null) {
            this.cachedBackground = this.theme.createFooterImage(this.app.getWidth(), this.theme.footerHeight);
         }

         if(this.cachedBackground != null) {
            g.drawImage(this.cachedBackground, 0, this.height - this.theme.footerHeight, Graphics.TOP | Graphics.LEFT);
         }
      }

      super.paintPopup(g);
   }

   public final int[] getContentSize() {
      return new int[]{this.app.getWidth(), this.messageText.getRequestedHeight()};
   }

   /**
    * The preferred height adds the footer band below the text.
    */
   public final int[] getPreferredSize() {
      return new int[]{this.app.getWidth(), this.messageText.getRequestedHeight() + this.theme.footerHeight};
   }

   public MessageBox(String message) {
      this.app = AppContext.getCanvas();
      this.theme = AppContext.getTheme();
      // The text wraps 20 pixels narrower than the screen and sits at x 10, leaving 10 pixels on
      // each side.
      this.messageText = new TextElement(message, this.app.getWidth() - 20);
      this.messageText.setForegroundColor(this.theme.getColor("msgbox.fg.color"));
      this.messageText.setLocationX(10);
      this.append(this.messageText);
   }
}
