/*
 * Runs one turn-based fight against a monster picked at random from the monster table, with the
 * party leader as the only fighter. Key presses drive a three-state machine. In state 0 an attack
 * or a used item is followed by the monster's reply. State 1 browses the battle items, and state 2
 * waits for any key to go back to the map. Messages go into a three-line log, which paint shows
 * together with the monster's HP, the party's stats and, in state 1, the item menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A fight against one monster of /res/data/monster.txt. Fire attacks, left soft opens the battle
 * items (getConsumables), right soft flees. A win gives experience (times Game2.gold), money
 * (times Game2.stage) and maybe the drop (chance times Game2.rank); then any key returns to the map.
 */
public final class Battle implements GameScreen {
   private Game2 game;
   String name;
   int hp;
   int maxHp;
   int attack;
   int defense;
   int exp;
   int money;
   int dropType;
   /**
    * A dropId of 0 or less means the monster drops nothing; win checks this before rolling for a
    * drop.
    */
   int dropId;
   /** 0 fighting, 1 choosing an item, 2 over. */
   int state;
   private Consumable[] items;
   private int selected;
   private String[] log = new String[3];

   public Battle(Game2 game) {
      this.game = game;
      // key|name|hp|attack|defense|exp|money|drop itemType|drop id
      ResourceLoader r = ResourceLoader.load("/res/data/monster.txt");
      // Picks a row key from 0 to count-1 at random; for example, count 5 gives one of the rows
      // "0" to "4".
      String[] f = r.loadLines(Integer.toString(Drawing.random(r.findIndex("count"))));
      this.name = f[0];
      this.hp = this.maxHp = Integer.parseInt(f[1]);
      this.attack = Integer.parseInt(f[2]);
      this.defense = Integer.parseInt(f[3]);
      this.exp = Integer.parseInt(f[4]);
      this.money = Integer.parseInt(f[5]);
      this.dropType = Integer.parseInt(f[6]);
      this.dropId = Integer.parseInt(f[7]);
      this.say(this.name + "出现了！");
   }

   private Role hero() {
      return this.game.party.getLeader().role;
   }

   /**
    * Shifts the log up by one, so the oldest of the three messages is dropped and s becomes the
    * newest.
    */
   private void say(String s) {
      this.log[0] = this.log[1];
      this.log[1] = this.log[2];
      this.log[2] = s;
   }

   /** Damage after a dodge roll (dodge in percent) and a crit roll (double damage). */
   private static int damage(int attack, int defense, int dodge, int crit) {
      if (Drawing.random(100) < dodge) {
         return 0;
      }
      // A hit always does at least 1 damage: attack 12 against defense 5 gives 7, or 14 on a crit,
      // and attack 3 against defense 8 still gives 1.
      int d = Math.max(1, attack - defense);
      return Drawing.random(100) < crit ? d * 2 : d;
   }

   public void forwardKeyPress(int key) {
      switch (this.state) {
      case 0:
         if (key == 19) {
            // Hero attacks pass a dodge of 0, so the monster never dodges. Its HP is clamped at 0
            // below so that the win check can test for exactly 0.
            int d = damage(this.hero().getAttack(), this.defense, 0, this.hero().getCrit());
            this.hp = Math.max(0, this.hp - d);
            this.say("你造成" + d + "点伤害");
            if (this.hp == 0) {
               this.win();
            } else {
               this.monsterTurn();
            }
         } else if (key == 17) {
            this.items = this.game.inventory.getConsumables();
            // With nothing to use, the turn is not spent: the state stays 0 and the monster does
            // not act.
            if (this.items == null || this.items.length == 0) {
               this.say("没有可用的物品");
            } else {
               this.selected = 0;
               this.state = 1;
            }
         } else if (key == 18) {
            // Fleeing ends the battle at once, with no monster reply and no reward.
            this.say("逃跑了");
            this.state = 2;
         }
         break;
      case 1:
         if (key == 13 || key == 14) {
            // key - 13 turns up (13) into 0, a step back, and down (14) into 1, a step on; both
            // wrap at the ends of the list.
            this.selected = Drawing.wrapIndex(this.selected, this.items.length, key - 13);
         } else if (key == 19) {
            this.use(this.items[this.selected]);
            // Using an item costs the turn, so the monster answers right after input returns to
            // state 0.
            this.state = 0;
            this.monsterTurn();
         } else if (key == 18) {
            // Backing out of the item list costs nothing and gives the monster no turn.
            this.state = 0;
         }
         break;
      default:
         // Only the leader's HP is checked and restored here.
         if (this.hero().getCurrentHp() == 0) {
            // A beaten party comes back with 1 HP.
            this.hero().addHp(1);
         }
         this.game.showMap();
      }
   }

   /** HP and MP items restore their percent of the maximum; the item is used up. */
   private void use(Consumable c) {
      Role r = this.hero();
      // The restored amount is the maximum times effectPercent, divided by 100 afterwards; for
      // example, max HP 200 with effectPercent 30 restores 60. Kinds other than 0 and 1 change
      // nothing, but the item is still removed.
      if (c.kind == 0) {
         r.addHp(r.getMaxHp() * c.effectPercent / 100);
      } else if (c.kind == 1) {
         r.addMp(r.getMaxMp() * c.effectPercent / 100);
      }
      this.game.inventory.removeItem(c, 1);
      this.say("使用了" + c.name);
   }

   private void monsterTurn() {
      if (this.state == 2) {
         return;
      }
      Role r = this.hero();
      // The monster's crit chance is 0, so its hits are never doubled. The leader's dodge percent
      // can turn a hit into 0, which is reported as a dodge.
      int d = damage(this.attack, r.getDefense(), r.getDodge(), 0);
      r.addHp(-d);
      this.say(d == 0 ? "你闪开了攻击" : this.name + "造成" + d + "点伤害");
      // Defeat is declared only when the leader's current HP reads exactly 0; the other party
      // members are not checked.
      if (r.getCurrentHp() == 0) {
         this.say("战斗失败");
         this.state = 2;
      }
   }

   private void win() {
      // Every member in party.ids gets the full e; for example, exp 10 with Game2.gold 2 gives
      // each member 20.
      int e = this.exp * Game2.gold;
      int m = this.money * Game2.stage;
      PartyManager party = this.game.party;
      for (int i = 0; i < party.ids.length; i++) {
         party.findRoleById(party.ids[i]).addExp(e);
      }
      this.game.inventory.addMoney(m);
      this.say("胜利！经验+" + e + " 金钱+" + m);
      // The drop chance is 30 times Game2.rank percent: rank 2 gives 60%, rank 4 or more always
      // drops, and rank 0 never does.
      if (this.dropId > 0 && Drawing.random(100) < 30 * Game2.rank) {
         Item drop = ItemInventory.getItemByType(this.dropType, this.dropId);
         this.game.inventory.addItem(drop, 1);
         this.say("得到" + drop.name);
      }
      this.state = 2;
   }

   public void update() {
   }

   public void paint(Graphics g) {
      Drawing.clearScreen(g, 0x202040);
      g.setColor(0xFFFFFF);
      g.drawString(this.name + " HP " + this.hp + "/" + this.maxHp, 120, 60, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0xC04040);
      g.fillRect(90, 90, 60, 60);
      PartyManager party = this.game.party;
      for (int i = 0; i < party.ids.length; i++) {
         Role r = party.findRoleById(party.ids[i]);
         g.setColor(0xFFFFFF);
         g.drawString(r.name + " HP " + r.getCurrentHp() + "/" + r.getMaxHp() + " MP " + r.getCurrentMp() + "/" + r.getMaxMp(), 5, 170 + i * Drawing.fontHeight, 0);
      }
      for (int i = 0; i < this.log.length; i++) {
         if (this.log[i] != null) {
            g.drawString(this.log[i], 5, 230 + i * Drawing.fontHeight, 0);
         }
      }
      // items is always set before state becomes 1, so the menu has entries to show.
      if (this.state == 1) {
         String[] names = new String[this.items.length];
         for (int i = 0; i < names.length; i++) {
            names[i] = this.items[i].getDisplayName();
         }
         Game2.ui.drawMenu(g, "物品", names, 120, 160, 0xFFFFFF, this.selected);
      }
      g.setColor(0xFFFFFF);
      g.drawString(this.state == 2 ? "按任意键返回" : "5攻击 左软键物品 右软键逃跑", 120, 318, Graphics.BOTTOM | Graphics.HCENTER);
   }

   public void dispose() {
      // Releases the item list taken from the inventory.
      this.items = null;
   }
}
