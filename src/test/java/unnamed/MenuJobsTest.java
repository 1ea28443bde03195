/*
 * Drives the title menu through the emulator and reads MenuScreen's private state by reflection.
 * open picks a title item, MenuScreen.state tells which job screen is up, and key 18 returns to
 * state 1. Help and about share helpView's pages, and options change Game2's static flags. Exit
 * and more games end the MIDlet, so those tests call Emu.restart to leave a running one for the
 * tests after them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The title menu's jobs (help, about, options, exit, more games), each from the menu
 * with the keys a player uses, through MenuScreen as Game runs it.
 */
public class MenuJobsTest {
   /**
    * Reads a private field declared on the object's own class.
    */
   private static Object get(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   private static MenuScreen menu() throws Exception {
      // menu is a static field of Game, which is why it is read with get(null).
      Field f = Game.class.getDeclaredField("menu");
      f.setAccessible(true);
      return (MenuScreen) f.get(null);
   }

   /** From the first item, down n times and fire. */
   private static void open(int item) {
      Emu.toTitle();
      for (int i = 0; i < item; i++) {
         Emu.key(14);
      }
      Emu.key(19);
   }

   @Test
   public void helpPagesTurnWrapAndGoBack() throws Exception {
      open(2);
      assertEquals(4, MenuScreen.state);
      HelpView help = menu().helpView;
      // There are six pages. Left on page 0 wraps to page 5, and right on page 5 wraps to page 0
      // and resets the scrolled line to 0.
      assertEquals("six chapters", 6, ((Integer) get(help, "pageCount")).intValue());
      Emu.key(15);
      assertEquals("left wraps to the last page", 5, ((Integer) get(help, "pageIndex")).intValue());
      Emu.key(14);
      assertEquals("down scrolls a line", 1, help.selectedIndex);
      Emu.key(16);
      assertEquals("right wraps to the first", 0, ((Integer) get(help, "pageIndex")).intValue());
      assertEquals(0, help.selectedIndex);
      Emu.key(18);
      assertEquals(1, MenuScreen.state);
      Emu.key(19);
      assertEquals(4, MenuScreen.state);
      // The tap position is worked out from the font's width and height so that it falls on the 返回
      // label whatever those sizes are.
      Emu.tap(210 - Drawing.font.stringWidth("返回") / 2, 310 - Drawing.fontHeight / 2);
      assertEquals("a tap on 返回 goes back", 1, MenuScreen.state);
   }

   @Test
   public void aboutShowsConstantsText() throws Exception {
      open(4);
      assertEquals(3, MenuScreen.state);
      String[][] pages = (String[][]) get(menu().helpView, "pages");
      assertEquals("游戏关于", pages[0][0]);
      // The about page is a title line followed by one line per CRLF-separated line of
      // Constants.aboutText, hence the + 1.
      assertEquals(Constants.split(Constants.aboutText, "\r\n").length + 1, pages[0].length);
      assertEquals("类型：角色扮演", pages[0][1]);
      Emu.key(18);
      assertEquals(1, MenuScreen.state);
   }

   @Test
   public void optionsToggleMusicAndWeather() throws Exception {
      Game2.musicOn = false;
      Game2.weatherOn = false;
      open(3);
      assertEquals(5, MenuScreen.state);
      // Right turns the selected option on and left turns it off. Down moves to the weather row,
      // whose label follows the flag.
      Emu.key(16);
      assertTrue(Game2.musicOn);
      Emu.key(15);
      assertEquals(false, Game2.musicOn);
      Emu.key(14);
      Emu.key(16);
      assertTrue("the weather flag the map reads", Game2.weatherOn);
      assertEquals("天气：开", ((String[]) get(menu(), "optionLabels"))[1]);
      // Up twice from the weather row wraps back to it, so left turns weather off again.
      Emu.key(13);
      Emu.key(13);
      Emu.key(15);
      assertEquals("up wraps to the weather row", false, Game2.weatherOn);
      Emu.key(18);
      assertEquals(1, MenuScreen.state);
   }

   @Test
   public void exitEndsTheMidlet() {
      // After exit, the old MIDlet is no longer the current one; restart gives the tests after
      // this one a fresh MIDlet.
      open(5);
      MIDlet midlet = com.MainMIDlet.midlet;
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
      Emu.restart();
   }

   @Test
   public void moreGamesOpensLocalUrlThenExits() throws Exception {
      final StringBuffer seen = new StringBuffer();
      // The listener collects message text, and the loop waits up to one second (20 × 50 ms) for
      // it.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable t) {
            seen.append(text);
         }
      });
      Emu.toTitle();
      // Up from the first title item wraps to the last item, which is more games.
      Emu.key(13);
      Emu.key(19);
      for (int i = 0; i < 20 && seen.length() == 0; i++) {
         Thread.sleep(50);
      }
      assertTrue(seen.toString(), seen.toString().endsWith("http://localhost/"));
      assertNotSame(com.MainMIDlet.midlet, MIDletBridge.getCurrentMIDlet());
      Emu.restart();
   }
}
