/*
 * Drives the in-game mall through the emulator. Opening it on the map, moving to a row and firing
 * puts a SmsConfirm prompt in Game.confirm. The tests read the prompt's painted text through
 * TextGraphics, and confirming sends through its sender field. With the default sender the
 * purchase fails; the paid case puts in PaidSender by reflection. After each send, waitResult lets
 * the result screen pass, then the tests check that input, the menu and the counters are as
 * expected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The mall: SMS purchases through the billing stand-in, which always answers unpaid.
 */
public class MallTest {

   /** Test-only sender that reports every send as paid, as billing would. */
   static final class PaidSender extends SmsSender {
      private final SmsConfirm owner;
      private int pending;

      PaidSender(SmsConfirm owner) {
         super(owner);
         this.owner = owner;
      }

      /**
       * Only records the index; nothing reaches the prompt until poll runs.
       */
      public void send(int index) {
         pending = index;
      }

      /**
       * Delivers a recorded send at most once. pending is cleared before onKeyPressed, so a send
       * made inside that call waits for the next poll. An index of 0 counts as nothing pending.
       */
      public void poll() {
         if (pending > 0) {
            int index = pending;
            pending = 0;
            owner.sentCount++;
            owner.onKeyPressed(index);
         }
      }
   }

   private static String shown(SmsConfirm s) {
      TextGraphics g = new TextGraphics();
      s.paint(g);
      return g.text.toString();
   }

   /**
    * Reads a private field declared on the object's own runtime class; getDeclaredField does not
    * find inherited fields.
    */
   private static Object field(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   /**
    * Type 1 lists equipment; a null list counts as 0.
    */
   private static int equipmentCount() {
      Item[] items = Game.game.inventory.listItems(1);
      return items == null ? 0 : items.length;
   }

   private static void toMap() {
      Emu.toTitle();
      Emu.key(19);
      Emu.tick(2);
      assertEquals(2, Game.state);
   }

   /** Opens the mall on the map and fires on row n; returns the prompt shown. */
   private static SmsConfirm buy(int row) {
      Emu.key(18);
      for (int i = 0; i < row; i++) {
         Emu.key(14);
      }
      Emu.key(19);
      assertNotNull("prompt over the game", Game.confirm);
      return Game.confirm;
   }

   private static void waitResult() throws InterruptedException {
      // Sleeps 1.6 seconds of wall-clock time, then ticks once. The checks after it rely on the
      // result screen having ended within that time.
      Thread.sleep(1600);
      Emu.tick(1);
   }

   @Test
   public void unpaidPurchaseShowsFailureAndCancelsBackToGame() throws Exception {
      toMap();
      // stage and helmet are read before the failed send and must be unchanged after it, so a
      // failed purchase grants nothing.
      int stage = Game2.stage;
      byte counter = Game2.helmet;
      SmsConfirm s = buy(1);
      assertTrue(shown(s).indexOf("此次点播需发送1条短信") >= 0);
      Emu.key(17);
      Emu.tick(1);
      assertTrue(shown(s).indexOf("发送失败") >= 0);
      waitResult();
      assertTrue("back at the prompt", shown(s).indexOf("是否确认发送") >= 0);
      assertTrue(Game.inputEnabled && Game.menuVisible);
      Emu.key(18);
      assertNull(Game.confirm);
      // The first cancel closes the prompt and leaves the mall open; the second cancel leaves the
      // mall.
      assertNotNull("back in the mall", field(Game.game.scene, "menu"));
      Emu.key(18);
      assertNull("back in the game", field(Game.game.scene, "menu"));
      assertEquals(stage, Game2.stage);
      assertEquals(counter, Game2.helmet);
   }

   @Test
   public void rowAtItsCapSaysSoInsteadOfPrompting() throws Exception {
      toMap();
      // At stage 4, row 1 is at its cap, so firing shows 已达到上限 (limit reached) instead of a
      // prompt. Stage is set back to 1 for the tests after.
      Game2.stage = 4;
      Emu.key(18);
      Emu.key(14);
      Emu.key(19);
      assertNull(Game.confirm);
      TextGraphics g = new TextGraphics();
      ((TaskPanel) field(field(Game.game.scene, "menu"), "popup")).paint(g);
      assertEquals("已达到上限", g.text.toString());
      Game2.stage = 1;
   }

   @Test
   public void paidPurchasesAreGrantedSavedAndGiveBackInput() throws Exception {
      toMap();
      Game2.stage = 1;
      Game2.hardMode = false;
      int bag = equipmentCount();
      int[] rows = {1, 4, 7};
      for (int i = 0; i < rows.length; i++) {
         SmsConfirm s = buy(rows[i]);
         Field sender = SmsConfirm.class.getDeclaredField("sender");
         sender.setAccessible(true);
         // Each new prompt gets its own PaidSender through the private sender field before the
         // send key is pressed.
         sender.set(s, new PaidSender(s));
         Emu.key(17);
         Emu.tick(1);
         assertTrue(shown(s).indexOf("发送成功") >= 0);
         assertFalse(Game.inputEnabled);
         waitResult();
         assertNull(Game.confirm);
         assertTrue(Game.inputEnabled && Game.menuVisible);
         Object menu = field(Game.game.scene, "menu");
         // Some rows end with a message popup, which needs a fire to close before the mall can be
         // left.
         if (field(menu, "popup") != null) {
            Emu.key(19); // closes the message
         }
         Emu.key(18); // leaves the mall
      }
      // Together the three rows take stage from 1 to 2, set hardMode and add seven equipment
      // pieces. Both values are then reset in memory, and loadGlobals must restore them, which
      // shows they were saved.
      assertEquals(2, Game2.stage);
      assertTrue(Game2.hardMode);
      assertEquals(bag + 7, equipmentCount());
      Game2.stage = 1;
      Game2.hardMode = false;
      Game2.loadGlobals();
      assertEquals("saved", 2, Game2.stage);
      assertTrue(Game2.hardMode);
   }
}
