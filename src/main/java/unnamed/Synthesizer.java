package unnamed;

/**
 * Synthesis and forging at the smith. The inputs have already left the inventory; a success costs
 * 500 money, puts the result into the inventory and returns it (count 1). Specials combine into
 * their linkedId; forging raises a piece's quality (forge level, at most 5); refining turns a
 * piece with refineCount into the special of its linkedId.
 */
public final class Synthesizer {
   public static final int COST = 500;

   public static boolean canAfford(ItemInventory inv) {
      return inv.money >= COST;
   }

   private static Item make(Item result, ItemInventory inv) {
      if(result == null || !canAfford(inv) || !inv.addItem(result, 1)) {
         return null;
      }
      inv.money -= COST;
      return result.itemType == 1 ? result : result.copyWithCount(1);
   }

   private static boolean filled(Item[] s) {
      return s[0] != null && s[1] != null && s[2] != null;
   }

   /** Slot 0 of kind 3: the three go into slot 0's linkedId. */
   public Item combineAll(Item[] s, ItemInventory inv) {
      return filled(s) ? make(ItemInventory.getItemByType(3, s[0].linkedId), inv) : null;
   }

   /** Slot 0 of kind 4: the three go into slot 0's linkedId. */
   public Item combineMaterials(Item[] s, ItemInventory inv) {
      return combineAll(s, inv);
   }

   /** Three of the same special make one of its linkedId. */
   public Item combineThree(Item a, Item b, Item c, ItemInventory inv) {
      if(a.id != b.id || a.id != c.id || a.linkedId <= 0) {
         return null;
      }
      return make(ItemInventory.getItemByType(3, a.linkedId), inv);
   }

   /** A piece and two materials make the piece one forge level higher. */
   public Item forge(Item a, Item b, Item c, ItemInventory inv) {
      if(a == null || b == null || c == null || a.itemType != 1 || b.itemType != 3 || c.itemType != 3) {
         return null;
      }
      Equipment e = (Equipment)a;
      if(e.quality >= 5) {
         return null;
      }
      return make(e.copyWithAffixes(e.quality + 1, e.primaryAffix, e.secondaryAffix, e.tertiaryAffix), inv);
   }

   public static boolean refine(Equipment e, ItemInventory inv) {
      Item essence = ItemInventory.getItemByType(3, e.linkedId);
      if(e.refineCount <= 0 || essence == null || !inv.addItem(essence, 1)) {
         return false;
      }
      inv.removeItem(e, 1);
      return true;
   }
}
