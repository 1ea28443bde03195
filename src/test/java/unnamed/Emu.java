package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: boots MicroEmulator headless in this JVM with com.MainMIDlet (so the MIDP classes
 * work), stops Game's loop thread, and lets a test drive the loop tick by tick.
 */
public final class Emu {
   /** Raw MicroEmulator codes for the game codes 13..19 and 35. */
   private static final int[][] RAW = {{13, -1}, {14, -2}, {15, -3}, {16, -4}, {17, -6}, {18, -7}, {19, -5}, {35, 35}};
   private static boolean started;
   private static Common emulator;
   /** The last painted screen. */
   public static Image screen;

   /** Boots once per JVM; the title is loaded by the first tick. */
   public static synchronized void init() {
      if (started) {
         return;
      }
      started = true;
      try {
         Headless headless = new Headless();
         Field f = Headless.class.getDeclaredField("emulator");
         f.setAccessible(true);
         emulator = (Common) f.get(headless);
         emulator.initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory", "--appclassloader", "system",
               "com.MainMIDlet"})), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
               J2SEDevice.class);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      restart();
      screen = Image.createImage(240, 320);
   }

   /** Starts MainMIDlet (again, after a test ended it) and stops Game's loop thread. */
   public static void restart() {
      emulator.initMIDlet(true);
      Game.pause();
      try {
         Thread.sleep(200);
      } catch (InterruptedException e) {
      }
   }

   /** Runs n ticks of Game's loop, painting each into screen. */
   public static void tick(int n) {
      for (int i = 0; i < n; i++) {
         Game.tick();
         ((Game) com.MainMIDlet.midlet.game).paint(screen.getGraphics());
      }
   }

   private static int raw(int key) {
      for (int i = 0; i < RAW.length; i++) {
         if (RAW[i][0] == key) {
            return RAW[i][1];
         }
      }
      return key;
   }

   /** Presses a game key (13..19, 35) through the canvas. */
   public static void press(int key) {
      com.MainMIDlet.midlet.game.keyPressed(raw(key));
   }

   public static void release(int key) {
      com.MainMIDlet.midlet.game.keyReleased(raw(key));
   }

   /** Press, one tick, release, one tick. */
   public static void key(int key) {
      press(key);
      tick(1);
      release(key);
      tick(1);
   }

   public static void tap(int x, int y) {
      com.MainMIDlet.midlet.game.pointerPressed(x, y);
      tick(1);
   }

   /** A fresh title menu (state 1, no prompt, input locks cleared), whatever a test left. */
   public static void toTitle() {
      init();
      Game.restart();
      MenuScreen.state = 1;
      Game.setState(1);
      tick(25);
   }

   /** The RGB of one pixel of the last painted screen. */
   public static int pixel(int x, int y) {
      int[] p = new int[1];
      screen.getRGB(p, 0, 1, x, y, 1, 1);
      return p[0] & 0xFFFFFF;
   }
}
