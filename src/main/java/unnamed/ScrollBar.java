/*
 * Keeps a vertical scroll bar's track position, length, entry count and current index, set through
 * the setters in any order, and paints a 4-pixel grey track with a gold thumb over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical scroll bar whose thumb shows index out of count. Drawn only while scrollable and
 * count is above 0.
 */
public final class ScrollBar {
   private int x;
   private int y;
   private int length;
   private int count;
   private int index;
   private boolean scrollable;

   public final void setBounds(int x, int y, int length) {
      this.x = x;
      this.y = y;
      this.length = length;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final void setIndex(int index) {
      this.index = index;
   }

   public final void setScrollable(boolean scrollable) {
      this.scrollable = scrollable;
   }

   public final void paint(Graphics g) {
      if (!this.scrollable || this.count <= 0) {
         return;
      }
      g.setColor(0x606060);
      g.fillRect(this.x, this.y, 4, this.length);
      int thumb = Math.max(8, this.length / this.count);
      // The thumb is length/count but at least 8 pixels, and its top moves evenly from 0 at the
      // first index to length-thumb at the last: length 100, count 5, index 2 gives thumb 20 and
      // pos 2*80/4 = 40.
      int pos = this.count > 1 ? Math.min(this.index, this.count - 1) * (this.length - thumb) / (this.count - 1) : 0;
      g.setColor(0xE0C060);
      g.fillRect(this.x, this.y + Math.max(0, pos), 4, thumb);
   }
}
