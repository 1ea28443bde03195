package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Game's key rules on the map: a quick tap (press and release before the next tick) still walks
 * one step, and presses are dropped while input is disabled.
 */
public class GameTest {
   @Test
   public void quickTapWalksOneStepAndLockedInputIsDropped() {
      Emu.toTitle();
      Emu.key(19);
      Emu.tick(2);
      assertEquals(2, Game.state);
      Character hero = Game.helpData.scene.leader;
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
}
