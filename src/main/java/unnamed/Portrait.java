/*
 * Draws one frame of a horizontal strip at a stored position; a frame is the image width divided
 * by the frame count. paint works out the frame from the time only when four things hold: play()
 * has been called, the portrait is active, it loops (-1) and frameDelay is positive. Otherwise it
 * draws whatever frame holds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation over frames laid side by side in one image. loop -1 repeats every frameDelay ms
 * once play() is called; loop 0 stays on frame.
 */
public final class Portrait {
   private Image image;
   private int frames;
   private int loop;
   public int frame;
   public int frameDelay;
   private long start;
   private boolean playing;
   private boolean active = true;
   private int x;
   private int y;

   public Portrait(Image image, int frames, int unused, int loop) {
      this.image = image;
      this.frames = frames;
      this.loop = loop;
   }

   public final void play() {
      this.start = System.currentTimeMillis();
      this.playing = true;
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final int getWidth() {
      return this.image.getWidth() / this.frames;
   }

   public final int getHeight() {
      return this.image.getHeight();
   }

   public final void paint(Graphics g) {
      if (this.playing && this.active && this.loop == -1 && this.frameDelay > 0) {
         // Example: frameDelay 100, 4 frames and 750 ms since play give 7 % 4, which is frame 3.
         this.frame = (int) ((System.currentTimeMillis() - this.start) / this.frameDelay % this.frames);
      }
      Drawing.drawFrame(g, this.image, this.x, this.y, getWidth(), getHeight(), this.frame, 1);
   }
}
