/*
 * Decides on each paint between the lyric view and a hint label. While no lyric is loaded,
 * buildView asks PlaybackController for the lyric state and rebuilds the hint only when that state
 * changes, caching its preferred size. paintContent then centres the hint, or paints the lyric
 * view once a lyric is loaded. Layout pushes this screen's size into the lyric view, and keys
 * adjust the lyric timing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the lyric view normally. While LyricView.isPending() (no lyric loaded) it shows a centred
 * hint text picked by the playback mode instead.
 */
public final class HintBar extends BaseScreen {
   public final LyricView content;
   private Widget hintView;
   private int hintHeight;
   private int hintWidth;
   /**
    * Starts outside the mode values 0 to 3, so the first buildView that sees no lyric always
    * builds a hint.
    */
   private int lastMode = -99;

   public HintBar(int width, int height, int spacing, TextStyle normalStyle, TextStyle highlightStyle) {
      this.content = new LyricView(width, height, spacing, null, null);
   }

   protected final Rect buildView() {
      if(LyricView.isPending()) {
         int mode = PlaybackController.getLyricState();
         if(this.lastMode != mode) {
            this.lastMode = mode;
            String text = " ";
            // States outside 0 to 3 keep the single-space text, so an unknown state still gets a
            // label.
            switch(this.lastMode) {
            case 0:
               text = Strings.get("t136");
               break;
            case 1:
               text = Strings.get("t137");
               break;
            case 2:
               text = Strings.get("t138");
               break;
            case 3:
               text = Strings.get("t136");
            }

            // Replace the hint with one for the new playback mode and cache its size.
            ItemOwner label;
            (label = new ItemOwner(text)).setAlignment(1);
            this.hintView = label;
            if(this.hintView == null) {
               this.hintHeight = 0;
               this.hintWidth = 0;
            } else {
               this.hintHeight = this.hintView.getPreferredWidth();
               this.hintWidth = this.hintView.getPreferredHeight();
            }

            this.invalidate();
         }
      }

      return this.content.getClipBounds();
   }

   public final void layout() {
      super.layout();
      // The lyric view is resized on every layout before its own dirty refresh runs, so it always
      // lays out at this screen's current size.
      this.content.setWidth(this.getCurrentWidth());
      this.content.setHeight(this.getCurrentHeight());
      this.content.refreshIfDirty();
   }

   protected final void paintContent(Graphics g, int x, int y, Rect clip) {
      if(this.getCurrentWidth() > 0 && this.getCurrentHeight() > 0) {
         if(LyricView.isPending() && this.hintView != null) {
            int height = this.hintHeight;
            int width = this.hintWidth;
            // A negative cached size falls back to the whole current area.
            if(height < 0) {
               height = this.getCurrentHeight();
            }

            if(width < 0) {
               width = this.getCurrentWidth();
            }

            this.hintView.setWidth(width);
            this.hintView.setHeight(height);
            // Centres with a right shift by one: for a current width of 240 and a hint width of
            // 100, the hint starts at x + 70. The hint is painted with mode 2 rather than this
            // screen's paint mode.
            this.hintView.paint(g, x + (this.getCurrentWidth() - this.hintView.getWidth() >> 1), y + (this.getCurrentHeight() - this.hintView.getHeight() >> 1), 2, clip);
         } else {
            this.content.paint(g, x, y, this.getPaintMode(), clip);
         }
      }

   }

   public final int getWidth() {
      return this.content.getPreferredHeight();
   }

   public final int getHeight() {
      return this.content.getPreferredWidth();
   }

   public final boolean handleKey(int key, int action) {
      // Only actions 0 and 2 can trigger a shift.
      if(action != 0 && action != 2) {
         return false;
      } else {
         // Key 12 shifts the lyrics later and key 18 earlier. Other keys are not consumed.
         if(key == 12) {
            PlaybackController.getInstance().shiftLyricsLater();
            return true;
         } else if(key == 18) {
            PlaybackController.getInstance().shiftLyricsEarlier();
            return true;
         } else {
            return false;
         }
      }
   }

   protected final boolean canSelect(int change) {
      return false;
   }
}
