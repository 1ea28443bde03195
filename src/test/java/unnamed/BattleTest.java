/*
 * Plays battles through the running game with Emu. Tests reach a fight either by walking on the
 * map or by putting a Battle on screen directly. They change Battle fields and Game2 statics, then
 * check the hero, the inventory and Game.state. Tests that change statics set them back at the
 * end, because the game objects outlive each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Walking meets a monster (not with the mall's avoid-monsters flag), the fight, the win's
 * experience, money and drop, level-ups up to the cap, the battle-only item.
 */
public class BattleTest {
   /** Walks left and right on map 23 until a battle starts or the ticks run out. */
   static int walkUntilBattle() {
      // Holds 15 and 16 in turn and stops at the first tick where Game.state leaves 2, so the
      // returned state is 3 once a battle has begun.
      for (int i = 0; i < 20 && Game.state == 2; i++) {
         MapTest.hold(i % 2 == 0 ? 15 : 16, 7);
      }
      return Game.state;
   }

   @Test
   public void walkingMeetsMonstersUnlessAvoided() {
      MapTest.newGame(false, true);
      // With the second newGame flag set, twenty steps must leave the game on the map. With it
      // cleared, the same walk must start a battle.
      assertEquals("avoid monsters", 2, walkUntilBattle());
      MapTest.newGame(false, false);
      assertEquals(3, walkUntilBattle());
      assertTrue(Game.game.battle != null);
      // Two presses of 18 leave the fight and return to the map.
      Emu.key(18);
      Emu.key(18);
      assertEquals("fled back to the map", 2, Game.state);
   }

   static Battle fight() {
      MapTest.newGame(false, true);
      Game2 game = Game.game;
      Battle b = new Battle(game);
      game.showBattle();
      game.setScreen(b);
      return b;
   }

   @Test
   public void winGivesExperienceMoneyAndDrop() {
      Battle b = fight();
      Game2 game = Game.game;
      Role hero = game.party.getLeader().role;
      b.exp = 30;
      b.money = 20;
      b.dropType = 3;
      b.dropId = 1;
      // The expected 60 experience and 60 money come from exp 30 and money 20 together with these
      // three statics, which are reset to 1 at the end so later tests see that value again.
      Game2.gold = 2;
      Game2.stage = 3;
      Game2.rank = 4;
      // Fires until the battle leaves state 0, at most ten times. The checks below then expect the
      // monster's hp at 0 and the rewards paid.
      for (int i = 0; i < 10 && b.state == 0; i++) {
         Emu.key(19);
      }
      assertEquals("won", 0, b.hp);
      assertEquals(60, hero.getCurrentExp());
      assertEquals(60, game.inventory.money);
      assertEquals(1, game.inventory.getItemCount(3, 1));
      Emu.key(19);
      assertEquals(2, Game.state);
      Game2.gold = Game2.stage = Game2.rank = 1;
   }

   @Test
   public void levelsRiseUpToTheCapWithFreePoints() {
      Battle b = fight();
      Role hero = Game.game.party.getLeader().role;
      b.exp = 1000;
      b.dropId = 0;
      b.hp = 1;
      // With lives at 3 the hero is expected to stop at level 3 and keep only the experience
      // needed for the next level; 28 is restored afterwards.
      Game2.lives = 3;
      Emu.key(19);
      assertEquals(3, hero.getLevel());
      assertEquals(8, hero.getAttributePoints());
      assertEquals("capped: exp stops at the amount needed", hero.getExpToNext(), hero.getCurrentExp());
      Game2.lives = 28;
   }

   @Test
   public void battleOnlyItemIsRefusedOnTheMapAndWorksInBattle() {
      Battle b = fight();
      Game2 game = Game.game;
      Role hero = game.party.getLeader().role;
      // addItemByType takes id, type and count, so this is one item of type 0, id 5, the same one
      // getItemByType(0, 5) fetches.
      game.inventory.addItemByType(5, 0, 1);
      Item incense = ItemInventory.getItemByType(0, 5);
      hero.addHp(-100);
      assertEquals("只能在战斗场景中使用！", game.inventory.useItem(hero, incense));
      assertEquals(10, hero.getCurrentHp());
      // Attack 0 keeps the monster's hit to 1 or a dodge. Key 17 opens the item list (state 1),
      // and 19 uses the first entry, so hp must reach at least 10 + 55 - 1 = 64.
      b.attack = 0;
      Emu.key(17);
      assertEquals("item list", 1, b.state);
      Emu.key(19);
      assertEquals(0, game.inventory.getItemCount(0, 5));
      assertTrue("50% of 110 restored, the monster's hit is 1 or dodged", hero.getCurrentHp() >= 64);
   }
}
