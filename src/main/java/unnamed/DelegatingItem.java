/*
 * Wraps a single Widget in a BaseScreen and forwards layout, sizing and painting to it. Each width
 * or height update copies the screen's current size into the widget, and layout lets the widget
 * refresh when dirty. Painting happens only when both current dimensions are positive. The screen
 * takes no keys and cannot be selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DelegatingItem extends BaseScreen {
   private final Widget content;

   public DelegatingItem(Widget content) {
      this.content = content;
   }

   public final Widget getContent() {
      return this.content;
   }

   protected Rect buildView() {
      return this.content.getClipBounds();
   }

   public final void layout() {
      super.layout();
      this.content.refreshIfDirty();
   }

   protected final void updateWidth() {
      super.updateWidth();
      this.content.setWidth(this.getCurrentWidth());
   }

   protected final void updateHeight() {
      super.updateHeight();
      this.content.setHeight(this.getCurrentHeight());
   }

   protected void paintContent(Graphics g, int x, int y, Rect clip) {
      if(this.getCurrentWidth() > 0 && this.getCurrentHeight() > 0) {
         this.content.paint(g, x, y, this.getPaintMode(), clip);
      }

   }

   public int getWidth() {
      return this.content.getPreferredHeight();
   }

   public int getHeight() {
      return this.content.getPreferredWidth();
   }

   public boolean handleKey(int key, int action) {
      return false;
   }

   protected boolean canSelect(int change) {
      return false;
   }
}
