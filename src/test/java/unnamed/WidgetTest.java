/*
 * Checks key handling of TaskPanel popups, MenuPanel lists and HelpView pages, with key 13 as up
 * and 14 as down. A shared listener counts the confirm and dismiss callbacks and records the last
 * chooseTask value, and popup builds the PopupData and starts the panel with it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Rules of the shared widgets that the menus rest on: popups (TaskPanel) and the help pages.
 */
public class WidgetTest {
   /**
    * JUnit makes a fresh instance for each test, so these counters start at zero every time;
    * chosen starts at -1 so that a missing report stays visible.
    */
   private int confirms;
   private int dismisses;
   private int chosen = -1;
   private final MenuCallback listener = new MenuCallback() {
      public void confirm() {
         confirms++;
      }

      public void dismiss() {
         dismisses++;
      }

      public void chooseTask(int value) {
         chosen = value;
      }
   };

   @Before
   public void setUp() {
      Emu.init();
      // Game2.ui is static, so one made by an earlier test is kept and not replaced.
      if (Game2.ui == null) {
         Game2.ui = new Panel();
      }
   }

   /**
    * values may be null for popup types that report no value.
    */
   private TaskPanel popup(int type, String[] lines, int[] values) {
      PopupData d = new PopupData();
      d.lines = lines;
      d.type = (byte) type;
      d.values = values;
      TaskPanel p = new TaskPanel();
      p.listener = listener;
      p.start(d);
      return p;
   }

   @Test
   public void choicePopupWrapsConfirmsAndDismisses() {
      // The selection starts at 0, so up wraps to the last index, 2, and down from 2 wraps back to
      // 0.
      TaskPanel p = popup(2, new String[]{"使用", "丢弃", "取消"}, null);
      assertTrue(p.onKeyEvent(13));
      assertEquals(2, p.selectedIndex);
      p.onKeyEvent(14);
      assertEquals(0, p.selectedIndex);
      // Key 19 gives one confirm and key 18 one dismiss.
      p.onKeyEvent(19);
      p.onKeyEvent(18);
      assertEquals(1, confirms);
      assertEquals(1, dismisses);
   }

   @Test
   public void messageConfirmsOnlyAfterItsLastLine() {
      // With two lines, the first 19 only moves to the second line; 18 dismisses nothing; the
      // second 19 confirms.
      TaskPanel p = popup(1, new String[]{"一", "二"}, null);
      p.onKeyEvent(19);
      assertEquals(0, confirms);
      p.onKeyEvent(18);
      assertEquals(0, dismisses);
      p.onKeyEvent(19);
      assertEquals(1, confirms);
   }

   @Test
   public void taskChoiceReportsTheValueOfTheSelectedRow() {
      // Down moves to row 1, so confirming reports values[1], which is 9.
      TaskPanel p = popup(4, new String[]{"甲", "乙"}, new int[]{7, 9});
      p.onKeyEvent(14);
      p.onKeyEvent(19);
      assertEquals(9, chosen);
   }

   @Test
   public void timedMessageIgnoresKeysAndHoldsInputUntilItEnds() {
      // Kind 1 with interval 50 makes the popup end on its own: keys are refused, and an update
      // before 50 ms neither confirms nor restores input. After a 60 ms sleep, the next update
      // confirms and sets Game.inputEnabled again.
      PopupData d = new PopupData();
      d.lines = new String[]{"一"};
      d.type = 1;
      d.kind = 1;
      d.interval = 50;
      TaskPanel p = new TaskPanel();
      p.listener = listener;
      p.start(d);
      assertFalse(p.onKeyEvent(19));
      p.update();
      assertEquals(0, confirms);
      assertFalse(Game.inputEnabled);
      try {
         Thread.sleep(60);
      } catch (InterruptedException e) {
      }
      p.update();
      assertEquals(1, confirms);
      assertTrue(Game.inputEnabled);
   }

   @Test
   public void skillGridMovesOneSkillPerKey() throws Exception {
      Emu.toTitle();
      Emu.key(19);
      Emu.tick(2);
      Emu.key(17);
      // The menu fields are private, so reflection reads them from the live scene.
      java.lang.reflect.Field f = GameContext.class.getDeclaredField("menu");
      f.setAccessible(true);
      GameMenu menu = (GameMenu) f.get(Game.game.scene);
      menu.showScreen(14, 0);
      Emu.key(19);
      f = GameMenu.class.getDeclaredField("itemList");
      f.setAccessible(true);
      MenuPanel grid = (MenuPanel) f.get(menu);
      // Up leaves the selection at 4, then left (15) moves it one cell back to 3.
      Emu.key(13);
      assertEquals(4, grid.selected);
      Emu.key(15);
      assertEquals(3, grid.selected);
   }

   @Test
   public void shorterListsKeepTheSelectionAndRowsInside() {
      Emu.toTitle();
      Item[] ten = new Item[10];
      for (int i = 0; i < ten.length; i++) {
         ten[i] = new Item();
         ten[i].name = ten[i].detail = "item" + i;
      }
      MenuPanel list = new MenuPanel();
      list.setBounds(5, 43, 230, 144);
      list.setItemMenu(ten, 0, 1, 0);
      // Up from 0 wraps to 9; loading only eight items then pulls the selection in to 7, the last
      // index.
      list.handleKey(13);
      assertEquals(9, list.selected);
      Item[] eight = new Item[8];
      System.arraycopy(ten, 0, eight, 0, 8);
      list.setItemMenu(eight, 0, 1, 0);
      assertEquals(7, list.selected);
      list.paint(Emu.screen.getGraphics());
      list.selected = 1;
      // With one entry, a selection of 1 is pulled back to 0.
      list.setFabaoList(null, new int[]{78}, 0);
      assertEquals(0, list.selected);
      MenuPanel useList = new MenuPanel();
      useList.setItemMenu(eight, 0, 23, 0);
      useList.handleKey(14);
      assertEquals("mode 23 has no scroll bar", 1, useList.selected);
      String[][] rows = new String[10][];
      for (int i = 0; i < rows.length; i++) {
         rows[i] = new String[]{"row" + i, "about row" + i};
      }
      MenuPanel mall = new MenuPanel();
      mall.setBounds(5, 43, 230, 154);
      mall.setRowMenu(rows, 26, Drawing.fontHeight + 5);
      // Rows are fontHeight + 5 high; up wraps to row 9, and three rows clamp it to 2.
      mall.handleKey(13);
      String[][] three = new String[3][];
      System.arraycopy(rows, 0, three, 0, 3);
      mall.setRowMenu(three, 26, Drawing.fontHeight + 5);
      assertEquals(2, mall.selected);
      mall.paint(Emu.screen.getGraphics());
   }

   /**
    * Returns every piece of text the view drew, so the page counter such as 1/6 can be searched
    * for.
    */
   private static String page(HelpView h) {
      TextGraphics g = new TextGraphics();
      h.draw(g);
      return g.text.toString();
   }

   @Test
   public void helpPagesWrapBothWaysAndBackReportsOne() {
      HelpView h = new HelpView(null);
      h.loadSection(1);
      assertTrue(page(h).indexOf("1/6") >= 0);
      // Section 1 has six pages: 15 from page 1 wraps to 6 and returns -1, 16 wraps back to 1, and
      // 18 returns 1.
      assertEquals(-1, h.handleKey(15));
      assertTrue(page(h).indexOf("6/6") >= 0);
      h.handleKey(16);
      assertTrue(page(h).indexOf("1/6") >= 0);
      assertEquals(1, h.handleKey(18));
   }
}
