package unnamed;

/**
 * A piece of equipment (itemType 1). slotType 0..4 goes into Role.equipment, 5 is a treasure held
 * in Role.skills. Stats are added to the wearer by Role.applyEquipment. quality and the three
 * affixes are per piece; the rest comes from the table row.
 */
public final class Equipment extends Item {
   public int slotType;
   public boolean inUse;
   public int requiredLevel, requiredRole;
   public int constitution, spirit, outerPower, aptitude, defense, attack, maxHp, maxMp, agility, penetration;
   public int weight;
   /** -1 = no suit. */
   public byte suitId = -1;
   public int effectId, effectValue, skillKind;
   public int quality, primaryAffix, secondaryAffix, tertiaryAffix;
   public int level, rarity, refineCount;
   public String info;
   /** Name colours by forge level (quality) 0..5: white, green, blue, purple, orange, red. */
   private static final int[] COLORS = {0xFFFFFF, 0x00FF00, 0x3080FF, 0xC040FF, 0xFF8000, 0xFF0000};

   public Equipment() {
      itemType = 1;
   }

   /** Name with the +N of the piece's third affix. */
   public String getDisplayName() {
      return name + (tertiaryAffix > 0 ? "+" + tertiaryAffix : "");
   }

   public Item copyWithCount(int n) {
      Equipment e = copyWithAffixes(quality, primaryAffix, secondaryAffix, tertiaryAffix);
      e.count = n;
      return e;
   }

   public Equipment copyWithAffixes(int q, int p, int s, int t) {
      Equipment e = (Equipment)copyInto(new Equipment(), count);
      e.slotType = slotType;
      e.inUse = inUse;
      e.requiredLevel = requiredLevel;
      e.requiredRole = requiredRole;
      e.constitution = constitution;
      e.spirit = spirit;
      e.outerPower = outerPower;
      e.aptitude = aptitude;
      e.defense = defense;
      e.attack = attack;
      e.maxHp = maxHp;
      e.maxMp = maxMp;
      e.agility = agility;
      e.penetration = penetration;
      e.weight = weight;
      e.suitId = suitId;
      e.effectId = effectId;
      e.effectValue = effectValue;
      e.skillKind = skillKind;
      e.level = level;
      e.rarity = rarity;
      e.refineCount = refineCount;
      e.info = info;
      e.quality = q;
      e.color = q >= 0 && q < COLORS.length ? COLORS[q] : color;
      e.primaryAffix = p;
      e.secondaryAffix = s;
      e.tertiaryAffix = t;
      return e;
   }

   /** A piece of table entry id with the given quality and affixes; the slot comes from the table. */
   public static Equipment create(int id, int quality, int primary, int secondary, int tertiary, int equipType) {
      return ((Equipment)ItemInventory.getItemByType(1, id)).copyWithAffixes(quality, primary, secondary, tertiary);
   }

   /** Listed in shops and lists (displayType 0..3). */
   public boolean isAvailable() {
      return displayType >= 0 && displayType <= 3;
   }
}
