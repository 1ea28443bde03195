package unnamed;

/**
 * A material (itemType 3). kind picks the synthesis path (3 combineAll, 4 combineMaterials);
 * linkedId is the special it is combined or forged into.
 */
public final class SpecialItem extends Item {
   public SpecialItem() {
      itemType = 3;
   }

   public Item copyWithCount(int n) {
      return copyInto(new SpecialItem(), n);
   }
}
