package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The fade before the sound prompt: the screen goes from white to black in sixteen paints.
 */
public final class Fader {
   private int level = 16;

   /** Paints one step; true once the fade is over. */
   public final boolean drawFade(Graphics g) {
      int c = level * 255 / 16;
      Drawing.clearScreen(g, (c << 16) | (c << 8) | c);
      return --level < 0;
   }

   public final void release() {
      level = 16;
   }
}
