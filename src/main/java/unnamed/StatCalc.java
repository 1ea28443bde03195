package unnamed;

/**
 * Shop prices and trades. Money is ItemInventory.money; a piece sells for half its price.
 */
public final class StatCalc {

   /** (price + add) * percent / 100, halved when selling. */
   public static int unitPrice(int price, boolean selling, int add, int percent) {
      int p = (price + add) * percent / 100;
      return selling ? p / 2 : p;
   }

   public static int total(int unit, int n) {
      return unit * n;
   }

   /** 0 when n of the entry were removed and paid for, 1 otherwise. */
   public static int sell(Item entry, int n, ItemInventory inv, int add) {
      if(!inv.removeItem(entry, n)) {
         return 1;
      }
      inv.addMoney(total(unitPrice(entry.price, true, add, 100), n));
      return 0;
   }

   /**
    * 0 bought, 1 bag full, 2 too little money. The cap is checked on the table entry, which holds
    * the owned count (the shop row is a copy with count 0). Equipment is added one piece a call.
    */
   public static byte buy(Item entry, int n, ItemInventory inv, int add, int percent) {
      int cost = total(unitPrice(entry.price, false, add, percent), n);
      if(inv.isFull(ItemInventory.getItemByType(entry.itemType, entry.id), n)) {
         return 1;
      }
      if(inv.money < cost) {
         return 2;
      }
      if(entry.itemType == 1) {
         for(int i = 0; i < n; i++) {
            inv.addItem(entry, 1);
         }
      } else {
         inv.addItem(entry, n);
      }
      inv.money -= cost;
      return 0;
   }
}
