package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The save/load slot screen: three slots, kept in record-store slots 2..4 (slot 1 holds the global
 * settings). 13/14 pick a slot, fire saves into it or loads it, 18 goes back.
 */
public final class SubScreen {
   private static final int SLOTS = 3;
   private Game2 world;
   private int mode;
   private int selected;
   private String[] rows = new String[SLOTS];
   private String message;

   public SubScreen() {
   }

   public SubScreen(Game2 world, GameMenu menu) {
      this.world = world;
   }

   /** 0 save, 1 load. */
   public void open(int mode) {
      this.mode = mode;
      for (int i = 0; i < SLOTS; i++) {
         this.rows[i] = "进度" + (i + 1) + (Storage.readSlot(i + 2) == null ? " 空" : " 已存档");
      }
   }

   /** Returns 1 when the screen closes. */
   public int processKey(int key) {
      int slot = this.selected + 2;
      switch (key) {
      case 13:
      case 14:
         this.selected = Drawing.wrapIndex(this.selected, SLOTS, key - 13);
         this.message = null;
         return 0;
      case 19:
         if (this.mode == 0) {
            this.world.saveGame(slot);
            this.open(0);
            this.message = "保存成功";
            return 0;
         }
         if (Storage.readSlot(slot) == null) {
            this.message = "该进度为空";
            return 0;
         }
         Game2.resourceIndex = slot;
         if (this.world == null) {
            // From the title: the game switch loads the slot.
            Game.loadRequested = true;
            Game.setState(2);
         } else {
            // In the game: the loaded game replaces the running scene.
            GameContext ctx = new GameContext(this.world);
            this.world.loadGame(ctx);
            this.world.enterScene(ctx);
            this.world.setScreen(ctx);
         }
         return 1;
      case 18:
         return 1;
      default:
         return 0;
      }
   }

   public void paint(Graphics g) {
      Game2.ui.drawMenu(g, this.mode == 0 ? "保存进度" : "读取进度", this.rows, 120, 150, 0xFFFFFF, this.selected);
      if (this.message != null) {
         Game2.ui.drawText(g, this.message, 120, 250, 150, 0xFFFFFF);
      }
   }

   public void dispose() {
      this.world = null;
      this.rows = null;
   }
}
