package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map or menu sprite. Either a SpriteX sprite (modules, frames with collision rectangles and
 * actions, filled by SpriteLoader) or a plain grid of equal frames cut from one image.
 */
public class Sprite extends Layer {
   public int moduleCount;
   public int[][] modules;
   public int frameCount;
   public int[][] frames;
   public int actionCount;
   public int[][] actions;
   public boolean loaded;
   public boolean released;
   public Object cache;
   public Image image;
   public int posX;
   public int posY;
   /** Index within the current action (grid sprites: the cell). */
   public int frame;
   public int action;
   private int delay;
   private int frameW;
   private int frameH;
   public boolean active;
   public boolean blocking;
   public int drawState;

   public Sprite() {
   }

   public Sprite(String aFile, String png) {
      SpriteLoader.load(this, aFile, Drawing.loadImage(png));
   }

   public Sprite(Image image, int frameW, int frameH) {
      this.image = image;
      this.frameW = frameW;
      this.frameH = frameH;
   }

   public void setImage(Image image) {
      this.image = image;
   }

   public void setPosition(int x, int y) {
      posX = x;
      posY = y;
   }

   public void translate(int dx, int dy) {
      posX += dx;
      posY += dy;
   }

   /** Number of frames in the current action (grid sprites: cells). */
   public int frameCount() {
      if (actions == null) {
         return Math.max(1, image.getWidth() / frameW) * Math.max(1, image.getHeight() / frameH);
      }
      return actions[action][1];
   }

   public void setFrame(int frame) {
      this.frame = frame;
   }

   /** Starts action a at its first frame. */
   public void playAction(int a) {
      if (actions != null && a < actionCount) {
         action = a;
      }
      frame = 0;
      delay = 0;
   }

   /** One step of the current action, honouring mode-1 frame delays; wraps at the end. */
   public void nextFrame() {
      if (actions != null && actions[action][2] == 1 && ++delay < actions[action][5 + frame * 2]) {
         return;
      }
      delay = 0;
      frame = frame + 1 >= frameCount() ? 0 : frame + 1;
   }

   /** The SpriteX frame shown now, or -1 for a grid sprite. */
   private int currentFrame() {
      if (actions == null) {
         return -1;
      }
      int[] a = actions[action];
      return a[4 + frame * (a[2] == 1 ? 2 : 1)];
   }

   public int getWidth() {
      int f = currentFrame();
      return f < 0 ? frameW : frames[f][6];
   }

   public int getHeight() {
      int f = currentFrame();
      return f < 0 ? frameH : frames[f][7];
   }

   /** Offset of collision rectangle i in the current frame, or -1 to use the whole frame. */
   private int rect(int i) {
      int f = currentFrame();
      if (f < 0 || i >= frames[f][2]) {
         return -1;
      }
      return 8 + frames[f][1] * 4 + i * 4;
   }

   public int collideLeft(int i) {
      int r = rect(i);
      return posX + (r < 0 ? (actions == null ? 0 : frames[currentFrame()][4]) : frames[currentFrame()][r]);
   }

   public int collideTop(int i) {
      int r = rect(i);
      return posY + (r < 0 ? (actions == null ? 0 : frames[currentFrame()][5]) : frames[currentFrame()][r + 1]);
   }

   public int collideWidth(int i) {
      int r = rect(i);
      return r < 0 ? getWidth() : frames[currentFrame()][r + 2];
   }

   public int collideHeight(int i) {
      int r = rect(i);
      return r < 0 ? getHeight() : frames[currentFrame()][r + 3];
   }

   public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
   }

   public void paint(Graphics g) {
      if (!visible || image == null) {
         return;
      }
      int f = currentFrame();
      if (f < 0) {
         Drawing.drawFrame(g, image, posX, posY, frameW, frameH, 0, frame, Graphics.TOP | Graphics.LEFT);
         return;
      }
      int[] fr = frames[f];
      for (int i = 0; i < fr[1]; i++) {
         int[] m = modules[fr[8 + i * 4]];
         int t = fr[11 + i * 4];
         g.drawRegion(image, m[0], m[1], m[2], m[3], t >= 0 && t < 8 ? t : 0, posX + fr[9 + i * 4], posY + fr[10 + i * 4], Graphics.TOP | Graphics.LEFT);
      }
   }
}
