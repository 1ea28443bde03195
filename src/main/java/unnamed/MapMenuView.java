/*
 * Centres a six-row box on the 240x320 screen and sizes each row to fit both its icon frame and
 * its label frame. Keys 13 and 14 move the highlighted row, and keys 17 and 19 hand it to the
 * owner. Any other key returns 0, so the caller can pass it on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The field menu: six rows, each an icon from mapMenuIcon.png and a label from mapMenuStr.png
 * (frames stacked). Up and down move, confirm hands the row to GameMenu.onMenuSelect.
 */
public final class MapMenuView {
   private static final int ROWS = 6;
   private GameMenu owner;
   private Image icons;
   private Image labels;
   public int selected;

   public MapMenuView(GameMenu owner, Image icons, Image labels) {
      this.owner = owner;
      this.icons = icons;
      this.labels = labels;
   }

   /**
    * Returns 1 when the key was used.
    */
   public final int processKey(int key) {
      switch(key) {
      case 13:
         this.selected = Drawing.wrapIndex(this.selected, ROWS, 0);
         return 1;
      case 14:
         this.selected = Drawing.wrapIndex(this.selected, ROWS, 1);
         return 1;
      case 17:
      case 19:
         this.owner.onMenuSelect(this.selected);
         return 1;
      default:
         return 0;
      }
   }

   public final void paint(Graphics g) {
      int iconH = this.icons.getHeight() / ROWS;
      int labelH = this.labels.getHeight() / ROWS;
      // The row is as tall as the taller frame plus 6. Example: 24-pixel icon frames and 16-pixel
      // label frames give rowH 30, a box 30*6+20 = 200 high starting at y = (320-200)/2 = 60, and
      // rows starting 10 lower.
      int rowH = (iconH > labelH ? iconH : labelH) + 6;
      int width = this.icons.getWidth() + this.labels.getWidth() + 30;
      int x = (240 - width) / 2;
      int y = (320 - rowH * ROWS - 20) / 2;
      Game2.ui.drawBox(g, x, y, width, rowH * ROWS + 20);
      y += 10;

      for(int row = 0; row < ROWS; ++row) {
         if(row == this.selected) {
            g.setColor(0xFFFF00);
            g.drawRect(x + 5, y + row * rowH, width - 11, rowH - 2);
         }

         Drawing.drawFrame(g, this.icons, x + 10, y + row * rowH + 2, this.icons.getWidth(), iconH, row, 0);
         Drawing.drawFrame(g, this.labels, x + 20 + this.icons.getWidth(), y + row * rowH + (rowH - labelH) / 2, this.labels.getWidth(), labelH, row, 0);
      }
   }
}
