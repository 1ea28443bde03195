package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lightning: now and then a white flash with a jagged bolt, for two paints.
 */
public final class Lightning {
   private int flash;

   public final void init() {
      flash = 0;
   }

   public final void paint(Graphics g) {
      if (flash == 0 && Drawing.random(60) == 0) {
         flash = 2;
      }
      if (flash > 0) {
         flash--;
         g.setColor(0xFFFFFF);
         int x = 40 + Drawing.random(160);
         for (int y = 0; y < 200; y += 20) {
            int nx = x + Drawing.random(21) - 10;
            g.drawLine(x, y, nx, y + 20);
            x = nx;
         }
      }
   }
}
