package unnamed;

import com.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The full-screen canvas and the game loop. Each tick it carries out a pending switch between the
 * title (MenuScreen, state 1) and the game (Game2, states 2 map and 3 battle), hands the queued
 * keys to the current screen as codes 13..19 and 35, updates it and repaints. An SMS prompt
 * (SmsConfirm) can be pushed over the game.
 */
public final class Game extends Canvas implements Runnable {
   /** 1 title, 2 map, 3 battle. */
   public static int state;
   public static int nextState;
   /** The running game; null on the title. */
   public static Game2 game;
   /** Set when a saved game is loaded from the title. */
   public static boolean loadRequested;
   private static Game canvas;
   private static MenuScreen menu;
   static SmsConfirm confirm;
   private static int pending = 1;
   private static Vector events = new Vector();
   private static int heldKey;
   /** The loop's thread; a paused loop is null, and an old thread ends on its next turn. */
   private static Thread loop;
   private static boolean exiting;
   static boolean inputEnabled = true;
   static boolean menuVisible = true;
   private static boolean commandsEnabled = true;
   private static boolean active = true;
   private static boolean busy;
   private static Player player;
   private static String music;

   public Game() {
      setFullScreenMode(true);
      canvas = this;
   }

   /** 1<->2 switches wait for the next tick; 2<->3 take effect at once. */
   public static void setState(int s) {
      if (s == 1 || state == 1 || state == 0) {
         pending = s;
      } else {
         state = s;
      }
   }

   /** Clears the held key and the input locks, as after a restart to the title. */
   public static void restart() {
      heldKey = 0;
      inputEnabled = menuVisible = commandsEnabled = active = true;
   }

   public static void pause() {
      Game2.paused = true;
      stopMusic(false);
      if (!busy) {
         loop = null;
      }
   }

   public static void resume() {
      Game2.paused = false;
      if (Game2.musicOn && music != null && player == null) {
         playMusic(music);
      }
      if (loop == null) {
         loop = new Thread(canvas);
         loop.start();
      }
   }

   /** Ends the MIDlet once the current tick is over, outside the loop's lock. */
   public static void exitGame() {
      stopMusic();
      loop = null;
      exiting = true;
   }

   public static void playMusic(String path) {
      stopMusic();
      music = path;
      try {
         player = Manager.createPlayer(Game.class.getResourceAsStream(path), "audio/midi");
         player.setLoopCount(-1);
         player.start();
      } catch (Exception e) {
         System.out.println("no music " + path + ": " + e);
      }
   }

   public static void stopMusic() {
      stopMusic(true);
   }

   private static void stopMusic(boolean forget) {
      if (forget) {
         music = null;
      }
      if (player != null) {
         try {
            player.close();
         } catch (Exception e) {
         }
         player = null;
      }
   }

   public static void clearResources() {
      stopMusic();
      System.gc();
   }

   /** While inactive (a popup is up) a held key does not repeat. */
   public static void setActive(boolean b) {
      active = b;
   }

   /** While busy (an SMS is being sent) pausing keeps the loop running. */
   public static void setBusy(boolean b) {
      busy = b;
   }

   public static void setInputEnabled(boolean b) {
      inputEnabled = b;
   }

   /** Soft keys pass only while the menu is visible and commands are enabled. */
   public static void setMenuVisible(boolean b) {
      menuVisible = b;
   }

   public static void setCommandsEnabled(boolean b) {
      commandsEnabled = b;
   }

   public static void setRepaint(boolean b) {
      if (b) {
         canvas.repaint();
      }
   }

   public static void showConfirm(SmsConfirm s) {
      confirm = s;
   }

   /** Leaves the SMS prompt and gives the keys back to the game. */
   public static void returnToGame() {
      confirm = null;
      inputEnabled = menuVisible = true;
   }

   public void run() {
      while (loop == Thread.currentThread()) {
         long start = System.currentTimeMillis();
         tick();
         serviceRepaints();
         long wait = 80 - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(wait > 10 ? wait : 10);
         } catch (InterruptedException e) {
         }
      }
   }

   /** One pass of the loop: switch, keys, update, repaint. */
   static void tick() {
      step();
      if (exiting) {
         exiting = false;
         MainMIDlet.midlet.destroyApp(true);
      }
   }

   private static synchronized void step() {
      if (pending != 0) {
         switchTo(pending);
      }
      // One press a tick, so a quick tap still gets a held-key tick before its release.
      while (events.size() > 0) {
         int[] e = (int[]) events.elementAt(0);
         events.removeElementAt(0);
         handle(e);
         if (e[0] == 1) {
            break;
         }
      }
      if (confirm != null) {
         confirm.update();
      } else if (state == 1) {
         menu.update();
      } else {
         if (heldKey != 0 && active) {
            game.forwardKeyRelease(heldKey);
         }
         game.update();
      }
      canvas.repaint();
   }

   private static void switchTo(int s) {
      pending = 0;
      heldKey = 0;
      events.removeAllElements();
      if (s == 1) {
         if (game != null) {
            game.dispose();
            game = null;
         }
         menu = new MenuScreen();
         for (int step = 0; !menu.onEvent(step); step++) {
         }
         state = 1;
         return;
      }
      if (menu != null) {
         menu.release();
         menu = null;
      }
      Game2 created = new Game2();
      for (int step = 0; !created.initState(step); step++) {
      }
      game = created;
      GameContext ctx = new GameContext(created);
      if (loadRequested) {
         loadRequested = false;
         created.loadGame(ctx);
      }
      created.enterScene(ctx);
      state = 2;
      created.setScreen(ctx);
      if (Game2.musicOn) {
         playMusic("/res/map.mid");
      }
   }

   private static void handle(int[] e) {
      int k = e[1];
      if (e[0] == 2) {
         if (confirm != null) {
            confirm.onPointerPressed(e[1], e[2]);
         } else if (state == 1) {
            menu.onPointerPressed(e[1], e[2]);
         } else {
            game.handlePointer(e[1], e[2]);
         }
      } else if (e[0] == 1) {
         if (!inputEnabled || (k == 17 || k == 18) && !(menuVisible && commandsEnabled)) {
            return;
         }
         if (confirm != null) {
            confirm.onSoftKey(k);
         } else if (state == 1) {
            menu.onKeyPressed(k);
         } else {
            heldKey = k;
            game.forwardKeyPress(k);
         }
      } else if (confirm == null) {
         if (state == 1) {
            menu.onKeyReleased(k);
         } else if (k == heldKey) {
            heldKey = 0;
            game.forwardKeyRelease(-2);
         }
      }
   }

   /** Canvas key codes to the screens' codes; 0 for keys the game does not use. */
   private int mapKey(int keyCode) {
      switch (keyCode) {
         case -6 :
         case -21 :
            return 17;
         case -7 :
         case -22 :
            return 18;
         case KEY_POUND :
            return 35;
         case KEY_NUM2 :
            return 13;
         case KEY_NUM8 :
            return 14;
         case KEY_NUM4 :
            return 15;
         case KEY_NUM6 :
            return 16;
         case KEY_NUM5 :
            return 19;
      }
      int action;
      try {
         action = getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
         return 0;
      }
      switch (action) {
         case UP :
            return 13;
         case DOWN :
            return 14;
         case LEFT :
            return 15;
         case RIGHT :
            return 16;
         case FIRE :
            return 19;
      }
      return 0;
   }

   protected void keyPressed(int keyCode) {
      int k = mapKey(keyCode);
      if (k != 0) {
         events.addElement(new int[]{1, k});
      }
   }

   protected void keyReleased(int keyCode) {
      int k = mapKey(keyCode);
      if (k != 0) {
         events.addElement(new int[]{0, k});
      }
   }

   protected void pointerPressed(int x, int y) {
      events.addElement(new int[]{2, x, y});
   }

   protected void paint(Graphics g) {
      synchronized (Game.class) {
         if (confirm != null) {
            confirm.paint(g);
         } else if (pending == 0 && state == 1) {
            menu.paint(g);
         } else if (pending == 0 && game != null) {
            game.paint(g);
         } else {
            Drawing.clearScreen(g, 0);
         }
      }
   }
}
