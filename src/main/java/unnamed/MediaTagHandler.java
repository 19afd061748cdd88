/*
 * Handles the player and playeritem tags while a page is built. build takes styling and a painter
 * from the element that FormSubmitter.findElement returns. For player it sizes the shared
 * PlayerScreen to the painter's width, adds it to the page items and places it through the
 * painter. For playeritem it adds one track from the tag's attributes. attach and arrange do
 * nothing.
 */
package unnamed;

import java.util.Vector;

public final class MediaTagHandler extends HtmlBlock {
   public final void attach(HtmlElement element, String text) {
   }

   public final void build(FormSubmitter submitter, Page page, Tag tag, Vector elements) {
      String name = tag.getName().toLowerCase();
      this.setText(name);
      HtmlElement parent = FormSubmitter.findElement(elements);
      if(parent != null) {
         this.copyFrom(parent);
         // An HtmlBlock parent becomes the painter itself; any other parent passes on its own
         // painter.
         if(parent instanceof HtmlBlock) {
            this.painter = (HtmlBlock)parent;
         } else {
            this.painter = parent.painter;
         }
      }

      if("player".equals(name)) {
         PlayerScreen player = PlayerScreen.getInstance();
         player.setWidth(painter.getWidth());
         this.writeTo(player);
         int[] size = player.getPreferredSize();
         player.setSize(size[0], size[1]);
         page.getPageItems().addElement(player);
         player.setKeyListener(player);
         this.setWidth(size[0]);
         painter.addBlock(this, player);
      } else if("playeritem".equals(name)) {
         String contentType = tag.getAttribute(null, "contenttype");
         String mediaSource = tag.getAttribute(null, "mediasource");
         String title = tag.getAttribute(null, "title");
         String singer = tag.getAttribute(null, "singer");
         PlayerScreen.getInstance().addTrack(contentType, mediaSource, title, singer);
      }

      this.setText(name);
   }

   public final void arrange(Page page) {
   }

   public MediaTagHandler() {
      this.font = AppContext.getTheme().getFont("font");
   }
}
