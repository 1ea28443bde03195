package unnamed;

/**
 * SMS billing stand-in that always answers unpaid: SMS billing is not rebuilt here. Every send is
 * reported as failed (-1) to the owner through poll(), never inside send().
 */
public class SmsSender {
   private final SmsConfirm owner;
   private boolean pending;
   public String code;
   public String channel;

   public SmsSender(SmsConfirm owner) {
      this.owner = owner;
   }

   public void send(int index) {
      this.pending = true;
   }

   public void poll() {
      if (this.pending) {
         this.pending = false;
         this.owner.onKeyPressed(-1);
      }
   }
}
