package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn on the map: a tile map or a sprite. Visible by default.
 */
public abstract class Layer {
   public boolean visible = true;
   public int pixelWidth;
   public int pixelHeight;
   public int ready;

   public abstract void paint(Graphics g);

   public void setVisible(boolean visible) {
      this.visible = visible;
   }
}
