package unnamed;

/**
 * Base of the on-screen widgets: a box at x, y of width by height, with a selected index.
 */
public class Widget {
   public int x;
   public int y;
   public int width;
   public int height;
   public int selected;
   public boolean visible = true;
   public boolean hasItems;

   public void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }
}
