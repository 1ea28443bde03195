package unnamed;

/**
 * An entry of the item tables and of the menu lists: a template row (count = owned amount) or a
 * copy of one. itemType: 0 consumable, 1 equipment, 2 stackable, 3 special.
 */
public class Item {
   public int id;
   public int count;
   public String name;
   public int price;
   public int itemType;
   public int kind;
   public int iconId;
   public int color = 0xFFFFFF;
   public String detail;
   public int displayType;
   public int subType;
   public int maxStack;
   public int value;
   /** Skill level; 0 = not learned. */
   public int durability;
   public int linkedId;

   public String getDisplayName() {
      return name + (count > 0 ? "X" + count : "");
   }

   /** Copy of this entry (same class) with durability g, at least 1 so a learned skill reads as learned. */
   public Item withGrade(int g) {
      Item it = copyWithCount(count);
      it.durability = g < 1 ? 1 : g;
      return it;
   }

   public Item copyWithCount(int n) {
      return copyInto(new Item(), n);
   }

   /** Copies the common fields into it, with count n. */
   protected final Item copyInto(Item it, int n) {
      it.id = id;
      it.count = n;
      it.name = name;
      it.price = price;
      it.itemType = itemType;
      it.kind = kind;
      it.iconId = iconId;
      it.color = color;
      it.detail = detail;
      it.displayType = displayType;
      it.subType = subType;
      it.maxStack = maxStack;
      it.value = value;
      it.durability = durability;
      it.linkedId = linkedId;
      return it;
   }

   public boolean canConsume() {
      return count > 0;
   }

   public String describe(Role role) {
      return detail;
   }

   public static String formatDurability(int d) {
      return d + "级";
   }
}
