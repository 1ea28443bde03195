package unnamed;

/**
 * What a TaskPanel shows: the lines, the layout type (1 message, 2 choice, 4 task choice), kind
 * 2 for key-driven or 1 for timed steps every interval ms, and the values of a task choice.
 */
public final class PopupData {
   public String[] lines;
   public byte type;
   public byte kind = 2;
   public int interval;
   public int[] values;
}
