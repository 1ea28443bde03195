/*
 * A confirmation screen for sending a batch of priced text messages. prepareSend loads the notice
 * text and channel data for an index and creates an SmsSender; the screen then waits in state 0
 * for soft key 17 (send) or 18 (cancel). While sending, state is -2 and update polls the sender.
 * onKeyPressed moves to -1 on key code -1 or to -3 on codes 1 to 16; each is shown for 1.5 seconds
 * before returning to 0, or closing after a success once the count is reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SmsConfirm implements GameScreen {

    private SmsSender sender;
    private int sendIndex;
    private int state;
    private boolean timedOut;
    private String noticeText;
    /**
     * Messages already sent in this batch; after a success the screen closes only once this
     * reaches totalCount.
     */
    public int sentCount = 0;
    public int totalCount = 0;
    /**
     * Time of the last key event or state change, used for the 1500 ms display delay.
     */
    private long lastTickMillis;
    public ActionListener menu;
    private int scrollOffset;

    public SmsConfirm(MIDlet midlet) {
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
                this.state = -1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                this.state = -3;
                // The menu hears every success code through onChange, and onSelect only once the
                // batch is complete.
                this.menu.onChange(keyCode);
                if (this.sentCount >= this.totalCount) {
                    this.menu.onSelect(keyCode);
                    break;
                }
                break;
        }
        // Restarts the 1.5 s timer so the result message stays on screen.
        this.lastTickMillis = System.currentTimeMillis();
        Game.setRepaint(true);
    }

    public final void prepareSend(int index, int startIndex) {
        this.sendIndex = index;
        ResourceLoader loader;
        // ss[0] heads the notice; ss[1] is parsed as a byte and passed with ss[2] to
        // Constants.createChannel.
        String[] ss = (loader = ResourceLoader.load("/res/note.txt")).loadLines(String.valueOf(index));
        this.totalCount = Constants.messageCount;
        // The notice states the message count, the unit price and the total (count times unit
        // price), and asks for confirmation.
        this.noticeText = new StringBuffer().append(ss[0]).append("此次点播需发送").append(this.totalCount).append("条短信。").append("\n").append(Constants.footerText).append("\n").append("短信").append(Constants.unitPrice).append("元/条，共").append(this.totalCount * Constants.unitPrice).append("元（不含通信费），是否确认发送？").toString();
        Runtime.getRuntime().gc();
        this.sender = new SmsSender(this);
        this.sender.code = Constants.createChannel((byte) Integer.parseInt(ss[1]), ss[2]);
        this.sender.channel = Constants.channelId;
        // Resumes part way through a batch: startIndex 5 with 3 messages gives sentCount 2. A
        // totalCount of 0 makes this modulo throw ArithmeticException.
        this.sentCount = startIndex % this.totalCount;
        Game.setBusy(true);
    }

    public final boolean isKeyRepeatable(int keyCode) {
        return true;
    }

    public final boolean onSoftKey(int keyCode) {
        if (this.state == 0) {
            switch (keyCode) {
                case 17:
                    Game.setMenuVisible(false);
                    Game.setInputEnabled(false);
                    // Hides the menu and disables input, then starts sending and enters state -2,
                    // where update polls the sender.
                    this.sender.send(this.sendIndex);
                    this.state = -2;
                    break;
                case 18:
                    // Cancel notifies the menu, then closes without sending.
                    this.menu.onCancel();
                    closeSend();
                    break;
            }
        }
        return false;
    }

    public final boolean onKeyRepeated(int keyCode) {
        return false;
    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final void update() {
        switch (this.state) {
            case -3:
            case -1:
                // Leaves the result message up for 1.5 s before acting.
                if (System.currentTimeMillis() - this.lastTickMillis > 1500L) {
                    this.lastTickMillis = System.currentTimeMillis();
                    if (this.sentCount >= this.totalCount) {
                        this.timedOut = true;
                    }
                    // Only a success with the count reached closes the screen; a failure, or a
                    // success with messages left, returns to the prompt with input enabled.
                    if (this.timedOut && this.state == -3) {
                        closeSend();
                        return;
                    }
                    this.state = 0;
                    Game.setInputEnabled(true);
                    Game.setMenuVisible(true);
                }
                break;
            case -2:
                this.sender.poll();
                return;
        }
    }

    private final void closeSend() {
        Game.setBusy(false);
        // reset clears the notice and returns to state 0 before control goes back to the game.
        reset();
        Game.returnToGame();
    }

    public final void paint(Graphics graphics) {
        Drawing.clearScreen(graphics, 0);
        switch (this.state) {
            case -3:
                drawMessage(graphics, "发送成功！正在返回请稍后。。。");
                return;
            case -2:
                drawMessage(graphics, "正在发送中，请稍后。。。。");
                return;
            case -1:
                drawMessage(graphics, "发送失败！请重试。。。");
                break;
            case 0:
                // The prompt appends the sent and remaining counts to the notice.
                drawMessage(graphics, new StringBuffer().append(this.noticeText).append("当前已发送").append(this.sentCount).append("条.").append("还需发送").append(this.totalCount - this.sentCount).append("条.").toString());
                // 16777215 is white; anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT for the
                // two soft-key labels.
                graphics.setColor(16777215);
                graphics.drawString("发送", 10, 310, 36);
                graphics.drawString("返回", 230, 310, 40);
                return;
        }
    }

    private final void drawMessage(Graphics graphics, String text) {
        int lines;
        // When drawScrollText returns a positive count, the offset advances once per paint and
        // restarts at -70 once it reaches that count.
        if ((lines = Drawing.drawScrollText(graphics, text, 10, 10, 220, 300, 16777215, this.scrollOffset)) > 0) {
            this.scrollOffset++;
            if (this.scrollOffset >= lines) {
                this.scrollOffset = -70;
            }
        }
    }

    public final void reset() {
        this.state = 0;
        this.noticeText = null;
        this.timedOut = false;
    }
}
