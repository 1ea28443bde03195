package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers for the 240x320 screen: images, frame strips, numbers, wrapped text and
 * bars, plus small array and random helpers.
 */
public final class Drawing {
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static int fontHeight = font.getHeight();
   private static Random rand = new Random();

   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         System.out.println("no image " + path);
         return null;
      }
   }

   /** A random int in [0, n). */
   public static int random(int n) {
      return n <= 0 ? 0 : (rand.nextInt() >>> 1) % n;
   }

   /** A copy of a, delta entries longer (or shorter), keeping the prefix. */
   public static int[] resize(int[] a, int delta) {
      int[] b = new int[a.length + delta];
      System.arraycopy(a, 0, b, 0, Math.min(a.length, b.length));
      return b;
   }

   /** dir 0 steps back from i, wrapping to n-1; dir 1 steps on, wrapping to 0. */
   public static int wrapIndex(int i, int n, int dir) {
      if (dir == 0) {
         return i <= 0 ? n - 1 : i - 1;
      }
      return i + 1 >= n ? 0 : i + 1;
   }

   public static void clearScreen(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, 240, 320);
   }

   /** Frame n of a strip: orient 0 stacks frames vertically, 1 side by side. */
   public static void drawFrame(Graphics g, Image img, int x, int y, int fw, int fh, int frame, int orient) {
      if (orient == 0) {
         drawRegion(g, img, 0, frame * fh, fw, fh, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         drawRegion(g, img, frame * fw, 0, fw, fh, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /** Cell frame of a grid starting at row, wrapping across rows by the image width. */
   public static void drawFrame(Graphics g, Image img, int x, int y, int fw, int fh, int row, int frame, int anchor) {
      int cols = Math.max(1, img.getWidth() / fw);
      drawRegion(g, img, frame % cols * fw, (row + frame / cols) * fh, fw, fh, x, y, anchor);
   }

   private static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor) {
      if (img != null && sx >= 0 && sy >= 0 && w > 0 && h > 0 && sx + w <= img.getWidth() && sy + h <= img.getHeight()) {
         g.drawRegion(img, sx, sy, w, h, 0, x, y, anchor);
      }
   }

   /** Draws value with the digit strip (frames 0..9 side by side); returns the x after it. */
   public static int drawNumber(Graphics g, Image digits, int value, int x, int y, int frames) {
      String s = String.valueOf(Math.abs(value));
      int w = digits.getWidth() / frames;
      for (int i = 0; i < s.length(); i++) {
         drawFrame(g, digits, x, y, w, digits.getHeight(), s.charAt(i) - '0', 1);
         x += w;
      }
      return x;
   }

   /** Draws "value sep div", e.g. 3/5, with frame sep as the separator. */
   public static void drawNumberAt(Graphics g, Image digits, int value, int div, int x, int y, int frames, int sep) {
      x = drawNumber(g, digits, value, x, y, frames);
      drawFrame(g, digits, x, y, digits.getWidth() / frames, digits.getHeight(), sep, 1);
      drawNumber(g, digits, div, x + digits.getWidth() / frames, y, frames);
   }

   /**
    * Wraps text (and its "\n") into the w x h box, drawn offset px up. Returns how far the text
    * overflows the box, 0 or less when it fits.
    */
   public static int drawScrollText(Graphics g, String text, int x, int y, int w, int h, int color, int offset) {
      g.setFont(font);
      g.setColor(color);
      g.setClip(x, y, w, h);
      int lineY = y - offset;
      int start = 0;
      for (int i = 0; i <= text.length(); i++) {
         boolean end = i == text.length() || text.charAt(i) == '\n';
         if (end || font.substringWidth(text, start, i - start + 1) > w) {
            g.drawSubstring(text, start, i - start, x, lineY, 0);
            lineY += fontHeight;
            start = end ? i + 1 : i;
         }
      }
      g.setClip(0, 0, 240, 320);
      return lineY + offset - y - h;
   }

   /** A line thick px wide from (x1,y1) to (x2,y2). */
   public static void drawThickLine(Graphics g, int color, int x1, int y1, int x2, int y2, int thick) {
      g.setColor(color);
      for (int i = 0; i < thick; i++) {
         if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            g.drawLine(x1, y1 + i, x2, y2 + i);
         } else {
            g.drawLine(x1 + i, y1, x2 + i, y2);
         }
      }
   }

   /** A bar w px wide: back, then fill for value/max, the frame at both ends, and the value. */
   public static void drawBar(Graphics g, Image back, Image fill, Image frame, Image digits, int x, int y, int w, int value, int max) {
      int fillW = max <= 0 ? 0 : w * Math.min(value, max) / max;
      for (int i = 0; i < w; i += back.getWidth()) {
         drawRegion(g, back, 0, 0, Math.min(back.getWidth(), w - i), back.getHeight(), x + i, y, 0);
      }
      for (int i = 0; i < fillW; i += fill.getWidth()) {
         drawRegion(g, fill, 0, 0, Math.min(fill.getWidth(), fillW - i), fill.getHeight(), x + i, y, 0);
      }
      g.drawImage(frame, x, y, 0);
      g.drawImage(frame, x + w, y, Graphics.TOP | Graphics.RIGHT);
      drawNumber(g, digits, value, x + 4, y + (back.getHeight() - digits.getHeight()) / 2, 11);
   }
}
