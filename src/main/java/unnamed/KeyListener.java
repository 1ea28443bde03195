package unnamed;

/**
 * Key input of a screen that the map hands on: a press, each tick a key is held, and pointer
 * events.
 */
public interface KeyListener {
   boolean handleKey(int key);

   boolean handleHoldKey(int key);

   boolean handleSpecialKey(int x, int y);
}
