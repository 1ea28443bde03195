/*
 * Checks the map scene through the emulator after a new game. It covers the start position and
 * camera, walking into the villager and walls, sprite draw order, the villager's dialogue and task
 * choice, the shopkeeper's menu, soft keys, weather and the mount. GameTest, SaveTest and ShopTest
 * reuse newGame and hold. Their routes rely on the layout asserted here: hero at (200, 180),
 * villager to the right, wall column to the left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game from the title shows map 23 with the hero; walking scrolls the camera and
 * stops at walls and people; talking plays a film script with the speaker's face; weather; mount.
 */
public class MapTest {
   /** Title item 0 with the given weather option and mall flag (the mount, no encounters). */
   static GameContext newGame(boolean weather, boolean hardMode) {
      // weatherOn is set before the new game starts so the scene reads it. hardMode is set
      // afterwards; it is read when key 35 is pressed, as mountOnlyWithTheMallFlag shows.
      Emu.toTitle();
      Game2.weatherOn = weather;
      Emu.key(19);
      Emu.tick(2);
      Game2.hardMode = hardMode;
      return Game.game.scene;
   }

   /**
    * Holds a key for the given ticks, then releases it and runs one more tick so the release is
    * processed before the caller checks positions.
    */
   static void hold(int key, int ticks) {
      Emu.press(key);
      Emu.tick(ticks);
      Emu.release(key);
      Emu.tick(1);
   }

   @Test
   public void newGameShowsMap23AndWalkingStopsAtPeopleAndWalls() {
      GameContext ctx = newGame(false, true);
      assertEquals(2, Game.state);
      assertEquals(23, GameContext.mapId);
      Character hero = ctx.leader;
      assertEquals(10, hero.role.roleId);
      assertEquals(200, hero.posX);
      assertEquals(180, hero.posY);
      // The camera keeps the hero 108 pixels from its left edge: 200 − 108 = 92, and at x 244 it
      // is 136. At x 14 the result would be negative, so it stays at 0.
      assertEquals("camera centred on the hero", 92, GameContext.cameraX);
      // Samples the screen pixel at offset (12, 16) inside the hero, shifted by the camera, to
      // check the hero is drawn there.
      assertEquals(0x3050d0, Emu.pixel(hero.posX + 12 - GameContext.cameraX, hero.posY + 16 - GameContext.cameraY));
      hold(16, 10);
      // Walking right ends at 244, against the villager. The 45 ticks to the left end at x 14,
      // beside the wall column.
      assertEquals("stopped flush against the villager", 244, hero.posX);
      assertEquals(136, GameContext.cameraX);
      hold(15, 45);
      assertEquals("stopped at the wall column", 14, hero.posX);
      assertEquals("camera stops at the map edge", 0, GameContext.cameraX);
   }

   @Test
   public void spritesAreDrawnTopToBottom() throws Exception {
      GameContext ctx = newGame(false, true);
      TileMap map = (TileMap) GameMenuTest.get(ctx, "map");
      Object[] entries = (Object[]) GameMenuTest.get(map, "sprites");
      int count = ((Integer) GameMenuTest.get(map, "spriteCount")).intValue();
      assertEquals("the hero and three people", 4, count);
      // Positions are set in reverse list order, so drawing in list order would be wrong. After
      // one tick the list must be sorted by each sprite's bottom edge, posY plus height.
      for (int i = 0; i < count; i++) {
         // the first in the list lowest on the screen, the last highest
         ((Sprite) GameMenuTest.get(entries[i], "sprite")).posY = 200 - 50 * i;
      }
      Emu.tick(1);
      int last = -1;
      for (int i = 0; i < count; i++) {
         Sprite s = (Sprite) GameMenuTest.get(entries[i], "sprite");
         assertTrue("sorted by bottom edge", s.posY + s.getHeight() >= last);
         last = s.posY + s.getHeight();
      }
   }

   /**
    * Walking right ten ticks leaves the hero against the villager, ready to talk.
    */
   static GameContext faceVillager(boolean weather) {
      GameContext ctx = newGame(weather, true);
      hold(16, 10);
      return ctx;
   }

   @Test
   public void talkShowsFaceLinesAndChoice() {
      GameContext ctx = faceVillager(false);
      Emu.key(19);
      // The face is expected 27 pixels right of x 264 and 24 pixels above y 180, both shifted by
      // the camera.
      int faceX = 264 + 3 + 24 - GameContext.cameraX;
      int faceY = 180 - 24 - GameContext.cameraY;
      assertEquals("face 0 above the villager", 0x30a030, Emu.pixel(faceX, faceY));
      // Three message lines (mode 1) come before the choice (mode 2).
      for (int line = 0; line < 3; line++) {
         assertEquals("a message line", 1, ctx.popup.mode);
         Emu.key(19);
      }
      assertEquals("the last line offers a choice", 2, ctx.popup.mode);
      Emu.key(19);
      assertTrue("choice 0 takes on the task", Game.game.quests.isActive(1));
      assertEquals("接受任务", 1, ctx.popup.mode);
      Emu.key(19);
      assertNull(ctx.popup);
      assertTrue("the face is gone", Emu.pixel(faceX, faceY) != 0x30a030);
      hold(15, 2);
      // From 244, two ticks to the left reach 232, so walking works again once the dialogue is
      // gone.
      assertEquals("walking again", 232, ctx.leader.posX);

      // Declining leaves the task alone; items that meet it are announced over the map.
      ctx = faceVillager(false);
      // Four fires reach the choice; one down and a fire pick the second option, which declines.
      Emu.key(19);
      Emu.key(19);
      Emu.key(19);
      Emu.key(19);
      Emu.key(14);
      Emu.key(19);
      assertFalse(Game.game.quests.isActive(1));
      assertNull(ctx.popup);
      Game.game.quests.activate(1);
      // Three of item 1 of type 3 meet task 1. Adding them opens the notice popup on the map with
      // no key pressed.
      Game.game.inventory.addItemByType(1, 3, 3);
      assertTrue(Game.game.quests.isCompletable(1));
      assertEquals("the notice pops up", 1, ctx.popup.mode);
   }

   @Test
   public void shopkeeperOpensTheShop() {
      GameContext ctx = newGame(false, true);
      // Fifteen ticks left and twelve up reach the shopkeeper. Two fires pass the greeting, and
      // the third picks row 0, which opens screen 7.
      hold(15, 15);
      hold(13, 12);
      Emu.key(19);
      Emu.key(19);
      assertEquals(2, ctx.popup.mode);
      Emu.key(19);
      assertEquals("买药品 opens the medicine shop", 7, ctx.menu.screenId);
   }

   @Test
   public void softKeysOpenMenuAndMall() {
      GameContext ctx = newGame(false, true);
      // Key 17 opens the map menu at screen 0 and key 18 closes it; a second key 18 opens the mall
      // at screen 26.
      Emu.key(17);
      assertEquals(0, ctx.menu.screenId);
      Emu.key(18);
      assertNull("back to the map", ctx.menu);
      Emu.key(18);
      assertEquals(26, ctx.menu.screenId);
   }

   @Test
   public void weatherFollowsTheOption() {
      GameContext ctx = newGame(true, true);
      assertNotNull(ctx.weatherScene);
      // With weather on, the scene has sceneCode 1001 and a rain object; disableWeather removes
      // the weather scene.
      assertEquals(1001, GameContext.sceneCode);
      assertNotNull(ctx.weatherScene.rain);
      ctx.disableWeather();
      assertNull(ctx.weatherScene);
      // Leaving a game keeps the option as it was.
      ctx = newGame(false, true);
      assertNull(ctx.weatherScene);
      // Going back to the title from a game started with weather off must leave weatherOn false.
      Game.setState(1);
      Emu.tick(2);
      assertFalse(Game2.weatherOn);
   }

   @Test
   public void mountOnlyWithTheMallFlag() {
      GameContext ctx = newGame(false, false);
      // Key 35 does nothing while hardMode is false. Once hardMode is set, key 35 hides the hero
      // while riding and the next press shows it again.
      Emu.key(35);
      assertTrue("no tiger before it is bought", ctx.leader.visible);
      Game2.hardMode = true;
      Emu.key(35);
      assertFalse("riding", ctx.leader.visible);
      hold(15, 3);
      Emu.key(35);
      assertTrue(ctx.leader.visible);
      assertTrue("the rider moved with the tiger", ctx.leader.posX < 200);
      Emu.key(35);
      // Riding right for 30 ticks ends at 232, stopped by the villager short of the 244 that
      // walking reaches.
      hold(16, 30);
      Emu.key(35);
      assertEquals("the tiger stops at the villager", 232, ctx.leader.posX);
   }
}
