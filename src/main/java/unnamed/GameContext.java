package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The map scene: loads map mapId from /res/map/map<id>.txt on its first tick, holds the tile map,
 * the party leader, the townspeople, the mount and the weather, follows the leader with the camera,
 * plays the townspeople's film scripts and opens the in-game menu and the mall.
 */
public final class GameContext implements GameScreen, MenuCallback {
   public static int x;
   public static int y;
   public static byte direction;
   public static int hp;
   public static int mp;
   public static int mapId;
   public static boolean visible;
   public static int cameraX;
   public static int cameraY;
   public static int sceneCode;
   public Game2 game;
   public int currentMenu;
   /** The weather; null while the weather option is off. */
   public SceneManager weatherScene;
   public Character leader;
   private TileMap map;
   private int[] blocks;
   private Character[] npcs;
   private String[][] npcData;
   private int weather;
   private MountsLayer mount;
   GameMenu menu;
   TaskPanel popup;
   private ScriptReader script;
   private Character talker;
   private String[] talkerData;
   private String speaker;
   private int encounter = 15 + Drawing.random(20);

   public GameContext(Game2 game) {
      this.game = game;
   }

   /**
    * Map file records: size|cols|rows, tiles|png, start|x|y, block|tile values that stop walkers,
    * weather|code, low0..|mid0..|top0.. one string a row ('.' empty, 'a' tile 1...),
    * npcs|n and npc0..|sprite|x|y|dir|face|script|menu screens (a,b or -)|task id.
    */
   private void loadMap() {
      ResourceLoader r = ResourceLoader.load("/res/map/map" + mapId + ".txt");
      String[] f = r.loadLines("size");
      int cols = Integer.parseInt(f[0]);
      int rows = Integer.parseInt(f[1]);
      this.map = new TileMap(cols, rows, Drawing.loadImage(r.loadLines("tiles")[0]));
      String[] names = new String[]{"low", "mid", "top"};
      for (int l = 0; l < 3; l++) {
         short[][] layer = new short[rows][cols];
         for (int row = 0; row < rows; row++) {
            String s = r.loadLines(names[l] + row)[0];
            for (int col = 0; col < cols; col++) {
               layer[row][col] = (short)(s.charAt(col) == '.' ? 0 : s.charAt(col) - 'a' + 1);
            }
         }
         this.map.setLayer(layer, (byte)(l + 1));
      }
      this.blocks = numbers(r.loadLines("block"));
      if (x < 0) {
         f = r.loadLines("start");
         x = Integer.parseInt(f[0]);
         y = Integer.parseInt(f[1]);
      }
      this.leader.load(Character.sprites.spriteOf(this.leader.getId()), x, y, direction);
      this.map.addSprite(this.leader);
      this.npcs = new Character[r.findIndex("npcs")];
      this.npcData = new String[this.npcs.length][];
      for (int i = 0; i < this.npcs.length; i++) {
         f = this.npcData[i] = r.loadLines("npc" + i);
         this.npcs[i] = new Character(this, -1 - i);
         this.npcs[i].load(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
         this.map.addSprite(this.npcs[i]);
      }
      this.weather = r.findIndex("weather");
      if (Game2.weatherOn) {
         this.enableWeather(-1);
      }
      this.follow();
   }

   private static int[] numbers(String[] f) {
      int[] n = new int[f == null ? 0 : f.length];
      for (int i = 0; i < n.length; i++) {
         n[i] = Integer.parseInt(f[i]);
      }
      return n;
   }

   public int mapWidth() {
      return this.map.pixelWidth;
   }

   public int mapHeight() {
      return this.map.pixelHeight;
   }

   /** Moves the camera, kept inside the map. */
   public void scroll(int dx, int dy) {
      cameraX = Math.max(0, Math.min(cameraX + dx, this.mapWidth() - 240));
      cameraY = Math.max(0, Math.min(cameraY + dy, this.mapHeight() - 320));
   }

   private NpcSprite mover() {
      return this.mount != null ? (NpcSprite)this.mount : this.leader;
   }

   private void follow() {
      NpcSprite s = this.mover();
      cameraX = s.posX + s.getWidth() / 2 - 120;
      cameraY = s.posY + s.getHeight() / 2 - 160;
      this.scroll(0, 0);
   }

   /**
    * The box a walker's rectangle 0 runs into: a blocking tile or another person's rectangle 0,
    * as {x, y, w, h}, or null when the way is free.
    */
   public int[] obstacleAt(NpcSprite s) {
      int left = s.collideLeft(0);
      int top = s.collideTop(0);
      int w = s.collideWidth(0);
      int h = s.collideHeight(0);
      for (int row = top / 16; row <= (top + h - 1) / 16; row++) {
         for (int col = left / 16; col <= (left + w - 1) / 16; col++) {
            for (int i = 0; i < this.blocks.length; i++) {
               if (col >= 0 && row >= 0 && (this.map.getTile(col, row, 1) == this.blocks[i] || this.map.getTile(col, row, 2) == this.blocks[i])) {
                  return new int[]{col * 16, row * 16, 16, 16};
               }
            }
         }
      }
      for (int i = 0; i < this.npcs.length; i++) {
         Character n = this.npcs[i];
         if (n != s && Sprite.overlaps(left, top, w, h, n.collideLeft(0), n.collideTop(0), n.collideWidth(0), n.collideHeight(0))) {
            return new int[]{n.collideLeft(0), n.collideTop(0), n.collideWidth(0), n.collideHeight(0)};
         }
      }
      return null;
   }

   /** Counts down to the next encounter; none while Game2.hardMode (avoid monsters) is set. */
   public void stepTaken() {
      if (!Game2.hardMode) {
         --this.encounter;
      }
   }

   public void forwardKeyPress(int key) {
      if (this.map == null) {
         return;
      }
      if (this.popup != null) {
         this.popup.onKeyEvent(key);
         return;
      }
      if (this.menu != null) {
         this.menu.handleKey(key);
         return;
      }
      switch (key) {
      case 17:
         this.openMenu(0);
         break;
      case 18:
         this.openMenu(26);
         break;
      case 19:
         this.talk();
         break;
      case 35:
         // The tiger is bought in the mall, which sets hardMode.
         if (Game2.hardMode && this.mount == null) {
            this.mount = new MountsLayer(this, this.leader);
            this.mount.enableMove();
            this.map.addSprite(this.mount);
         } else if (this.mount != null) {
            this.mount.syncToOwner();
            this.map.removeSprite(this.mount);
            this.mount = null;
         }
      }
   }

   /** Key -2 (no key held) always stops the walker; held keys walk, or repeat in the menu. */
   public void forwardKeyRelease(int key) {
      if (this.map == null) {
         return;
      }
      if (key == -2 || this.menu == null && this.popup == null) {
         this.mover().onKeyReleased(key);
         if (this.encounter < 0) {
            this.encounter = 15 + Drawing.random(20);
            this.leader.onKeyReleased(-2);
            Battle battle = new Battle(this.game);
            this.game.showBattle();
            this.game.setScreen(battle);
         }
      } else if (this.menu != null && this.popup == null) {
         this.menu.handleHoldKey(key);
      }
   }

   private void openMenu(int screen) {
      this.mover().onKeyReleased(-2);
      this.menu = new GameMenu(this);
      this.menu.showScreen(screen, 0);
   }

   public void resumeGame() {
      if (this.menu != null) {
         this.menu.dispose();
         this.menu = null;
      }
   }

   /** Starts the film script of the townsperson just in front of the leader. */
   private void talk() {
      int left = this.leader.collideLeft(0);
      int top = this.leader.collideTop(0);
      int d = this.leader.direction;
      left += d == 2 ? -8 : d == 3 ? 8 : 0;
      top += d == 1 ? -8 : d == 0 ? 8 : 0;
      for (int i = 0; i < this.npcs.length; i++) {
         Character n = this.npcs[i];
         if (Sprite.overlaps(left, top, this.leader.collideWidth(0), this.leader.collideHeight(0), n.collideLeft(0), n.collideTop(0), n.collideWidth(0), n.collideHeight(0))) {
            this.leader.onKeyReleased(-2);
            this.talker = n;
            this.talkerData = this.npcData[i];
            n.setState((byte)6);
            n.setFace(true, Integer.parseInt(this.talkerData[4]));
            this.script = new ScriptReader(Integer.parseInt(this.talkerData[5]));
            this.nextLine();
            return;
         }
      }
   }

   /**
    * Shows the next script line: "speaker:text" as a message, "speaker:a,b,..." as a choice. At
    * the end the talk stops.
    */
   private void nextLine() {
      try {
         while (this.script.hasMoreLines()) {
            this.script.readLine();
            if (this.script.line.length() > 0) {
               String[] c = this.script.choices;
               PopupData d = new PopupData();
               if (c != null && c.length > 1) {
                  this.speaker = this.script.speaker;
                  d.lines = c;
                  d.type = 2;
               } else {
                  this.speaker = null;
                  d.lines = new String[]{c == null ? this.script.speaker : this.script.speaker + "：" + c[0]};
                  d.type = 1;
               }
               this.openPopup(d);
               return;
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      this.endTalk(-1);
   }

   /**
    * Ends the talk. A choice of row i opens the townsperson's i-th menu screen (shop, smith) when
    * it has one; a task is taken on, or finished once its items are there.
    */
   private void endTalk(int choice) {
      this.script.close();
      this.script = null;
      this.talker.setState((byte)4);
      this.talker = null;
      this.speaker = null;
      String[] f = this.talkerData;
      int[] screens = f[6].equals("-") ? new int[0] : numbers(Constants.split(f[6], ","));
      int task = Integer.parseInt(f[7]);
      if (choice >= 0 && choice < screens.length) {
         this.openMenu(screens[choice]);
      } else if (task > 0 && choice <= 0 && !this.game.quests.isActive(task)) {
         this.game.quests.activate(task);
         this.showMessages(new String[]{"接受任务：" + this.game.quests.getTask(task).name});
      } else if (task > 0 && this.game.quests.isCompletable(task) && !this.game.quests.isDone(task)) {
         this.game.quests.markDone(task);
         this.showMessages(new String[]{"完成任务：" + this.game.quests.getTask(task).name});
      }
   }

   private void openPopup(PopupData d) {
      this.popup = new TaskPanel();
      this.popup.start(d);
      this.popup.listener = this;
   }

   public void confirm() {
      int choice = this.popup.mode == 2 ? this.popup.selectedIndex : -1;
      this.popup = null;
      if (this.script != null) {
         if (choice >= 0) {
            this.endTalk(choice);
         } else {
            this.nextLine();
         }
      }
   }

   public void dismiss() {
      this.popup = null;
      if (this.script != null) {
         this.endTalk(-1);
      }
   }

   public void chooseTask(int value) {
   }

   /** Shows the lines one after another over the map (fire steps on). */
   public void showMessages(String[] lines) {
      PopupData d = new PopupData();
      d.lines = lines;
      d.type = 1;
      this.openPopup(d);
   }

   public void showPopup(PopupData data) {
      if (this.menu != null) {
         this.menu.showPopup(data);
      } else {
         this.openPopup(data);
      }
   }

   /** Weather on: the map's weather code goes to a SceneManager. */
   public void enableWeather(int unused) {
      if (this.weather != 0) {
         this.weatherScene = new SceneManager();
         this.weatherScene.setScene(this.weather);
         sceneCode = this.weather;
      }
   }

   public void disableWeather() {
      this.weatherScene = null;
      sceneCode = 0;
   }

   public void update() {
      if (this.map == null) {
         this.loadMap();
      }
      if (this.menu == null) {
         for (int i = 0; i < this.npcs.length; i++) {
            this.npcs[i].update();
         }
         this.leader.update();
         if (this.mount != null) {
            this.mount.update();
         }
         this.follow();
      }
      if (this.popup != null) {
         this.popup.update();
      }
   }

   public void paint(Graphics g) {
      if (this.map == null) {
         this.loadMap();
      }
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.translate(-cameraX, -cameraY);
      this.map.paint(g);
      g.translate(cameraX, cameraY);
      g.setClip(0, 0, 240, 320);
      if (this.weatherScene != null) {
         this.weatherScene.paintScene(g);
      }
      if (this.talker != null) {
         this.talker.drawFace(g);
      }
      if (this.menu != null) {
         this.menu.paint(g);
      }
      if (this.popup != null) {
         if (this.speaker != null) {
            Game2.ui.drawText(g, this.speaker, 120, 40, 200, 0xFFFFFF);
         }
         // Messages sit at the bottom, clear of the people and the face.
         int dy = this.popup.mode == 1 ? 110 : 0;
         g.translate(0, dy);
         this.popup.paint(g);
         g.translate(0, -dy);
      }
   }

   public void dispose() {
      this.resumeGame();
      if (this.script != null) {
         this.script.close();
         this.script = null;
      }
      this.popup = null;
      this.weatherScene = null;
      this.map = null;
   }
}
