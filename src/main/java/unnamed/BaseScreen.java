package unnamed;

import java.util.Vector;

/**
 * Base of the in-game menu: the screen shown, the running Game2 with its inventory, and a stack of
 * return points (screen, index) that goBack pops. The first point is pushed when the menu opens;
 * going back past it returns to the map.
 */
public abstract class BaseScreen {
   public int screenId;
   public int lastScreen = -1;
   public Game2 world;
   public ItemInventory inventory;
   private Vector history = new Vector();

   public BaseScreen(Game2 world, byte screen) {
      this.world = world;
      this.inventory = world.inventory;
      this.screenId = screen;
   }

   public final void rememberSelection(int screen, int index) {
      this.history.addElement(new int[]{screen, index});
   }

   public final void goBack() {
      int last = this.history.size() - 1;
      if(last < 1) {
         this.returnToGame();
         return;
      }

      int[] point = (int[])this.history.elementAt(last);
      this.history.removeElementAt(last);
      this.showScreen(point[0], point[1]);
   }

   public abstract void showScreen(int screen, int param);

   public abstract void returnToGame();
}
