package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Snow weather: every flake, small or large, stays on the 240 px wide screen however long it
 * snows.
 */
public class SnowTest {
   @Test
   public void flakesWrapAcrossTheScreen() {
      Emu.init();
      Snowflakes snow = new Snowflakes();
      snow.initFlakes();
      snow.dense = true;
      for (int t = 0; t < 3000; t++) {
         snow.render(Emu.screen.getGraphics());
      }
      for (int i = 0; i < snow.flakeCount; i++) {
         assertTrue("flake " + i + " at x " + snow.xs[i], snow.xs[i] >= 0 && snow.xs[i] < 240);
      }
   }
}
