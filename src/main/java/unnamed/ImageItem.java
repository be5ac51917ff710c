/*
 * Draws one image, either an lcdui Image or a Config sprite, aligned inside the widget's bounds.
 * The constructors set centred alignment and size the widget to the image wherever no size was
 * set. paintContent offsets the drawing point by the alignment and draws the Image in preference
 * to the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget {
   private Image image = null;
   private Config sprite = null;
   private int horizontalAlign;
   private int verticalAlign;

   public ImageItem(Config sprite) {
      this.horizontalAlign = 1;
      this.verticalAlign = 1;
      this.sprite = sprite;
      this.fitToImage();
   }

   public ImageItem(String path) {
      this.horizontalAlign = 1;
      this.verticalAlign = 1;

      try {
         this.image = Image.createImage(path);
         this.fitToImage();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public ImageItem(Image image) {
      this.horizontalAlign = 1;
      this.verticalAlign = 1;
      this.image = image;
      this.fitToImage();
   }

   // Falls back to the image size for any dimension that has not been set.
   private void fitToImage() {
      if(this.getWidth() <= 0) {
         this.setWidth(this.getImageWidth());
      }

      if(this.getHeight() <= 0) {
         this.setHeight(this.getImageHeight());
      }

   }

   /**
    * Passing null keeps any sprite, so painting falls back to it.
    */
   public final void setImage(Image image) {
      this.image = image;
      if(this.image != null) {
         this.sprite = null;
      }

   }

   /**
    * The argument is ignored: alignRight always selects right alignment and alignTop always
    * selects top alignment.
    */
   public final void alignRight(int align) {
      this.horizontalAlign = 2;
   }

   public final void alignTop(int align) {
      this.verticalAlign = 0;
   }

   protected final void paintContent(Graphics g, int x, int y, int mode, Rect clip) {
      try {
         // Alignment 1 centres, 2 pushes to the far edge and 0 leaves the origin. For a width of
         // 100 and an image 40 wide, x moves by 30 when centred and by 60 when right aligned.
         switch(this.horizontalAlign) {
         case 1:
            x += this.getWidth() - this.getImageWidth() >> 1;
            break;
         case 2:
            x += this.getWidth() - this.getImageWidth();
         }

         switch(this.verticalAlign) {
         case 1:
            y += this.getHeight() - this.getImageHeight() >> 1;
            break;
         case 2:
            y += this.getHeight() - this.getImageHeight();
         }

         if(this.image != null) {
            g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
         } else if(this.sprite != null) {
            this.sprite.draw(g, x, y);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private int getImageWidth() {
      return this.image != null?this.image.getWidth():(this.sprite != null?this.sprite.width:0);
   }

   public final int getImageHeight() {
      return this.image != null?this.image.getHeight():(this.sprite != null?this.sprite.height:0);
   }

   public final int getPreferredHeight() {
      return this.getImageWidth();
   }

   public final int getPreferredWidth() {
      return this.getImageHeight();
   }

   public final boolean refresh() {
      return true;
   }

   public final Rect computeBounds() {
      return null;
   }
}
