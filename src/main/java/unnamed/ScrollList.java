/*
 * Vertical ticker of wrapped text labels. addItem appends labels and refresh sizes each one to the
 * list width. computeBounds advances the scroll state one step per call, and paintContent draws
 * from firstIndex at the current offset, wrapping to the first item until the fixed total height
 * is filled. Scrolling alternates between a pause of idle calls and a pixel-by-pixel slide that
 * ends once the top item has left the view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Widget {
   private final Vector items;
   private final int totalHeight;
   private final int spacing;
   private TextStyle textStyle;
   private int pauseTicks;
   private int firstIndex;
   private int labelAlignment;
   private int offset;
   private int idleTicks;
   private boolean scrolling;

   public ScrollList(int rows, TextStyle style, int spacing) {
      this.pauseTicks = 30;
      this.firstIndex = 0;
      this.labelAlignment = 1;
      this.idleTicks = 0;
      this.scrolling = false;
      this.items = new Vector();
      this.spacing = spacing;
      if(style == null) {
         this.textStyle = new TextStyle();
      } else {
         this.textStyle = style;
      }

      // Height for the given number of one-line rows: with a 12-pixel font, spacing 2 and 3 rows,
      // it is 2 + 14 × 3 = 44.
      this.totalHeight = this.spacing + (this.textStyle.font.getHeight() + this.spacing) * rows;
   }

   public final void resetPause(int ticks) {
      // The argument is ignored; the pause is always set to 100 calls.
      this.pauseTicks = 100;
   }

   /**
    * Clamps the index to the item range (0 when the list is empty) and restarts the pause with
    * that item at the top.
    */
   public final void resetScroll(int index) {
      this.firstIndex = index;
      if(this.firstIndex < 0) {
         this.firstIndex = 0;
      } else if(this.firstIndex > this.items.size() - 1) {
         this.firstIndex = Math.max(0, this.items.size() - 1);
      }

      this.offset = 0;
      this.idleTicks = 0;
      this.scrolling = false;
   }

   public final void setItemText(int index, String text) {
      if(index >= 0 && index < this.items.size() && this.items.elementAt(index) instanceof ItemOwner) {
         ((ItemOwner)this.items.elementAt(index)).setText(text);
         this.markLayoutDirty();
      }

   }

   protected final void paintContent(Graphics g, int x, int y, int mode, Rect clip) {
      if(this.items.size() > 0) {
         int top = this.spacing;
         int index = this.firstIndex;

         // Items wrap around so the visible area is always filled.
         while(top + this.offset < this.totalHeight) {
            while(index < this.items.size() && top + this.offset < this.totalHeight) {
               Widget item = (Widget)this.items.elementAt(index);
               item.paint(g, x, y + top + this.offset, mode, clip);
               top += item.getHeight() + this.spacing;
               ++index;
            }

            index = 0;
         }
      }

   }

   protected final Rect computeBounds() {
      if(this.items.size() > 0) {
         // Scroll one pixel per tick until the first item is out of view, then pause.
         if(this.scrolling) {
            --this.offset;
            // For an item 14 pixels high with spacing 2, the item is gone after 16 scrolling
            // calls. The next item then becomes first and the list returns to pausing.
            if(this.offset + ((Widget)this.items.elementAt(this.firstIndex)).getHeight() + this.spacing <= 0) {
               if(this.firstIndex < this.items.size() - 1) {
                  ++this.firstIndex;
               } else {
                  this.firstIndex = 0;
               }

               this.offset = 0;
               this.scrolling = false;
            }

            this.markLayoutDirty();
         } else {
            ++this.idleTicks;
            // Scrolling is switched on by the call that takes the count past pauseTicks, which is
            // the 31st idle call with the default of 30.
            if(this.idleTicks > this.pauseTicks) {
               this.idleTicks = 0;
               this.scrolling = true;
               this.markLayoutDirty();
            }
         }
      }

      return null;
   }

   public final int getPreferredWidth() {
      return this.totalHeight;
   }

   public final int getPreferredHeight() {
      return -1;
   }

   public final void addItem(String text) {
      ItemOwner label;
      (label = new ItemOwner(text, this.textStyle)).setAlignment(this.labelAlignment);
      label.setWrap(true);
      this.items.addElement(label);
      this.markContentDirty();
   }

   /**
    * Items with no positive preferred height take the list's full height. Refresh also restarts
    * from the first item but leaves offset and scrolling as they were.
    */
   public final boolean refresh() {
      if(this.getWidth() > 0 && this.getHeight() > 0) {
         for(int i = 0; i < this.items.size(); ++i) {
            Widget item;
            (item = (Widget)this.items.elementAt(i)).setWidth(this.getWidth());
            int preferred;
            if((preferred = item.getPreferredWidth()) > 0) {
               item.setHeight(preferred);
            } else {
               item.setHeight(this.getHeight());
            }
         }

         this.firstIndex = 0;
         return true;
      } else {
         return false;
      }
   }
}
