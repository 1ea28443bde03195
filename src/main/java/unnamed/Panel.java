/*
 * Builds every framed shape from two primitives, fillPanel and drawPanelFrame, which drawPanel
 * combines. drawText and drawMenu first measure their content, then size a panel around it centred
 * on the given point, and only then draw the text inside. The only state is the four colour
 * constants.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The UI skin (Game2.ui): backgrounds, panels, boxes and the centred message and choice
 * boxes, drawn in flat colours.
 */
public final class Panel {
   private static final int BACK = 0x102030;
   private static final int FILL = 0x283850;
   private static final int LIGHT = 0xA0B0D0;
   private static final int DARK = 0x101820;

   /**
    * The field scene behind menu screens 0 and 15. GameContext.paint draws the map before its
    * menu, so nothing more is drawn here.
    */
   public static final void paintScene(Graphics g) {
   }

   public final void drawBackground(Graphics g, int x, int y, int w, int h) {
      g.setColor(BACK);
      g.fillRect(x, y, w, h);
   }

   public final void drawPanel(Graphics g, int x, int y, int w, int h) {
      fillPanel(g, x, y, w, h);
      drawPanelFrame(g, x, y, w, h);
   }

   public final void fillPanel(Graphics g, int x, int y, int w, int h) {
      g.setColor(FILL);
      g.fillRect(x, y, w, h);
   }

   public final void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
      g.setColor(LIGHT);
      // Uses w-1 and h-1 because drawRect of width w covers w+1 pixels, so the outline stays on
      // the filled area.
      g.drawRect(x, y, w - 1, h - 1);
   }

   public final void drawBorder(Graphics g, int x, int y, int w, int h) {
      g.setColor(LIGHT);
      g.fillRect(x, y, w, h);
   }

   public final void drawBox(Graphics g, int x, int y, int w, int h) {
      drawPanel(g, x, y, w, h);
   }

   /**
    * A bevelled box: the flagged edges (top, right, bottom, left) light, the others dark.
    */
   public final void drawBox(Graphics g, int x, int y, int w, int h, boolean top, boolean right, boolean bottom, boolean left) {
      fillPanel(g, x, y, w, h);
      g.setColor(top ? LIGHT : DARK);
      g.drawLine(x, y, x + w - 1, y);
      g.setColor(right ? LIGHT : DARK);
      g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
      g.setColor(bottom ? LIGHT : DARK);
      g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
      g.setColor(left ? LIGHT : DARK);
      g.drawLine(x, y, x, y + h - 1);
   }

   /**
    * A message box centred on cx, cy, the text wrapped to w pixels.
    */
   public final void drawText(Graphics g, String s, int cx, int cy, int w, int color) {
      Font f = Drawing.font;
      int lineH = f.getHeight();
      int lines = 1;
      int lineW = 0;
      for (int i = 0; i < s.length(); ++i) {
         int cw = f.charWidth(s.charAt(i));
         // The first pass only counts lines. A newline starts a new line and adds no width. A
         // character that would pass w starts a new line and becomes its first width. Example: w
         // 20 and 8-pixel chars in "abc": a makes 8, b makes 16, c would make 24 > 20, so lines
         // becomes 2 and lineW 8.
         if (s.charAt(i) == '\n' || lineW + cw > w) {
            ++lines;
            lineW = s.charAt(i) == '\n' ? 0 : cw;
         } else {
            lineW += cw;
         }
      }
      // Leaves 10 pixels of padding above and below the text, and the panel is 20 wider to give 10
      // on each side.
      int h = lines * lineH + 20;
      drawPanel(g, cx - w / 2 - 10, cy - h / 2, w + 20, h);
      g.setColor(color);
      g.setFont(f);
      int x = cx - w / 2;
      int y = cy - h / 2 + 10;
      int start = 0;
      lineW = 0;
      for (int i = 0; i <= s.length(); ++i) {
         boolean end = i == s.length() || s.charAt(i) == '\n';
         int cw = end ? 0 : f.charWidth(s.charAt(i));
         if (end || lineW + cw > w) {
            g.drawString(s.substring(start, i), x, y, Graphics.TOP | Graphics.LEFT);
            y += lineH;
            // This pass breaks at the same points as the first, so the lines exactly fill the
            // measured panel. After a newline the next line starts past it with width 0. After an
            // overflow the line starts at the overflowing character, whose width is counted at
            // once.
            start = i < s.length() && s.charAt(i) == '\n' ? i + 1 : i;
            lineW = start == i ? cw : 0;
         } else {
            lineW += cw;
         }
      }
   }

   /**
    * A choice box centred on cx, cy with an optional title; row sel is highlighted.
    */
   public final void drawMenu(Graphics g, String title, String[] items, int cx, int cy, int color, int sel) {
      Font f = Drawing.font;
      int lineH = f.getHeight() + 4;
      int w = title == null ? 0 : f.stringWidth(title);
      for (int i = 0; i < items.length; ++i) {
         w = Math.max(w, f.stringWidth(items[i]));
      }
      // Leaves a 20-pixel margin on each side of the widest string. The highlight rectangle sits 6
      // pixels inside the panel edges.
      w += 40;
      int rows = items.length + (title == null ? 0 : 1);
      int h = rows * lineH + 16;
      int x = cx - w / 2;
      int y = cy - h / 2 + 8;
      drawPanel(g, x, cy - h / 2, w, h);
      g.setFont(f);
      if (title != null) {
         g.setColor(color);
         g.drawString(title, cx, y, Graphics.TOP | Graphics.HCENTER);
         y += lineH;
      }
      for (int i = 0; i < items.length; ++i) {
         if (i == sel) {
            g.setColor(LIGHT);
            g.drawRect(x + 6, y + i * lineH - 2, w - 13, lineH);
            g.setColor(0xF1DE63);
         } else {
            g.setColor(color);
         }
         g.drawString(items[i], cx, y + i * lineH, Graphics.TOP | Graphics.HCENTER);
      }
   }
}
