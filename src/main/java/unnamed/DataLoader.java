/*
 * Reads the skill and item tables from the /res/data text files and turns each row into its typed
 * object. rows fetches the row count under the key "count", then the rows keyed "0", "1" and so
 * on. Each loader parses fixed column positions with n. The item loaders share fill for the first
 * five columns and the detail text.
 */
package unnamed;

/**
 * Builds the item tables from /res/data/*.txt (ResourceLoader format, rows 0..count-1). Every
 * entry starts with count 0. Column order is given at the top of each file.
 */
public final class DataLoader {

   /** The rows 0..count-1 of /res/data/<file>, each as its fields. */
   static String[][] rows(String file) {
      ResourceLoader r = ResourceLoader.load("/res/data/" + file);
      // The value under "count" sets how many rows are read, so a table of 3 rows needs count 3
      // and rows "0" to "2".
      String[][] out = new String[r.findIndex("count")][];
      for(int i = 0; i < out.length; i++) {
         out[i] = r.loadLines(Integer.toString(i));
      }
      return out;
   }

   private static int n(String s) {
      // Trims spaces before parsing; a non-numeric field throws NumberFormatException and stops
      // the whole table load.
      return Integer.parseInt(s.trim());
   }

   /** id|name|price|iconId|displayType, shared by every table but skills. */
   private static Item fill(Item it, String[] f) {
      it.id = n(f[0]);
      it.name = f[1];
      it.price = n(f[2]);
      it.iconId = n(f[3]);
      it.displayType = n(f[4]);
      // The detail is taken from the last field whatever the row's length, so tables with extra
      // columns must keep it at the end.
      it.detail = f[f.length - 1];
      return it;
   }

   public static Skill[] loadSkills() {
      String[][] r = rows("skill.txt");
      Skill[] out = new Skill[r.length];
      for(int i = 0; i < r.length; i++) {
         out[i] = new Skill();
         // Skills do not use fill; their own layout is id, name, iconId, linkedId, detail.
         out[i].id = n(r[i][0]);
         out[i].name = r[i][1];
         out[i].iconId = n(r[i][2]);
         out[i].linkedId = n(r[i][3]);
         out[i].detail = r[i][4];
      }
      return out;
   }

   public static StackableItem[] loadStackables() {
      String[][] r = rows("stackable.txt");
      StackableItem[] out = new StackableItem[r.length];
      for(int i = 0; i < r.length; i++) {
         out[i] = (StackableItem)fill(new StackableItem(), r[i]);
      }
      return out;
   }

   public static Consumable[] loadConsumableItems() {
      String[][] r = rows("consumable.txt");
      Consumable[] out = new Consumable[r.length];
      for(int i = 0; i < r.length; i++) {
         Consumable c = out[i] = (Consumable)fill(new Consumable(), r[i]);
         c.kind = n(r[i][5]);
         c.effectPercent = n(r[i][6]);
         c.helpKind = n(r[i][7]);
         // Column 8 is stored both as useScene and as subType.
         c.useScene = c.subType = n(r[i][8]);
      }
      return out;
   }

   public static SpecialItem[] loadSpecials() {
      String[][] r = rows("special.txt");
      SpecialItem[] out = new SpecialItem[r.length];
      for(int i = 0; i < r.length; i++) {
         out[i] = (SpecialItem)fill(new SpecialItem(), r[i]);
         out[i].kind = n(r[i][5]);
         out[i].linkedId = n(r[i][6]);
      }
      return out;
   }

   public static Equipment[] loadEquipments() {
      String[][] r = rows("equipment.txt");
      Equipment[] out = new Equipment[r.length];
      for(int i = 0; i < r.length; i++) {
         String[] f = r[i];
         Equipment e = out[i] = (Equipment)fill(new Equipment(), f);
         e.slotType = n(f[5]);
         e.requiredLevel = n(f[6]);
         e.requiredRole = n(f[7]);
         e.subType = n(f[8]);
         e.kind = n(f[9]);
         e.level = n(f[10]);
         e.constitution = n(f[11]);
         e.spirit = n(f[12]);
         e.outerPower = n(f[13]);
         e.aptitude = n(f[14]);
         e.defense = n(f[15]);
         e.attack = n(f[16]);
         e.maxHp = n(f[17]);
         e.maxMp = n(f[18]);
         e.agility = n(f[19]);
         e.penetration = n(f[20]);
         e.weight = n(f[21]);
         e.value = n(f[22]);
         // The value is cast to a byte, so table values must stay within -128..127.
         e.suitId = (byte)n(f[23]);
         e.effectId = n(f[24]);
         e.effectValue = n(f[25]);
         e.skillKind = n(f[26]);
         e.rarity = n(f[27]);
         e.refineCount = n(f[28]);
         e.linkedId = n(f[29]);
         // info receives the detail text that fill has already set.
         e.info = e.detail;
      }
      return out;
   }
}
