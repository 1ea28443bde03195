package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The record store: one RecordStore per slot ("slot" + n), each holding its data as record 1.
 * Slot 1 keeps the global settings, the save slots come after it.
 */
public final class Storage {

   /** The data stored under the slot, or null when the slot is empty. */
   public static byte[] readSlot(int slot) {
      try {
         RecordStore rs = RecordStore.openRecordStore("slot" + slot, false);
         byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
         rs.closeRecordStore();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   public static void writeSlot(byte[] data, int slot) {
      try {
         RecordStore rs = RecordStore.openRecordStore("slot" + slot, true);
         if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
         } else {
            rs.setRecord(1, data, 0, data.length);
         }
         rs.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
