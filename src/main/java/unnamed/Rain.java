package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rain over the 240x320 screen: slanted streaks moved by wind as they are painted.
 */
public final class Rain {
   public boolean heavy;
   public int wind;
   private int[] xs;
   private int[] ys;

   public final void init() {
      xs = new int[80];
      ys = new int[80];
      for (int i = 0; i < xs.length; i++) {
         xs[i] = Drawing.random(240);
         ys[i] = Drawing.random(320);
      }
   }

   /** Light rain draws every other drop. */
   public final void paint(Graphics g) {
      g.setColor(0xB0C8E0);
      for (int i = 0; i < xs.length; i += heavy ? 1 : 2) {
         ys[i] += 12;
         xs[i] = (xs[i] + wind / 2 + 240) % 240;
         if (ys[i] >= 320) {
            ys[i] = 0;
            xs[i] = Drawing.random(240);
         }
         g.drawLine(xs[i], ys[i], xs[i] - 2 + wind / 2, ys[i] + 8);
      }
   }
}
