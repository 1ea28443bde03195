/*
 * Shows a popup task from PopupData and reports the outcome through listener. start copies the
 * line count and the mode, and modes 2 and 4 allow moving a selection. Kind 1 tasks advance on a
 * timer in update with input disabled, while kind 2 tasks advance on keys in onKeyEvent. paint
 * draws one line (mode 1), a menu (mode 2) or a titled menu (mode 4). reset must run between
 * tasks, because start only ever sets answerable to true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskPanel implements GameScreen {
   private PopupData task;
   private int stepIndex;
   public int selectedIndex;
   private long lastTime;
   public int stepCount;
   public int mode;
   public MenuCallback listener;
   private boolean answerable;
   private int subCount;
   private int subIndex;

   public final void start(PopupData data) {
      this.task = data;
      this.stepCount = data.lines.length;
      this.mode = data.type;
      switch(this.mode) {
      case 2:
         this.answerable = true;
         break;
      case 4:
         this.answerable = true;
      }

      this.lastTime = System.currentTimeMillis();
   }

   public final boolean onKeyPressed(int key) {
      return false;
   }

   public final boolean onKeyEvent(int key) {
      // Only kind 2 tasks handle keys, and they consume every key by returning true. Keys 13 and
      // 14 move the selection with wraparound, and 18 dismisses in modes 2 and 4. Key 19 confirms:
      // in mode 1 only after the last step, and in mode 4 by passing the chosen value to
      // chooseTask.
      if (this.task.kind == 2) {
         switch(key) {
         case 13:
            if (this.answerable) {
               this.selectedIndex = Drawing.wrapIndex(this.selectedIndex, this.stepCount, 0);
            }
            break;
         case 14:
            if (this.answerable) {
               this.selectedIndex = Drawing.wrapIndex(this.selectedIndex, this.stepCount, 1);
               Game2.log(new StringBuffer().append("itemindex:").append(this.selectedIndex).toString());
            }
            break;
         case 18:
            switch(this.mode) {
            case 2:
               Game2.log(new StringBuffer().append("end index:").append(this.selectedIndex).toString());
               this.listener.dismiss();
               break;
            case 4:
               this.listener.dismiss();
            case 3:
            }
            break;
         case 19:
            switch(this.mode) {
            case 1:
               if (this.advanceStep()) {
                  this.listener.confirm();
               }
               break;
            case 2:
               this.listener.confirm();
            case 3:
            default:
               break;
            case 4:
               this.listener.chooseTask(this.task.values[this.selectedIndex]);
            }
         case 15:
         case 16:
         case 17:
         }

         return true;
      } else {
         return false;
      }
   }

   // Returns true once the last step has been passed.
   private final boolean advanceStep() {
      // Sub-steps of the current step are used up first; after that the counters clear and
      // stepIndex moves on. Example: stepCount 3 with no sub-steps returns false, false, then
      // true.
      if (this.subCount > 1 && this.subIndex + 1 < this.subCount) {
         ++this.subIndex;
         return false;
      } else {
         this.subCount = 0;
         this.subIndex = 0;
         if (++this.stepIndex >= this.stepCount) {
            return true;
         } else {
            return false;
         }
      }
   }

   public final boolean onKeyReleased(int key) {
      return false;
   }

   public final boolean onPointer(int x, int y) {
      return false;
   }

   public final void update() {
      if (this.task.kind == 1) {
         Game.setInputEnabled(false);
         Game.setCommandsEnabled(false);
         // interval is in milliseconds: with 2000, one step passes each time more than two seconds
         // have elapsed. Input and commands come back on only after the last step.
         if (System.currentTimeMillis() - this.lastTime > this.task.interval) {
            this.lastTime = System.currentTimeMillis();
            if (this.advanceStep()) {
               this.listener.confirm();
               Game.setInputEnabled(true);
               Game.setCommandsEnabled(true);
            }
         }

      }
   }

   public final void paint(Graphics g) {
      switch(this.mode) {
      case 1:
         this.paintSingle(g);
         break;
      case 2:
         this.paintMulti(g);
         break;
      case 4:
         this.paintTitled(g);
      case 3:
      }

   }

   private final void paintSingle(Graphics g) {
      Game2.ui.drawText(g, this.task.lines[this.stepIndex], 120, 160, 150, 0xFFFFFF);
   }

   private final void paintMulti(Graphics g) {
      Game2.ui.drawMenu(g, null, this.task.lines, 120, 160, 0xFFFFFF, this.selectedIndex);
   }

   private final void paintTitled(Graphics g) {
      Game2.ui.drawMenu(g, "选择任务", this.task.lines, 120, 160, 0xFFFFFF, this.selectedIndex);
   }

   /**
    * Clears the task and every counter so the next start begins at step 0 with no selection.
    */
   public final void reset() {
      this.task = null;
      this.stepIndex = this.subIndex = this.subCount = this.selectedIndex = 0;
      this.answerable = false;
   }
}
