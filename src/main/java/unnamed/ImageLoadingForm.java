/*
 * Shows a modal, transparent popup holding a placeholder image with "Đang tải hình" drawn on it,
 * then starts an ImageLoadTask for source with this form. The static getImage and getOptions
 * accessors give other classes the placeholder element and the request options, and cancelLoad
 * marks those options cancelled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoadingForm extends Popup {
   private ImageElement image = null;
   /**
    * Starts not cancelled; within this class only cancelLoad changes it.
    */
   private RequestOptions options = new RequestOptions(false);

   public final void cancelLoad() {
      this.options.setCancelled(true);
   }

   static ImageElement getImage(ImageLoadingForm form) {
      return form.image;
   }

   static RequestOptions getOptions(ImageLoadingForm form) {
      return form.options;
   }

   public ImageLoadingForm(String source, int width, int height) {
      AppContext app = AppContext.getCanvas();
      int screenWidth = app.getWidth();
      int screenHeight = app.getHeight();
      // A width or height of 0 means fill the screen, with the width 6 pixels short of it. The
      // text is drawn at (2, 2).
      Image placeholder = Image.createImage(width == 0?screenWidth - 6:width, height == 0?screenHeight:height);
      FontWrapper.getPlainFont().drawString(placeholder.getGraphics(), "Đang tải hình", 2, 2, Graphics.TOP | Graphics.LEFT);
      int boxHeight = height == 0?screenHeight:height;
      int boxWidth = width == 0?screenWidth - 6:width;
      Container content = new Container();
      content.setTransparent(true);
      if(placeholder != null) {
         this.image = new ImageElement(placeholder, "");
         this.image.layout();
         int imageHeight;
         if((imageHeight = placeholder.getHeight()) > boxHeight) {
            boxHeight = imageHeight;
         }

         content.append(this.image);
      }

      // The content keeps the full box height; only the popup's own size is capped below.
      content.setSize(boxWidth, boxHeight);
      // the popup takes at most three quarters of the screen height
      int maxHeight = 3 * AppContext.getCanvas().getHeight() / 4;
      if(boxHeight > maxHeight) {
         boxHeight = maxHeight;
      }

      setContent(content);
      setTransparent(true);
      setModal(true);
      // The load task starts only after the popup's content and size are set.
      setSize(boxWidth, boxHeight);
      (new ImageLoadTask(this, source)).start();
   }
}
