package unnamed;

/**
 * A quest from /res/data/task.txt. type picks the tab (0 or 1); requirements rows are
 * {itemType, itemId, count}.
 */
public final class Task extends Item {
   public int type;
   public int[][] requirements;
}
