/*
 * Plays a 13-frame image animation. buildView counts calls, moves to the next frame on every
 * fourth call and invalidates, so paintContent then draws that frame. Frames are loaded once into
 * a static array shared by all instances, and the size is taken from frame 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressAnimation extends BaseScreen {
   private static ImageItem[] frames = null;
   private int frameTick = 0;
   private int frameIndex = 0;
   /**
    * Returns null for an index outside 0 to 12. Icon names use two-digit numbers: index 0 loads
    * the name ending "_01" and index 12 the one ending "_13".
    */
   private static ImageItem getFrame(int index) {
      if (index < 0 || index >= 13) {
         return null;
      }
      if (frames == null) {
         frames = new ImageItem[13];
         for (int i = 0; i < 13; i++) {
            String num = new StringBuffer().append(i + 1).append("").toString();
            if (num.length() == 1) {
               num = new StringBuffer().append("0").append(num).toString();
            }
            frames[i] = IconFactory.loadIcon(new StringBuffer().append("panel_two_Process_animation_").append(num).toString(), true);
         }
      }
      return frames[index];
   }

   @Override
   protected final Rect buildView() {
      this.frameTick++;
      // frameTick runs from 0 to 4 and resets there, so the frame advances once per four calls.
      if (this.frameTick > 3) {
         this.frameTick = 0;
         this.frameIndex++;
         if (this.frameIndex >= 13) {
            // Wraps to 1, not 0. Frame 0 shows only before the first wrap, and after that the loop
            // is frames 1 to 12.
            this.frameIndex = 1;
         }
         invalidate();
      }
      return null;
   }

   @Override
   public final int getWidth() {
      return getFrame(0).getWidth();
   }

   @Override
   public final int getHeight() {
      return getFrame(0).getHeight();
   }

   @Override
   protected final boolean canSelect(int change) {
      return false;
   }

   @Override
   protected final void paintContent(Graphics g, int x, int y, Rect clip) {
      // Nothing is drawn while the current size is zero or negative.
      if (getCurrentWidth() <= 0 || getCurrentHeight() <= 0) {
         return;
      }
      ImageItem frame = getFrame(this.frameIndex);
      frame.paint(g, x, y, getPaintMode(), clip);
   }

   @Override
   public final boolean handleKey(int key, int action) {
      return false;
   }
}
