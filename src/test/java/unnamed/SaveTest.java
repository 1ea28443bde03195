/*
 * Saves and loads games through the real menus in the emulator and checks what survives, using
 * Storage.readSlot to look at record-store slots directly. Before saving, the game is changed in
 * position, experience, items, money, quests, Counters and switches, so a load that restored only
 * part of it fails an assertion. Gold and lives are global statics saved apart from the game. They
 * are set back to their defaults at the end so they don't leak into other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Saving from the system menu, loading from the title and from the system menu, empty
 * slots, and the global settings kept apart from the save slots.
 */
public class SaveTest {
   /** Map menu row 5 (system), then system row `row` (1 save, 2 load): the slot screen. */
   static void openSlots(int row) {
      // Key 17 opens the map menu, five downs reach the system row, and fire opens it; then the
      // given number of downs picks save or load.
      Emu.key(17);
      for (int i = 0; i < 5; i++) {
         Emu.key(14);
      }
      Emu.key(19);
      for (int i = 0; i < row; i++) {
         Emu.key(14);
      }
      Emu.key(19);
   }

   @Test
   public void saveQuitAndLoadFromTheTitle() {
      GameContext ctx = MapTest.newGame(false, true);
      Game2 game = Game.game;
      // Five ticks left move the hero from 200 to 170, the position the load must restore instead
      // of the start.
      MapTest.hold(15, 5);
      // 100 experience gives level 2 with 20 left over, after 80 are used by the level up.
      game.party.getLeader().role.addExp(100);
      game.inventory.addItemByType(1, 0, 4);
      game.inventory.addMoney(1234);
      game.quests.activate(1);
      Counters.counts[7] = 5;
      game.switches[3] = 9;
      openSlots(1);
      Emu.key(19);
      // The fire on slot 1 saves. Screen slot 1 is stored in record-store slot 2, which leaves
      // store slot 1 for the globals.
      assertTrue("slot 1 of the screen is record-store slot 2", Storage.readSlot(2) != null);

      loadFirstSlotFromTitle();
      game = Game.game;
      ctx = game.scene;
      Role hero = game.party.getLeader().role;
      assertEquals(2, hero.getLevel());
      assertEquals(20, hero.getCurrentExp());
      assertEquals(4, game.inventory.getItemCount(0, 1));
      assertEquals(1234, game.inventory.money);
      assertTrue(game.quests.isActive(1));
      assertEquals(5, Counters.counts[7]);
      assertEquals(9, game.switches[3]);
      assertEquals(23, GameContext.mapId);
      assertEquals("the position, not the new game's start", 170, ctx.leader.posX);
      assertEquals(170, GameContext.x);
   }

   @Test
   public void emptySlotLoadsNothing() {
      Emu.toTitle();
      // Title item 1, then down twice to slot 3, which has no save. The game stays on the title
      // and Game.game stays null.
      Emu.key(14);
      Emu.key(19);
      Emu.key(14);
      Emu.key(14);
      Emu.key(19);
      Emu.tick(2);
      assertEquals("slot 3 is empty: still on the title", 1, Game.state);
      assertNull(Game.game);
   }

   @Test
   public void loadFromTheSystemMenuReplacesTheGame() {
      GameContext old = MapTest.newGame(false, true);
      openSlots(1);
      Emu.key(19);
      // The hero moves after saving and three cancels leave the menus. Loading must bring back x
      // 200 in a new GameContext.
      MapTest.hold(16, 3);
      Emu.key(18);
      Emu.key(18);
      Emu.key(18);
      assertNull(old.menu);
      openSlots(2);
      Emu.key(19);
      GameContext ctx = Game.game.scene;
      assertNotSame(old, ctx);
      Emu.tick(1);
      assertEquals("back where it was saved", 200, ctx.leader.posX);
      assertNull(ctx.menu);
   }

   @Test
   public void globalsAreKeptApartAndHoldForALoadedGame() {
      MapTest.newGame(false, true);
      Game2.gold = 3;
      Game2.lives = 70;
      Game2.saveGlobals();
      // Globals are in record-store slot 1 and the game is in slot 2, so the bytes of the two
      // slots must differ.
      Game.game.saveGame(2);
      assertFalse(java.util.Arrays.equals(Storage.readSlot(1), Storage.readSlot(2)));
      // as after a restart of the program
      Game2.gold = 1;
      Game2.lives = 28;
      loadFirstSlotFromTitle();
      assertEquals(3, Game2.gold);
      assertEquals(70, Game2.lives);
      // Defaults are saved again so later tests start from gold 1 and lives 28.
      Game2.gold = 1;
      Game2.lives = 28;
      Game2.saveGlobals();
   }

   @Test
   public void aRemovedMemberStaysOutOfTheSave() throws Exception {
      GameContext ctx = MapTest.newGame(false, true);
      PartyManager party = Game.game.party;
      // A second member with role id 20 is added, then removed before saving; the loaded party
      // must hold only the leader.
      Character friend = new Character(ctx, 20);
      friend.role = Role.createRole(10);
      friend.role.roleId = 20;
      party.addMember(friend);
      party.removeMember(20);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PartyManager.save(new DataOutputStream(out), party);
      PartyManager loaded = new PartyManager();
      PartyManager.load(ctx, new DataInputStream(new ByteArrayInputStream(out.toByteArray())), loaded);
      assertEquals(1, loaded.getMemberCount());
   }

   /** Title item 1 (load), then slot 1: the game starts from the save. */
   private static void loadFirstSlotFromTitle() {
      Emu.toTitle();
      Emu.key(14);
      Emu.key(19);
      Emu.key(19);
      Emu.tick(2);
      assertEquals(2, Game.state);
   }
}
