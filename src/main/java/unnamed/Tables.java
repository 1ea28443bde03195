package unnamed;

/**
 * A sprite table from /res/data/table.txt: the record keyed by the table id lists pairs of a role
 * id and the base path of its SpriteX files (.a and .png).
 */
public final class Tables {
   public int id;
   private String[] pairs;

   public static Tables loadTable(int id) {
      Tables t = new Tables();
      t.id = id;
      t.pairs = ResourceLoader.load("/res/data/table.txt").loadLines(Integer.toString(id));
      return t;
   }

   /** The sprite base path of the role, or null when the table does not list it. */
   public String spriteOf(int roleId) {
      for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
         if (Integer.parseInt(pairs[i]) == roleId) {
            return pairs[i + 1];
         }
      }
      return null;
   }
}
