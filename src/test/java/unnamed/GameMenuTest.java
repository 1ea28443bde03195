/*
 * Runs each job of the in-game menu end to end through Emu. Every test resets to the title and
 * starts a new game, then opens the map menu with the left soft key. It steers with the keys a
 * player uses: 13/14 move between rows, 15/16 move sideways, 19 or 17 confirm and 18 goes back.
 * Results are checked through GameMenu.screenId, popup text read by reflection, and the inventory,
 * hero stats and Game2 flags. The game lives in statics, so each test goes through toMap first.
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
 * The in-game menu's jobs, each from the map's left soft key through GameMenu as
 * GameContext opens it, with the keys a player uses.
 */
public class GameMenuTest {
   /**
    * Looks only at fields declared by the object's own class. An inherited field raises
    * NoSuchFieldException.
    */
   static Object get(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   /** The first line of the open popup, or null when none is open. */
   static String popup(GameMenu m) throws Exception {
      // The open popup is a private TaskPanel whose private task field holds its text, and the
      // tests compare only its first line.
      TaskPanel p = (TaskPanel) get(m, "popup");
      return p == null ? null : ((PopupData) get(p, "task")).lines[0];
   }

   static GameContext toMap() {
      // Resets to a fresh title and confirms there, then waits three ticks, so the test starts in
      // state 2 with no menu open.
      Emu.toTitle();
      Emu.key(19);
      Emu.tick(3);
      assertEquals(2, Game.state);
      return Game.game.scene;
   }

   static ItemInventory inv() {
      return Game.game.inventory;
   }

   static Role hero() {
      return Game.game.party.findRoleById(10);
   }

   /** Opens the map menu with the left soft key and picks row n (both confirm keys work). */
   static GameMenu openRow(GameContext ctx, int row) {
      // Screen 0 is the root list of the map menu, and the cursor starts on row 0, so row presses
      // of 14 reach row n.
      Emu.key(17);
      GameMenu m = ctx.menu;
      assertNotNull(m);
      assertEquals(0, m.screenId);
      for (int i = 0; i < row; i++) {
         Emu.key(14);
      }
      // Even rows confirm with 19 and odd rows with 17, so walking all six rows checks both
      // confirm keys.
      Emu.key(row % 2 == 0 ? 19 : 17);
      return m;
   }

   static void keys(int key, int times) {
      for (int i = 0; i < times; i++) {
         Emu.key(key);
      }
   }

   @Test
   public void mapMenuOpensScreensAndGoesBack() {
      GameContext ctx = toMap();
      // Row n of the root list opens screens[n]. One 18 returns to the root list, and a second
      // closes the menu.
      int[] screens = {3, 4, 1, 14, 5, 15};
      for (int row = 0; row < 6; row++) {
         GameMenu m = openRow(ctx, row);
         assertEquals(screens[row], m.screenId);
         Emu.key(18);
         assertEquals("back to the map menu", 0, m.screenId);
         Emu.key(18);
         assertNull("back on the map", ctx.menu);
      }
   }

   @Test
   public void bagUsesMedicineOnAMember() throws Exception {
      GameContext ctx = toMap();
      // Adds two of the medicine of type 0, id 1. The heal expected below is 30% of max HP,
      // rounded down, so a max HP of 110 would give 33.
      inv().addItemByType(1, 0, 2);
      hero().addHp(-60);
      int hp = hero().getCurrentHp();
      GameMenu m = openRow(ctx, 2);
      // One press opens the item's popup, whose first line is 使用. The next press goes to the
      // member choice on screen 23, and two more use the item on the hero.
      Emu.key(19);
      assertEquals("使用", popup(m));
      Emu.key(19);
      assertEquals(23, m.screenId);
      Emu.key(19);
      Emu.key(19);
      assertTrue(popup(m).startsWith("使用成功"));
      assertEquals(hp + hero().getMaxHp() * 30 / 100, hero().getCurrentHp());
      assertEquals(1, inv().getItemCount(0, 1));
      // Closing the result keeps screen 23 for the same medicine. At full HP the second use is
      // refused and the count stays 1.
      Emu.key(19);
      assertEquals("the same medicine again", 23, m.screenId);
      hero().addHp(1000);
      Emu.key(19);
      Emu.key(19);
      assertEquals("血已满，使用失败", popup(m));
      assertEquals(1, inv().getItemCount(0, 1));
   }

   @Test
   public void bagDiscardsAnyItemAndRefines() throws Exception {
      GameContext ctx = toMap();
      // The adds are two medicines, one special of type 3, id 1, and equipment ids 3 and 1, which
      // getEquipmentsInSlot sorts into slots 0 and 2.
      inv().addItemByType(1, 0, 2);
      inv().addItemByType(3, 1, 1);
      inv().addItemByType(1, 1, 1);
      inv().addItemByType(1, 3, 1);
      GameMenu m = openRow(ctx, 2);
      Emu.key(19);
      Emu.key(14);
      Emu.key(19);
      assertEquals("丢弃成功！", popup(m));
      assertEquals(1, inv().getItemCount(0, 1));
      Emu.key(19);
      Emu.key(16);
      Emu.key(14);
      Emu.key(19);
      assertEquals("取消", popup(m));
      Emu.key(14);
      Emu.key(19);
      // Refining removed the slot-2 piece and added one essence of type 3, id 5, and the slot-0
      // piece remains.
      assertEquals("炼化成功！", popup(m));
      assertEquals(1, inv().getEquipmentsInSlot(0).length);
      assertNull(inv().getEquipmentsInSlot(2));
      assertEquals("the sword became a level-1 essence", 1, inv().getItemCount(3, 5));
      Emu.key(19);
      Emu.key(19);
      Emu.key(14);
      Emu.key(19);
      assertEquals("丢弃成功！", popup(m));
      assertNull(inv().getEquipmentsInSlot(0));
      Emu.key(19);
      Emu.key(16);
      Emu.key(16);
      Emu.key(19);
      Emu.key(19);
      assertEquals("丢弃成功！", popup(m));
      assertEquals(0, inv().getItemCount(3, 1));
   }

   @Test
   public void equipmentIsWornRefusedAndTakenOff() throws Exception {
      GameContext ctx = toMap();
      // Three pieces of type 1 (ids 7, 6 and 3) fill the weapon list. The first is refused
      // outright, the second for level, and the third is worn.
      inv().addItemByType(7, 1, 1);
      inv().addItemByType(6, 1, 1);
      inv().addItemByType(3, 1, 1);
      int attack = hero().getAttack();
      GameMenu m = openRow(ctx, 1);
      keys(14, 2);
      Emu.key(19);
      assertEquals("the weapon list", 20, m.screenId);
      Emu.key(19);
      assertEquals("不能装备！", popup(m));
      Emu.key(19);
      Emu.key(14);
      Emu.key(19);
      assertEquals("等级不够！", popup(m));
      Emu.key(19);
      Emu.key(14);
      Emu.key(19);
      assertEquals("back on the slots", 4, m.screenId);
      assertEquals(3, hero().equipment[2].id);
      assertTrue("the stats change", hero().getAttack() > attack);
      // On a worn slot the popup starts with 装备. Its next row takes the piece off, restoring the
      // attack and returning the piece to the slot-2 list of three.
      Emu.key(19);
      assertEquals("装备", popup(m));
      Emu.key(14);
      Emu.key(19);
      assertEquals("卸载成功", popup(m));
      Emu.key(19);
      assertNull(hero().equipment[2]);
      assertEquals(attack, hero().getAttack());
      assertEquals(3, inv().getEquipmentsInSlot(2).length);
   }

   @Test
   public void treasureIsWornAndTakenOffOnTheCarousel() throws Exception {
      GameContext ctx = toMap();
      // Item id 78 is worn from carousel screen 22 into skills[0], where it adds 20 max HP. Taking
      // it off removes both the item and the bonus.
      inv().addItemByType(78, 1, 1);
      int maxHp = hero().getMaxHp();
      GameMenu m = openRow(ctx, 1);
      keys(14, 5);
      Emu.key(19);
      assertEquals(22, m.screenId);
      Emu.key(19);
      assertEquals("装备成功", popup(m));
      Emu.key(19);
      assertEquals(4, m.screenId);
      assertEquals(78, hero().skills[0].id);
      assertEquals(maxHp + 20, hero().getMaxHp());
      Emu.key(19);
      assertEquals(22, m.screenId);
      Emu.key(19);
      assertEquals("卸载成功", popup(m));
      assertNull(hero().skills[0]);
      assertEquals(maxHp, hero().getMaxHp());
   }

   @Test
   public void skillIsLearnedWhenItsLevelIsMet() {
      GameContext ctx = toMap();
      GameMenu m = openRow(ctx, 3);
      assertEquals(14, m.screenId);
      int learned = hero().getItemDurability(1);
      Emu.key(19);
      keys(14, 2);
      Emu.key(19);
      // Skill 3 keeps level 0 because it needs level 30. Moving three left and confirming raises
      // skill 1 instead.
      assertEquals("skill 3 needs level 30", 0, hero().getItemDurability(3));
      keys(16, 3);
      Emu.key(19);
      assertTrue(hero().getItemDurability(1) > learned);
      Emu.key(18);
      Emu.key(18);
      assertEquals(0, m.screenId);
   }

   @Test
   public void freePointsAreAddedAndConfirmedOrDropped() throws Exception {
      GameContext ctx = toMap();
      // Gaining exactly the experience to the next level gives one level-up, which yields 4 free
      // points.
      hero().addExp(hero().getExpToNext());
      int points = hero().getAttributePoints();
      assertEquals(4, points);
      int body = hero().getStat(1, 0);
      int spirit = hero().getStat(2, 0);
      GameMenu m = openRow(ctx, 0);
      Emu.key(19);
      Emu.key(16);
      // attrValues holds the preview per stat row: [row][0] is the stat with its pending points
      // and [row][1] the value derived from it, such as Role.calcMaxHp for body.
      int[][] preview = (int[][]) get(m, "attrValues");
      assertEquals(body + 1, preview[0][0]);
      assertEquals("the derived value is previewed", Role.calcMaxHp(body + 1), preview[0][1]);
      Emu.key(14);
      Emu.key(16);
      Emu.key(19);
      assertEquals("加点成功!", popup(m));
      Emu.key(19);
      assertEquals(body + 1, hero().getStat(1, 0));
      assertEquals(spirit + 1, hero().getStat(2, 0));
      assertEquals(points - 2, hero().getAttributePoints());
      // A point added after confirming and then left with 18 is dropped, so the stats and free
      // points stay as confirmed.
      Emu.key(16);
      Emu.key(18);
      assertEquals("dropped", spirit + 1, hero().getStat(2, 0));
      assertEquals(points - 2, hero().getAttributePoints());
   }

   @Test
   public void tasksAreListedOnTheirTab() throws Exception {
      GameContext ctx = toMap();
      Game.game.quests.activate(1);
      GameMenu m = openRow(ctx, 4);
      assertEquals(5, m.screenId);
      MenuPanel list = (MenuPanel) get(m, "itemList");
      // Quest 1 lists only on tab 1. Tab 0 has no items, and 16 switches to tab 1.
      assertNull("none on tab 0", list.items);
      Emu.key(16);
      assertEquals("收集铁矿", list.items[0].name);
   }

   @Test
   public void systemMenuHelpMusicWeatherAndQuit() {
      GameContext ctx = toMap();
      GameMenu m = openRow(ctx, 5);
      assertEquals(15, m.screenId);
      Emu.key(19);
      assertEquals("help", 17, m.screenId);
      Emu.key(18);
      assertEquals(15, m.screenId);
      boolean music = Game2.musicOn;
      // On the system screen, 19 opens help, which is screen 17. Three rows down is the music
      // toggle, the next row toggles the weather flag together with ctx.weatherScene, and the row
      // after quits to the title, clearing Game.game.
      keys(14, 3);
      Emu.key(19);
      assertEquals(!music, Game2.musicOn);
      Game2.weatherOn = false;
      ctx.disableWeather();
      Emu.key(14);
      Emu.key(19);
      assertTrue(Game2.weatherOn);
      assertNotNull("the weather is on", ctx.weatherScene);
      Emu.key(19);
      assertFalse(Game2.weatherOn);
      assertNull(ctx.weatherScene);
      Emu.key(14);
      Emu.key(19);
      Emu.tick(3);
      assertEquals("back on the title", 1, Game.state);
      assertNull(Game.game);
   }
}
