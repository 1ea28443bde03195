/*
 * Game2 acts as a game screen that sends update, paint, key events and screen assignment to either
 * the scene or the battle, chosen by Game.state (2 for the scene, 3 for the battle). It also
 * persists progress: saveGame and loadGame serialize inventory, party, sprite table, map, flags,
 * counters, switches and elapsed time into one storage slot, while saveGlobals and loadGlobals
 * keep the static progress bytes in slot 1. initState(0) builds quests, inventory, party and the
 * shared ui before enterScene runs. enterScene then either starts a fresh party or rebuilds the
 * members of a loaded game, depending on started, and dispose tears everything down and clears
 * started.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Game2 implements GameScreen {
   public GameContext scene;
   public static boolean musicOn = false;
   public static boolean started = false;
   public static boolean paused = false;
   public static boolean hardMode;
   /**
    * loadGame replaces this array with whatever length was saved, so code must not assume 15
    * entries after a load.
    */
   public int[] switches = new int[15];
   public  static boolean weatherOn = false;
   public  static byte difficulty = 0;
   public  static byte level = 0;
   public  static byte lives = 28;
   public  static int gold = 1;
   public  static int rank = 1;
   public  static int stage = 1;
   public  static int chapter = 1;
   public  static int unlockCount = 0;
   public  static byte weapon = 0;
   public  static byte armor = 0;
   public  static byte helmet = 0;
   public  static byte shield = 0;
   public  static byte ring = 0;
   public  static byte boots = 0;
   public  static byte amulet = 0;
   public  static byte charm = 0;
   public  static byte relic = 0;
   public  static byte potions = 0;
   public  static byte scrolls = 0;
   public  static byte keys = 0;
   /**
    * Selects the slot loadGame reads, while saveGame takes its slot as an argument.
    */
   public static int resourceIndex;
   public Battle battle;
   public Flags quests;
   public ItemInventory inventory;
   public PartyManager party;
   public static Panel ui;

   public final void enterScene(GameContext context) {
      // With started false a new game begins: position and hp/mp are reset, a 44-entry counter
      // array is made and one fresh member is added. Otherwise the party rebuilds its members from
      // sortedIds, as after loadGame.
      if(!started) {
         GameContext.x = -20;
         GameContext.y = 0;
         GameContext.hp = 100;
         GameContext.mp = 100;
         started = true;
         Character.sprites  = Tables.loadTable(1);
         GameContext.mapId = 23;
         Counters.counts = new int[44];
         loadGlobals();
         // loadGlobals runs first, so these two stored values are overwritten with 0 while every
         // other global keeps its stored value.
         difficulty = 0;
         level = 0;
         this.party.addNewMember(context);
      } else {
         this.party.restoreMembers(context);
      }
   }

   public final void loadGame(GameContext context) {
      try {
         byte[] data = Storage.readSlot(resourceIndex);
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(input);
         // The old party is cleared before a new one is built, and inventory counts are reset
         // next, so nothing from the previous game mixes with the loaded data.
         if(this.party != null) {
            this.party.clear();
            this.party = null;
         }

         log(new StringBuffer().append("resIndex").append(resourceIndex).toString());
         this.party = new PartyManager();
         // Fields are read in exactly the order saveGame writes them: inventory, party, sprite
         // table id, map, hardMode, visible, quests, counters, switches, elapsed. A change must be
         // made on both sides.
         this.inventory.resetCounts();
         ItemInventory.readFrom(dis, this.inventory);
         PartyManager.load(context, dis, this.party);
         // saveGame writes the table's id, so the table is reloaded from that id instead of being
         // stored itself.
         Character.sprites = Tables.loadTable(dis.readInt());
         GameContext.mapId = dis.readShort();
         hardMode = dis.readBoolean();
         GameContext.visible = dis.readBoolean();
         if(this.quests != null) {
            this.quests.release();
            this.quests = null;
         }

         this.quests = new Flags(this);
         Flags.readFrom(dis, this.quests);
         Counters.readFrom(dis);
         this.switches = DataCodec.readIntArrayFrom(dis);
         Character.elapsed = dis.readInt();
         // The loaded game counts as started, so enterScene keeps it instead of starting afresh.
         started = true;
      } catch (IOException e) {
         // A read failure leaves the fields read so far in place and started unchanged.
         e.printStackTrace();
      }

   }

   public static final void log(String message) {
      System.out.println(message);
   }

   /**
    * Character.sprites and a party with a leader must exist here, because both are dereferenced
    * without checks; dispose sets sprites to null.
    */
   public final void saveGame(int slot) {
      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(output);
         ItemInventory.writeTo(dos, this.inventory);
         PartyManager.save(dos, this.party);
         dos.writeInt(Character.sprites.id);
         dos.writeShort(GameContext.mapId);
         dos.writeBoolean(hardMode);
         dos.writeBoolean(GameContext.visible);
         Flags.writeTo(dos, this.quests);
         Counters.writeTo(dos);
         DataCodec.writeIntArrayTo(dos, this.switches);
         dos.writeInt(Character.elapsed);
         // The whole buffer is written in one call, so an IOException during serialization leaves
         // the slot untouched.
         Storage.writeSlot(output.toByteArray(), slot);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * The 21 values go out in a fixed order that loadGlobals reads back. Each int is narrowed to a
    * byte: gold 200 is written as -56 and reads back as -56.
    */
   public static final void saveGlobals() {
      try {
          ByteArrayOutputStream output;
          DataOutputStream dos;
          (dos = new DataOutputStream(output = new ByteArrayOutputStream())).writeByte((byte)gold);
         dos.writeByte((byte)stage);
         dos.writeByte((byte)rank);
         dos.writeByte((byte)chapter);
         dos.writeBoolean(hardMode);
         dos.writeByte(lives);
         dos.writeByte((byte)unlockCount);
         dos.writeByte(difficulty);
         dos.writeByte(level);
         dos.writeByte(weapon);
         dos.writeByte(armor);
         dos.writeByte(helmet);
         dos.writeByte(shield);
         dos.writeByte(ring);
         dos.writeByte(boots);
         dos.writeByte(amulet);
         dos.writeByte(charm);
         dos.writeByte(relic);
         dos.writeByte(potions);
         dos.writeByte(scrolls);
         dos.writeByte(keys);
         Storage.writeSlot(output.toByteArray(), 1);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public static final void loadGlobals() {
      try {
          byte[] data;
          // Without saved globals the statics keep their current values.
          if((data = Storage.readSlot(1)) == null) {
            return;
         }

         DataInputStream dis;
         // readByte sign-extends, so the int fields get values from -128 to 127.
         gold = (dis = new DataInputStream(new ByteArrayInputStream(data))).readByte();
         stage = dis.readByte();
         rank = dis.readByte();
         chapter = dis.readByte();
         hardMode = dis.readBoolean();
         lives = dis.readByte();
         unlockCount = dis.readByte();
         difficulty = dis.readByte();
         level = dis.readByte();
         weapon = dis.readByte();
         armor = dis.readByte();
         helmet = dis.readByte();
         shield = dis.readByte();
         ring = dis.readByte();
         boots = dis.readByte();
         amulet = dis.readByte();
         charm = dis.readByte();
         relic = dis.readByte();
         potions = dis.readByte();
         scrolls = dis.readByte();
         keys = dis.readByte();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Step 0 does all setup and returns false, step 1 returns true, and any other step returns
    * false.
    */
   public final boolean initState(int step) {
      switch(step) {
      case 0:
          this.quests = new Flags(this);
          this.inventory = new ItemInventory(this);
         // ui is static, so it is created once and reused by later instances.
         if(ui == null) {
            ui = new Panel();
         }

         // The globals (mall purchases and caps) hold for a loaded game too.
         loadGlobals();

         this.party = new PartyManager();
         return false;
      case 1:
         return true;
      default:
         return false;
      }
   }

   /**
    * Only states 2 and 3 receive presses, and the result is false in every case.
    */
   public final boolean forwardKeyPress(int key) {
      switch(Game.state) {
      case 2:
         this.scene.forwardKeyPress(key);
         break;
      case 3:
         this.battle.forwardKeyPress(key);
      }

      return false;
   }
   
   public final boolean forwardKeyRelease(int key) {
	      // Releases go only to the scene, and the battle never receives them.
	      switch(Game.state) {
	      case 2:
	         this.scene.forwardKeyRelease(key);
	      default:
	         break;
	      }

	      return false;
	   }

   /**
    * Game.nextState is assigned before Game.setState is called; showMainMenu, showBattle and
    * showMap differ only in these two numbers.
    */
   public final void showMainMenu() {
      Game.nextState = 3;
      Game.setState(2);
   }

   public final void showBattle() {
      Game.nextState = 4;
      Game.setState(3);
   }

   public final void showMap() {
      Game.nextState = 5;
      Game.setState(2);
   }

   /**
    * The cast follows the current state, so in state 2 the screen must be a GameContext and in
    * state 3 a Battle, otherwise a ClassCastException is thrown.
    */
   public final void setScreen(GameScreen screen) {
      switch(Game.state) {
      case 2:
         this.scene = (GameContext)screen;
         break;
      case 3:
         this.battle = (Battle)screen;
      }

   }

   public final GameScreen getScreen(int state) {
      switch(state) {
      case 2:
         if(this.scene == null) {
            return null;
         }

         return this.scene;
      case 3:
         return this.battle;
      default:
         return null;
      }
   }

   /**
    * Screens that are still null are skipped, here and in paint.
    */
   public final void update() {
      switch(Game.state) {
      case 2:
         if(this.scene != null) {
            this.scene.update();
         }
         break;
      case 3:
         if(this.battle != null) {
            this.battle.update();
         }
      }

   }

   public final void paint(Graphics graphics) {
      switch(Game.state) {
      case 2:
         if(this.scene != null) {
            this.scene.paint(graphics);
         }
         break;
      case 3:
         if(this.battle != null) {
            this.battle.paint(graphics);
         }
      }

   }

   /**
    * inventory and party must still exist here, since both are used without a null check.
    */
   public final void dispose() {
      // Clearing started makes the next enterScene begin a new game, and mapId goes back to the
      // same 23 that a fresh start uses.
      started = false;
      if(this.scene != null) {
         this.scene.dispose();
      }

      this.scene = null;
      if(this.battle != null) {
         this.battle.dispose();
      }

      this.battle = null;
      GameContext.mapId = 23;
      Character.sprites  = null;
      this.inventory.release();
      this.inventory = null;
      this.party.clear();
      this.party = null;
   }

   public final boolean handlePointer(int x, int y) {
      return false;
   }
}
