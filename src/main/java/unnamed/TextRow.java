/*
 * Builds one line of text made of runs in different styles. addText appends a run and adds up its
 * width and the tallest font height. paint draws the runs left to right, each centred vertically
 * within the row height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class TextRow {
   /**
    * texts, styles and widths are parallel lists with one entry per addText call, in drawing order.
    */
   private Vector texts;
   private Vector styles;
   private Vector widths;
   private int totalWidth = 0;
   private int maxHeight = 0;
   private final int spacing;

   public final int getHeight() {
      return this.maxHeight;
   }

   public final int getSpacing() {
      return this.spacing;
   }

   public TextRow(TextList parent, int spacing) {
      this.spacing = spacing;
   }

   public final void addText(String text, TextStyle style) {
      if (this.texts == null) {
         this.texts = new Vector();
         this.styles = new Vector();
         this.widths = new Vector();
      }
      this.texts.addElement(text);
      this.styles.addElement(style);
      // Each width is measured once here and stored as a decimal string, which paint parses back
      // to place the next run.
      int width = style.font.stringWidth(text);
      this.totalWidth += width;
      this.widths.addElement(new StringBuffer().append(width).append("").toString());
      // The row height is the tallest font among all runs added so far.
      this.maxHeight = Math.max(this.maxHeight, style.font.getHeight());
   }

   public final int getTotalWidth() {
      return this.totalWidth;
   }

   public final void paint(Graphics g, int x, int y, int state) {
      if (this.texts == null || this.texts.size() <= 0) {
         return;
      }
      int offset = 0;
      for (int i = 0; i < this.texts.size(); i++) {
         TextStyle style = (TextStyle) this.styles.elementAt(i);
         // The vertical offset is half the gap between the row height and this run's font height.
         // Heights 20 and 14 give an offset of 3.
         style.drawText(g, (String) this.texts.elementAt(i), x + offset, y + (this.maxHeight - style.font.getHeight() >> 1), state);
         offset += Integer.parseInt((String) this.widths.elementAt(i));
      }
   }
}
