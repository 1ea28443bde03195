package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The game's counters (44 on a new game), saved and loaded with the game.
 */
public final class Counters {
   public static int[] counts;

   public static void readFrom(DataInputStream dis) {
      counts = DataCodec.readIntArrayFrom(dis);
   }

   public static void writeTo(DataOutputStream dos) {
      DataCodec.writeIntArrayTo(dos, counts);
   }
}
