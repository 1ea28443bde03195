package unnamed;

import org.junit.Test;

public class H4ScratchTest {
   @Test
   public void allScreens() throws Exception {
      GameContext ctx = GameMenuTest.toMap();
      ItemInventory inv = Game.helpData.settings;
      inv.points = 5000;
      for (int id = 1; id <= 5; id++) inv.addItemByType(id, 0, 3);
      int[] eq = {1, 2, 3, 4, 5, 6, 7, 78};
      for (int i = 0; i < eq.length; i++) inv.addItemByType(eq[i], 1, 1);
      for (int id = 1; id <= 7; id++) inv.addItemByType(id, 3, 3);
      inv.addItemByType(1, 2, 1);
      int[] screens = {0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 22, 24, 26};
      int[] ks = {13, 14, 15, 16, 19, 14, 16, 19, 19, 17, 19, 18, 19, 18};
      for (int s = 0; s < screens.length; s++) {
         Emu.key(17);
         GameMenu m = ctx.menu;
         m.showScreen(screens[s], 0);
         Emu.tick(2);
         for (int k = 0; k < ks.length && ctx.menu != null; k++) {
            Emu.key(ks[k]);
            System.out.println("H4DBG screen " + screens[s] + " key " + ks[k] + " -> " + m.screenId);
         }
         while (ctx.menu != null) { Emu.key(19); Emu.key(18); }
      }
   }
}
