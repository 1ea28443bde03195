/*
 * Drives the item, role, shop and smith rules directly on objects, with no emulator. setUp gives
 * each test a fresh Game2 with its own Flags and ItemInventory, and a new role 10. Results are
 * checked through return codes, message strings, item counts and money. Most expected numbers are
 * measured from role 10's base values of 110 max HP and 50 attack. Equipment is kept per slot, so
 * tests find owned pieces with owned. Before synthesis or forging, tests take the pieces out of
 * the bag themselves, the way picking them would.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** Items, roles, shop and smith rules, through ItemInventory, Role, StatCalc and Synthesizer. */
public class ItemsTest {
   /**
    * These three are rebuilt before every test, so no test sees another test's items, money or
    * stats.
    */
   private Game2 game;
   private ItemInventory inv;
   private Role hero;

   @Before
   public void setUp() {
      game = new Game2();
      game.quests = new Flags(game);
      game.inventory = inv = new ItemInventory(game);
      hero = Role.createRole(10);
      // unlockCount is static on Game2, so it is reset here; otherwise it would carry over between
      // tests in the same run.
      Game2.unlockCount = 0;
   }

   /**
    * Returns the owned piece with this id in one equipment slot, or null. The null check matters
    * because an empty slot yields null rather than an empty array, as equipAndUnequip asserts.
    */
   private Equipment owned(int slot, int id) {
      Equipment[] all = inv.getEquipmentsInSlot(slot);
      for(int i = 0; all != null && i < all.length; i++) {
         if(all[i].id == id) return all[i];
      }
      return null;
   }

   @Test
   public void tablesLoad() {
      // These are role 10's base values; other tests measure changes against these two numbers.
      assertEquals(110, hero.getMaxHp());
      assertEquals(50, hero.getAttack());
      assertNotNull(inv.getIdsByType(5));
      int[] skills = {1, 2, 3, 4, 5, 17};
      for(int i = 0; i < skills.length; i++) assertNotNull(ItemInventory.findSkill(skills[i]));
      int[] suit = {10, 65, 76, 21, 32, 43, 54};
      for(int i = 0; i < suit.length; i++) assertNotNull(ItemInventory.getItemByType(1, suit[i]));
      assertEquals("还魂香", ItemInventory.getItemByType(0, 5).name);
   }

   @Test
   public void medicineRaisesHpAndIsRefusedAtFullHp() {
      // The hero starts at full HP, so using one of the three medicines is refused and the count
      // stays at 3.
      inv.addItemByType(1, 0, 3);
      assertEquals("血已满，使用失败", inv.useItem(hero, inv.getItem(0, 1)));
      assertEquals(3, inv.getItemCount(0, 1));
      hero.addHp(-50);
      assertEquals("使用成功", inv.useItem(hero, inv.getItem(0, 1)));
      // After losing 50 HP the hero is at 60 of 110; the medicine heals 33 to reach 93, and the
      // stack drops from 3 to 2.
      assertEquals(93, hero.getCurrentHp());
      assertEquals(2, inv.getItemCount(0, 1));
   }

   @Test
   public void battleOnlyItemIsRefusedOnTheMap() {
      inv.addItemByType(5, 0, 1);
      hero.addHp(-50);
      // On the map the item is refused: its count stays at 1 and HP stays at 60.
      assertEquals("只能在战斗场景中使用！", inv.useItem(hero, inv.getItem(0, 5)));
      assertEquals(1, inv.getItemCount(0, 5));
      assertEquals(60, hero.getCurrentHp());
   }

   @Test
   public void equipAndUnequip() {
      inv.addItemByType(3, 1, 1);
      // equip returns 2 on success. Sword id 3 raises attack by 22, from 50 to 72. The bag's
      // weapon slot is left empty, so it returns null.
      assertEquals(2, inv.equip(owned(2, 3), hero));
      assertEquals(72, hero.getAttack());
      assertEquals(3, hero.equipment[2].id);
      assertNull(inv.getEquipmentsInSlot(2));
      // Unequipping puts the sword back in the bag and brings attack back to 50.
      inv.unequip(2, 2, hero);
      assertEquals(50, hero.getAttack());
      assertNull(hero.equipment[2]);
      assertNotNull(owned(2, 3));
   }

   @Test
   public void piecesWithoutASuitShareTheirBuff() {
      Equipment cap = Equipment.create(1, 0, 0, 0, 0, 0), robe = Equipment.create(2, 0, 0, 0, 0, 0);
      // Both pieces share effect id 3 and have no suit. Their values add into a single buff entry,
      // 5 + 5 = 10, instead of making two entries.
      cap.effectId = robe.effectId = 3;
      cap.effectValue = robe.effectValue = 5;
      hero.applyEquipment(cap);
      hero.applyEquipment(robe);
      assertEquals("one buff, not doubled", 10, ((int[])hero.buffs.elementAt(0))[1]);
   }

   @Test
   public void fullSuitFiveTeachesSkill17ToARoleThatHoldsSkills() {
      // The role already holds a skill when the suit is worn; skill 1 at grade 1 is given first.
      hero.addItem(ItemInventory.findSkill(1).withGrade(1));
      for(int i = 0; i < 5; i++) {
         Equipment piece = Equipment.create(1, 0, 0, 0, 0, 0);
         piece.suitId = 5;
         hero.applyEquipment(piece);
      }
      // Five pieces of suit 5 teach skill 17, which then reports durability 2.
      assertEquals(2, hero.getItemDurability(17));
   }

   @Test
   public void equipRefusesWrongRoleAndLowLevel() {
      inv.addItemByType(7, 1, 1);
      inv.addItemByType(6, 1, 1);
      // Item 7 is refused with 0 and item 6 with 1; success is 2. Neither refusal changes the
      // role's gear or attack.
      assertEquals(0, inv.equip(owned(2, 7), hero));
      assertEquals(1, inv.equip(owned(2, 6), hero));
      assertNull(hero.equipment[2]);
      assertEquals(50, hero.getAttack());
   }

   @Test
   public void treasureIsWornAndTakenOff() {
      inv.addItemByType(78, 1, 1);
      // Treasure 78 sits in bag slot 5 but is worn in skill slot 0. It adds 20 max HP, from 110 to
      // 130. unequipById takes it off and max HP drops back.
      assertEquals(2, inv.equipInSlot(inv.getEquipmentsInSlot(5)[0], hero, 0));
      assertEquals(78, hero.skills[0].id);
      assertEquals(130, hero.getMaxHp());
      assertTrue(inv.unequipById(78, hero));
      assertNull(hero.skills[0]);
      assertEquals(110, hero.getMaxHp());
   }

   @Test
   public void learnSkillWhenLevelAllows() {
      // At level 1, skill 1 can be learnt but skill 2 cannot. equipItemSlot(1, 0) learns skill 1.
      assertTrue(hero.canLearnSkill(1));
      hero.equipItemSlot(1, 0);
      assertTrue(hero.getItemDurability(1) >= 1);
      assertFalse(hero.canLearnSkill(2));
   }

   @Test
   public void levelUpGivesFourPointsToSpend() {
      // 80 experience reaches level 2 and grants 4 attribute points. Spending one point on stat
      // (3, 0) adds 4 attack, from 50 to 54.
      assertTrue(hero.addExp(80));
      assertEquals(2, hero.getLevel());
      assertEquals(4, hero.getAttributePoints());
      hero.setAttributePoints(hero.getAttributePoints() - 1);
      hero.setStat(3, 0, hero.getStat(3, 0) + 1);
      assertEquals(54, hero.getAttack());
      assertEquals(3, hero.getAttributePoints());
   }

   @Test
   public void resetPillGivesBackEveryPoint() {
      // The role is at level 2 with one of its 4 points spent, raising stat (3, 0) from 10 to 11.
      // The pill gives back the point and sets the stat to 10 again.
      hero.addExp(80);
      hero.setAttributePoints(3);
      hero.setStat(3, 0, 11);
      inv.addItemByType(4, 0, 1);
      assertEquals("使用成功 属性点已重置", inv.useItem(hero, inv.getItem(0, 4)));
      assertEquals(4, hero.getAttributePoints());
      assertEquals(10, hero.getOuterPower());
      assertEquals(0, inv.getItemCount(0, 4));
   }

   @Test
   public void shopBuysAndSellsWithRefusals() {
      // A potion costs 20, so three cost 60 and leave 40 of 100. Code 2 means too little money:
      // three more would need 60. Code 1 means no room: 95 more make 98, two more would pass the
      // bag's limit, and nothing is bought.
      Item potion = inv.listItemsOfType(0)[0];
      inv.money = 100;
      assertEquals(0, StatCalc.buy(potion, 3, inv, 0, 100));
      assertEquals(40, inv.money);
      assertEquals(3, inv.getItemCount(0, 1));
      assertEquals(2, StatCalc.buy(potion, 3, inv, 0, 100));
      inv.addItemByType(1, 0, 95);
      inv.money = 1000;
      assertEquals(1, StatCalc.buy(potion, 2, inv, 0, 100));
      assertEquals(98, inv.getItemCount(0, 1));
      // Selling pays half the 20 price, so eight potions bring 80 and money goes from 1000 to
      // 1080.
      assertEquals(0, StatCalc.sell(inv.getItem(0, 1), 8, inv, 0));
      assertEquals(90, inv.getItemCount(0, 1));
      assertEquals(1080, inv.money);
   }

   @Test
   public void shopSellsEquipmentOnePieceAtATime() {
      inv.money = 200;
      Item sword = inv.getItemsWithTypes(new int[]{2})[0];
      // A sword costs 80, so two cost 160 of the 200. Each sword is its own entry in slot 2, and
      // one sells for 40.
      assertEquals(0, StatCalc.buy(sword, 2, inv, 0, 100));
      assertEquals(2, inv.getEquipmentsInSlot(2).length);
      assertEquals(40, inv.money);
      assertEquals(0, StatCalc.sell(owned(2, 3), 1, inv, 0));
      assertEquals(1, inv.getEquipmentsInSlot(2).length);
      assertEquals(80, inv.money);
   }

   @Test
   public void synthesisChargesAndAddsTheResult() {
      inv.addItemByType(1, 3, 3);
      Item ore = inv.getItem(3, 1);
      // The three ores are taken out of the bag first, as picking them would do. That is why their
      // count is 0 once the result is added.
      for(int i = 0; i < 3; i++) inv.removeItem(ore, 1);
      inv.money = 499;
      // Synthesis costs 500, so 499 is too little. With 600, combining three ore 1 gives item 2
      // and leaves 100.
      assertFalse(Synthesizer.canAfford(inv));
      inv.money = 600;
      Item result = new Synthesizer().combineThree(ore, ore, ore, inv);
      assertEquals(2, result.id);
      assertEquals(100, inv.money);
      assertEquals(0, inv.getItemCount(3, 1));
      assertEquals(1, inv.getItemCount(3, 2));
      assertTrue(inv.removeItem(result, 1));
   }

   @Test
   public void forgeRaisesQualityAndRefineGivesEssence() {
      inv.addItemByType(3, 1, 1);
      inv.addItemByType(4, 3, 2);
      Equipment sword = owned(2, 3);
      Item gem = inv.getItem(3, 4);
      // The sword and both gems leave the bag before forging. Forging costs all 500 and returns
      // the sword at quality 1, which also puts it back in slot 2.
      inv.removeItem(sword, 1);
      inv.removeItem(gem, 2);
      inv.money = 500;
      Equipment forged = (Equipment)new Synthesizer().forge(sword, gem, gem, inv);
      assertEquals(1, forged.quality);
      assertEquals(0, inv.money);
      assertEquals(1, owned(2, 3).quality);
      // Refining the forged sword removes it from the bag and gives one item 5 of type 3.
      assertTrue(Synthesizer.refine(owned(2, 3), inv));
      assertNull(inv.getEquipmentsInSlot(2));
      assertEquals(1, inv.getItemCount(3, 5));
   }

   @Test
   public void saveKeepsCountsMoneyAndWornGear() throws Exception {
      inv.addItemByType(1, 0, 4);
      inv.addItemByType(3, 1, 1);
      inv.addItemByType(78, 1, 1);
      inv.money = 1234;
      inv.equip(owned(2, 3), hero);
      hero.equipItemSlot(1, 0);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      // Inventory and role go into one stream and are read back in the same order. resetCounts
      // clears the counts in between, so the asserted values can only come from the stream.
      ItemInventory.writeTo(dos, inv);
      Role.writeRole(dos, hero);
      inv.resetCounts();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
      ItemInventory.readFrom(dis, inv);
      // readRole fills a blank Role, so the worn sword, attack 72 and learnt skill 1 must all be
      // in the saved data.
      Role r = new Role();
      Role.readRole(dis, r);
      assertEquals(4, inv.getItemCount(0, 1));
      assertEquals(1234, inv.money);
      assertEquals(3, r.equipment[2].id);
      assertEquals(72, r.getAttack());
      assertTrue(r.getItemDurability(1) >= 1);
   }
}
