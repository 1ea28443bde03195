/*
 * Receives taps and drags at a point, plus presses and long presses of a key.
 */
package unnamed;

public interface InputListener {
    void onTap(int x, int y);

    void onDrag(int x, int y, int mode);

    void onKey(int keyCode);

    void onLongPress(int keyCode);
}
