/*
 * Callback that receives one boolean result, true when OK was pressed.
 */
package unnamed;

public interface ResultListener {
    void onResult(boolean pressOK);
}
