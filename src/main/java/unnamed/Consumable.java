package unnamed;

/**
 * A consumable (itemType 0). kind is the effect: 0 HP, 1 MP, 2 none, 3 special (helpKind 3 cannot
 * be used, 4 resets skills, 5 resets attributes). useScene 1 = battle only.
 */
public final class Consumable extends Item {
   public int effectPercent;
   public int helpKind;
   public int useScene;

   public Consumable() {
      itemType = 0;
   }

   public Item copyWithCount(int n) {
      Consumable c = (Consumable)copyInto(new Consumable(), n);
      c.effectPercent = effectPercent;
      c.helpKind = helpKind;
      c.useScene = useScene;
      return c;
   }
}
