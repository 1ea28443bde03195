package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * MainMIDlet starts Game, whose loop loads the title; after the fade the sound prompt
 * takes the soft keys, then the menu shows and up/down cycle its items with wrap.
 */
public class TitleTest {
   /** The title as the loop starts it: state 1 switch, fade, then the sound prompt. */
   private static void startTitle() {
      Emu.init();
      Game2.musicOn = false;
      MenuScreen.state = 0;
      Game.setState(1);
      Emu.tick(1);
      assertEquals(1, Game.state);
      assertEquals("fading", 8, MenuScreen.state);
      Emu.tick(20);
      assertEquals("fade over: the sound prompt", 7, MenuScreen.state);
   }

   @Test
   public void startAnswerPromptAndCycleMenu() throws Exception {
      startTitle();
      Emu.key(18);
      assertEquals(1, MenuScreen.state);
      assertFalse("right soft leaves music off", Game2.musicOn);
      Emu.tick(10);
      assertTrue("the title background is drawn", Emu.pixel(10, 10) != 0);

      Field m = Game.class.getDeclaredField("menu");
      m.setAccessible(true);
      Field f = MenuScreen.class.getDeclaredField("selectedIndex");
      f.setAccessible(true);
      Object menu = m.get(null);
      assertEquals(0, f.getInt(menu));
      Emu.key(13);
      assertEquals("up wraps to the last of 7 items", 6, f.getInt(menu));
      Emu.key(14);
      assertEquals("down wraps to the first", 0, f.getInt(menu));
      Emu.key(14);
      Emu.key(14);
      assertEquals(2, f.getInt(menu));
   }

   @Test
   public void leftSoftTurnsMusicOn() {
      startTitle();
      Emu.key(17);
      assertEquals(1, MenuScreen.state);
      assertTrue(Game2.musicOn);
      Game.stopMusic();
      Game2.musicOn = false;
   }
}
