/*
 * Walks to the shopkeeper or the smith in a new game, talks, and picks a row of the choice. It
 * then drives the opened GameMenu with keys and reads its private fields and popup text through
 * GameMenuTest. Items are given before the walk and money is set after the talk, so every asserted
 * amount follows from that money and the prices. Refusals are checked by popup text and by counts
 * and money staying unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shopkeeper's shop and the smith's synthesis and forging, through GameMenu as the
 * map opens it when the player talks to them, with the refusals.
 */
public class ShopTest {
   /**
    * The same walk and talk, with no items given.
    */
   static GameMenu talk(boolean smith, int row, int money) {
      return talk(smith, row, money, new int[0]);
   }

   /**
    * From a new game with the given items (id, type, count...), walks to the shopkeeper (or the
    * smith), talks and picks row n of the choice.
    */
   static GameMenu talk(boolean smith, int row, int money, int[] give) {
      GameContext ctx = MapTest.newGame(false, true);
      // Items are given as triples of id, type and count, so give must hold a multiple of three
      // entries.
      for (int i = 0; i < give.length; i += 3) {
         inv().addItemByType(give[i], give[i + 1], give[i + 2]);
      }
      // The smith is 12 ticks up and 20 right from the start; the shopkeeper is 15 ticks left and
      // 12 up.
      if (smith) {
         MapTest.hold(13, 12);
         MapTest.hold(16, 20);
      } else {
         MapTest.hold(15, 15);
         MapTest.hold(13, 12);
      }
      // Two fires pass the greeting lines. Money is set only after that, then the row downs and a
      // fire pick the row.
      Emu.key(19);
      Emu.key(19);
      Game.game.inventory.money = money;
      GameMenuTest.keys(14, row);
      Emu.key(19);
      return ctx.menu;
   }

   /** Steps through the open popup's lines until it closes. */
   static void close(GameMenu m) throws Exception {
      // Each fire shows the next line; the loop ends when the menu's popup is gone.
      while (GameMenuTest.popup(m) != null) {
         Emu.key(19);
      }
   }

   static ItemInventory inv() {
      return Game.game.inventory;
   }

   /**
    * tradeAmount is the count shown on the amount panel.
    */
   static int amount(GameMenu m) throws Exception {
      return ((Integer) GameMenuTest.get(m, "tradeAmount")).intValue();
   }

   @Test
   public void buyMedicineAndWeapons() throws Exception {
      // Shop row 0 opens medicine buying (screen 7), row 1 medicine selling (6), row 2 weapon
      // buying (9) and row 3 weapon selling (8).
      GameMenu m = talk(false, 0, 300);
      assertEquals(7, m.screenId);
      Emu.key(19);
      // Three rights set the amount to 3, left brings it to 2, and key 17 confirms. Two potions at
      // 20 cost 40, so money goes from 300 to 260.
      GameMenuTest.keys(16, 3);
      Emu.key(15);
      Emu.key(17);
      assertEquals("成功购买 金创药X2", GameMenuTest.popup(m));
      close(m);
      assertEquals(2, inv().getItemCount(0, 1));
      assertEquals(260, inv().money);
      Emu.key(19);
      // Holding right for 14 ticks repeats the step past 1. Key 18 then closes the panel without
      // buying.
      MapTest.hold(16, 14);
      assertTrue("holding repeats", amount(m) > 1);
      Emu.key(18);
      assertFalse(m.amountMode);
      assertEquals("cancel buys nothing", 2, inv().getItemCount(0, 1));
      Emu.key(18);
      assertNull("back on the map", Game.game.scene.menu);

      m = talk(false, 2, 300);
      assertEquals(9, m.screenId);
      Emu.key(19);
      Emu.key(16);
      // One sword at 80 takes money from 300 to 220.
      Emu.key(19);
      assertEquals("成功购买 铁剑X1", GameMenuTest.popup(m));
      assertEquals(1, inv().getEquipmentsInSlot(2).length);
      assertEquals(220, inv().money);
   }

   @Test
   public void buyingIsRefusedWithoutMoneyOrRoom() throws Exception {
      GameMenu m = talk(false, 0, 10);
      Emu.key(19);
      Emu.key(16);
      // With 10 money a 20-price potion cannot be afforded, so right leaves the amount at 0 and
      // fire does not buy.
      assertEquals("too little money: the amount stays 0", 0, amount(m));
      Emu.key(19);
      assertTrue("the panel stays open", m.amountMode);
      Emu.key(18);
      // 99 potions fill the stack, so buying one more is refused with 背包已满 (bag full), and both
      // count and money stay the same.
      inv().addItemByType(1, 0, 99);
      inv().money = 1000;
      Emu.key(19);
      Emu.key(16);
      Emu.key(19);
      assertEquals("操作失败！背包已满！", GameMenuTest.popup(m));
      assertEquals(99, inv().getItemCount(0, 1));
      assertEquals(1000, inv().money);
   }

   @Test
   public void sellMedicineAndWeapons() throws Exception {
      GameMenu m = talk(false, 1, 0, new int[]{1, 0, 3});
      assertEquals(6, m.screenId);
      Emu.key(19);
      // Five rights stop at the 3 in stock. Left makes 2, sold at 10 each for 20.
      GameMenuTest.keys(16, 5);
      assertEquals("at most the stack", 3, amount(m));
      Emu.key(15);
      Emu.key(19);
      assertEquals("成功卖出 金创药X2", GameMenuTest.popup(m));
      assertEquals(20, inv().money);
      assertEquals(1, inv().getItemCount(0, 1));

      m = talk(false, 3, 0, new int[]{3, 1, 1});
      assertEquals(8, m.screenId);
      // The single sword sells for 40, and the weapon slot empties to null.
      Emu.key(19);
      Emu.key(16);
      Emu.key(19);
      assertEquals(40, inv().money);
      assertNull(inv().getEquipmentsInSlot(2));
   }

   /** From the synthesis or forge screen: picks the selected bag item into slot n. */
   static void pick(int slot) {
      if (slot > 0) {
         Emu.key(14);
      }
      Emu.key(19);
      Emu.key(19);
   }

   @Test
   public void synthesisCombinesThreeForMoney() throws Exception {
      GameMenu m = talk(true, 0, 600);
      assertEquals(12, m.screenId);
      inv().addItemByType(1, 3, 3);
      // Three picks take the three ore 1 out of the bag. Key 17 combines them into item 2 for 500,
      // leaving 100.
      pick(0);
      assertEquals(12, m.screenId);
      pick(1);
      pick(2);
      assertEquals("picked items leave the bag", 0, inv().getItemCount(3, 1));
      Emu.key(17);
      assertEquals("合成成功!失去金钱500！", GameMenuTest.popup(m));
      Emu.key(19);
      assertEquals(100, inv().money);
      Emu.key(18);
      assertNull(Game.game.scene.menu);
      assertEquals(1, inv().getItemCount(3, 2));
      assertEquals(0, inv().getItemCount(3, 1));
   }

   @Test
   public void synthesisRefusesAndReturnsThePicks() throws Exception {
      GameMenu m = talk(true, 0, 600);
      inv().addItemByType(1, 3, 2);
      inv().addItemByType(4, 3, 1);
      pick(0);
      pick(1);
      pick(2);
      Emu.key(17);
      // Two ore 1 and one gem 4 give 不能合成 (can't combine). At money 100 the same picks give 余额不足
      // (not enough money) instead, so money is checked before the recipe.
      assertEquals("不能合成!", GameMenuTest.popup(m));
      Emu.key(19);
      inv().money = 100;
      Emu.key(17);
      assertEquals("余额不足！", GameMenuTest.popup(m));
      Emu.key(19);
      // Leaving the screen puts the three picks back in the bag and charges nothing.
      Emu.key(18);
      assertEquals(2, inv().getItemCount(3, 1));
      assertEquals(1, inv().getItemCount(3, 4));
      assertEquals(100, inv().money);
   }

   @Test
   public void forgingRaisesThePiece() throws Exception {
      GameMenu m = talk(true, 1, 500);
      assertEquals(13, m.screenId);
      inv().addItemByType(1, 1, 1);
      inv().addItemByType(4, 3, 2);
      // Equipment 1 is in bag slot 0. The first fire opens the equipment picker (screen 24), and
      // the second picks the piece and returns to the forge screen.
      Emu.key(19);
      assertEquals("the equipment picker", 24, m.screenId);
      Emu.key(19);
      assertEquals(13, m.screenId);
      // The two gems fill slots 1 and 2. Forging costs all 500 and raises the piece to quality 1.
      pick(1);
      pick(2);
      Emu.key(17);
      assertEquals("锻造成功!失去金钱500！", GameMenuTest.popup(m));
      Emu.key(19);
      Emu.key(18);
      assertEquals(0, inv().money);
      assertEquals(0, inv().getItemCount(3, 4));
      assertEquals(1, inv().getEquipmentsInSlot(0)[0].quality);
   }
}
