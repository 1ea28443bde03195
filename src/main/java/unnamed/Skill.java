package unnamed;

/**
 * A skill on a role's grid; durability is its level (0 = not learned).
 */
public final class Skill extends Item {
   public Item copyWithCount(int n) {
      return copyInto(new Skill(), n);
   }
}
