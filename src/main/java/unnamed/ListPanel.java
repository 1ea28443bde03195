package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title bar drawn from an image strip of frames stacked vertically. A fixed title shows frame
 * selected; a tab bar also switches selected with keys 15 and 16.
 */
public final class ListPanel extends Widget {
   private Image image;
   private int frames;
   private boolean fixed;
   public int visibleTabs;
   public int tabCount;
   public int focusIndex;

   public final void setTitle(Image image, int unused, int frames, int fixed) {
      this.image = image;
      this.frames = frames;
      this.fixed = fixed == 1;
   }

   /**
    * Returns 1 when 15 or 16 changed the tab, else -1.
    */
   public final int processKey(int key) {
      if (this.fixed || (key != 15 && key != 16)) {
         return -1;
      }
      this.selected = Drawing.wrapIndex(this.selected, this.tabCount > 0 ? this.tabCount : this.frames, key == 15 ? 0 : 1);
      return 1;
   }

   public final void paint(Graphics g) {
      if (!this.visible || this.image == null) {
         return;
      }
      Game2.ui.drawPanel(g, this.x, this.y, this.width, this.height);
      int fh = this.image.getHeight() / this.frames;
      int fw = this.image.getWidth();
      Drawing.drawFrame(g, this.image, this.x + (this.width - fw) / 2, this.y + (this.height - fh) / 2, fw, fh, this.selected, 0);
      if (!this.fixed) {
         g.setColor(0xFFFF00);
         int cy = this.y + this.height / 2;
         g.fillTriangle(this.x + 4, cy, this.x + 12, cy - 6, this.x + 12, cy + 6);
         g.fillTriangle(this.x + this.width - 4, cy, this.x + this.width - 12, cy - 6, this.x + this.width - 12, cy + 6);
      }
   }

   public final void dispose() {
      this.image = null;
   }
}
