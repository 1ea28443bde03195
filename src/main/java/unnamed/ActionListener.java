/*
 * Callback contract: a selection or a change carries an int code; a cancel carries none.
 */
package unnamed;

public interface ActionListener {

   public abstract void onSelect(int code);

   public abstract void onChange(int code);

   public abstract void onCancel();
}
