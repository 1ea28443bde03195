package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the Game loop runs: updated and painted once per tick.
 */
public interface GameScreen {
   void update();

   void paint(Graphics g);
}
