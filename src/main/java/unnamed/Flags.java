/*
 * Keeps the quest table read from task.txt and a set of flag bits per task in states, at the same
 * index as its task. Tasks are looked up by id with a linear search, and each query or mark first
 * turns the id into that index. An unknown id reads as having no flags and marks nothing. Only the
 * states array is saved and loaded; the task list is rebuilt from the table in the constructor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The quests (Game2.quests): the tasks of /res/data/task.txt and, per task, whether it is active,
 * has its items ready, can be completed, or is done.
 */
public final class Flags {
   /**
    * These are bit flags OR-ed into states, so a task can hold several at once; for example, 3
    * means active with items ready.
    */
   private static final int ACTIVE = 1, ITEMS_READY = 2, COMPLETABLE = 4, DONE = 8;
   private Game2 game;
   private Task[] tasks;
   private int[] states;

   public Flags(Game2 game) {
      this.game = game;
      String[][] r = DataLoader.rows("task.txt");
      tasks = new Task[r.length];
      for (int i = 0; i < tasks.length; i++) {
         // key|id|name|type|detail|itemType:itemId:count;...
         String[] f = r[i];
         Task t = tasks[i] = new Task();
         t.id = Integer.parseInt(f[0]);
         t.name = f[1];
         t.type = Integer.parseInt(f[2]);
         t.detail = f[3];
         t.itemType = 3;
         // Each ';' part is one itemType:itemId:count triple, so "0:5:2;1:3:1" gives two
         // requirements; a row without a fifth field has none.
         String[] req = f.length > 4 ? Constants.split(f[4], ";") : new String[0];
         t.requirements = new int[req.length][3];
         for (int k = 0; k < req.length; k++) {
            String[] n = Constants.split(req[k], ":");
            for (int j = 0; j < 3; j++) {
               t.requirements[k][j] = Integer.parseInt(n[j]);
            }
         }
      }
      states = new int[tasks.length];
   }

   public void release() {
      tasks = null;
      states = null;
   }

   public static void readFrom(DataInputStream dis, Flags flags) {
      int[] s = DataCodec.readIntArrayFrom(dis);
      // Copies only as many entries as both arrays hold: a shorter save leaves the later tasks at
      // 0, and a longer one has its extra entries ignored.
      for (int i = 0; s != null && i < s.length && i < flags.states.length; i++) {
         flags.states[i] = s[i];
      }
   }

   public static void writeTo(DataOutputStream dos, Flags flags) {
      DataCodec.writeIntArrayTo(dos, flags.states);
   }

   /** The active tasks of the type (done ones included), or null when there are none. */
   public Task[] getTasks(int type) {
      Vector v = new Vector();
      for (int i = 0; i < tasks.length; i++) {
         // mark only adds bits, so once a task has been activated it stays in these lists.
         if ((states[i] & ACTIVE) != 0 && tasks[i].type == type) {
            v.addElement(tasks[i]);
         }
      }
      if (v.size() == 0) {
         return null;
      }
      Task[] result = new Task[v.size()];
      v.copyInto(result);
      return result;
   }

   private int index(int id) {
      for (int i = 0; i < tasks.length; i++) {
         if (tasks[i].id == id) {
            return i;
         }
      }
      // Returns -1 for an id that is not in the table.
      return -1;
   }

   private boolean has(int id, int flag) {
      int i = index(id);
      return i >= 0 && (states[i] & flag) != 0;
   }

   private void mark(int id, int flag) {
      int i = index(id);
      if (i >= 0) {
         // Bits are only ever set; nothing in this class clears one.
         states[i] |= flag;
      }
   }

   public Task getTask(int id) {
      int i = index(id);
      return i < 0 ? null : tasks[i];
   }

   public boolean isActive(int id) {
      return has(id, ACTIVE);
   }

   public boolean isItemsReady(int id) {
      return has(id, ITEMS_READY);
   }

   public boolean isCompletable(int id) {
      return has(id, COMPLETABLE);
   }

   public boolean isDone(int id) {
      return has(id, DONE);
   }

   public void activate(int id) {
      // The bit is set first, so the inventory's task check that follows runs with this task
      // already active.
      mark(id, ACTIVE);
      game.inventory.checkTaskCompletion();
   }

   public void markItemsReady(int id) {
      mark(id, ITEMS_READY);
   }

   public void markCompletable(int id) {
      mark(id, COMPLETABLE);
   }

   public void markDone(int id) {
      mark(id, DONE);
   }
}
