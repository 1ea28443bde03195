package unnamed;

/**
 * What a TaskPanel popup reports to its owner: the choice was confirmed, the popup was dismissed,
 * or a task value was chosen.
 */
public interface MenuCallback {
   void confirm();

   void dismiss();

   void chooseTask(int value);
}
