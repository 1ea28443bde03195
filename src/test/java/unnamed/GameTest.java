package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game's key rules on the map: a quick tap (press and release before the next tick) still walks
 * one step, and presses are dropped while input is disabled. The mount stops at walls.
 */
public class GameTest {
   @Test
   public void quickTapWalksOneStepAndLockedInputIsDropped() {
      Emu.toTitle();
      Emu.key(19);
      Emu.tick(2);
      assertEquals(2, Game.state);
      Character hero = Game.game.scene.leader;
      int x = hero.posX;
      Emu.press(15);
      Emu.release(15);
      Emu.tick(2);
      assertEquals(x - hero.step, hero.posX);
      Game.setInputEnabled(false);
      Emu.press(15);
      Emu.release(15);
      Emu.tick(2);
      Game.setInputEnabled(true);
      assertEquals(x - hero.step, hero.posX);
   }

   @Test
   public void mountStopsAtTheWall() {
      GameContext ctx = MapTest.newGame(false, true);
      Emu.key(35);
      MapTest.hold(15, 40);
      Emu.key(35);
      int x = ctx.leader.posX;
      assertTrue("the rider is left outside wall column 0, at " + x, ctx.leader.collideLeft(0) >= 16);
      MapTest.hold(16, 2);
      assertTrue("and walks on from there", ctx.leader.posX > x);
   }
}
