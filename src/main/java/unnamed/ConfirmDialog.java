package unnamed;

import com.MainMIDlet;

/**
 * Opens the SMS purchase prompt for a mall product over the game.
 */
public final class ConfirmDialog {

   public static final void openWidget(ActionListener listener, int productId, byte alreadySent) {
      SmsConfirm s = new SmsConfirm(MainMIDlet.midlet);
      s.menu = listener;
      s.prepareSend(productId, alreadySent);
      Game.showConfirm(s);
   }
}
