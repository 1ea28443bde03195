package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: a Graphics that records the text drawn on it and draws nothing else.
 */
final class TextGraphics extends Graphics {
   final StringBuffer text = new StringBuffer();

   public void drawString(String s, int x, int y, int anchor) {
      text.append(s);
   }

   public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
      // Only the len characters starting at offset are kept; offset plus len past the string's end
      // throws from substring.
      text.append(s.substring(offset, offset + len));
   }

   public Font getFont() {
      return Drawing.font;
   }

   public void setColor(int rgb) {
   }

   public void setClip(int x, int y, int w, int h) {
   }

   public void setFont(Font f) {
   }

   public void fillRect(int x, int y, int w, int h) {
   }

   public void drawRect(int x, int y, int w, int h) {
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
   }

   public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
   }

   public void drawImage(Image img, int x, int y, int anchor) {
   }

   public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
   }
}
