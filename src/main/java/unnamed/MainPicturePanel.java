/*
 * Draws a fixed 240 by 128 panel: a main picture scaled to that size, with one overlay on top. The
 * overlay is the one the caller set or, when none is set, the default overlay from IconFactory.
 * The panel never takes focus or handles keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainPicturePanel extends BaseScreen {
   private final int panelHeight = 128;
   private final int panelWidth = 240;
   private final ImageItem picture = IconFactory.loadIcon("main_picture", true);
   private ImageItem overlay;

   public MainPicturePanel() {
      this.picture.setWidth(this.panelWidth);
      this.picture.setHeight(this.panelHeight);
   }

   public final void setOverlay(ImageItem overlay) {
      this.overlay = overlay;
      if (this.overlay != null) {
         // The width comes from the preferred height and the height from the preferred width, so
         // the overlay's dimensions are swapped.
         this.overlay.setWidth(overlay.getPreferredHeight());
         this.overlay.setHeight(overlay.getPreferredWidth());
      }
      // Requests a repaint so a new or cleared overlay appears.
      invalidate();
   }

   @Override
   public final int getWidth() {
      return this.panelWidth;
   }

   @Override
   public final int getHeight() {
      return this.panelHeight;
   }

   @Override
   protected final boolean canSelect(int change) {
      return false;
   }

   @Override
   protected final void paintContent(Graphics g, int x, int y, Rect clip) {
      try {
         this.picture.paint(g, x, y, getPaintMode(), clip);
         ImageItem defaultOverlay = IconFactory.getOverlayImage();
         if (this.overlay != null) {
            // The overlay is drawn 69 to the right of and 13 below the panel origin, with paint
            // mode 0 instead of the panel's mode.
            this.overlay.paint(g, x + 70 - 1, y + 10 + 3, 0, clip);
         } else if (defaultOverlay != null) {
            defaultOverlay.paint(g, x + 70 - 1, y + 10 + 3, 0, clip);
         }
      } catch (Exception ex) {
         // Failures are printed, not rethrown, so a failed paint can leave the panel partly drawn.
         ex.printStackTrace();
      }
   }

   @Override
   protected final Rect buildView() {
      return null;
   }

   @Override
   public final boolean handleKey(int key, int action) {
      return false;
   }
}
