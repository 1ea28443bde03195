/*
 * Computes per-axis velocities that move something from an origin toward a target. Callers set the
 * origin, the target and the speed, then call computeAngleIndex. That call stores the axis
 * differences hd and vd and returns a table index for the slope. steer then turns an angle in
 * degrees into fixed-point cos and sin components through FixedMath and gives them signs from
 * quadrant, which reads the same hd and vd. getVelocityX and getVelocityY convert the stored
 * fixed-point components back to ints.
 */
package unnamed;

public final class Mover {
   private int sx;
   private int sy;
   private int ey;
   private int ex;
   private int speed;
   private int hd;
   private int vd;
   private int vx;
   private int vy;
   /**
    * Ascending slope thresholds scaled by 1000; computeAngleIndex returns the first index whose
    * entry is at least the scaled slope.
    */
   public static final int[] tanTable = new int[]{17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289};
   /**
    * steer sets this to -5 or 5 only while it is still zero, so the first steer fixes the sign
    * until a caller resets it.
    */
   public int turn = 0;

   public final void setOrigin(int x, int y) {
      this.sx = x;
      this.sy = y;
   }

   public static final int distance(int dx, int dy) {
      return FixedMath.toInt(FixedMath.sqrt(FixedMath.fromInt(dx * dx + dy * dy)));
   }

   public final void setTarget(int x, int y) {
      this.ex = x;
      this.ey = y;
   }

   /**
    * The second argument is ignored.
    */
   public final void setSpeed(int speed, int reserved) {
      this.speed = speed;
   }

   /**
    * Example: origin (0,0) and target (10,10) give ratio 1000; entry 44 is 999 and entry 45 is
    * 1035, so 45 is returned. A ratio above the last entry returns 89.
    */
   public final int computeAngleIndex() {
      this.hd = this.ex - this.sx;
      this.vd = this.ey - this.sy;
      if (this.hd != 0 && this.vd != 0) {
         // The slope is scaled by 1000 in integer arithmetic to compare with the table. A zero
         // difference returns before this point: 89 (vertical) when only hd is zero, else 2.
         int ratio = Math.abs(1000 * this.vd / this.hd);
         if (ratio > tanTable[88]) {
            return 89;
         } else if (ratio <= 0) {
            return 1;
         } else {
            for(int i = 0; i < 89; ++i) {
               if (tanTable[i] >= ratio) {
                  return i;
               }
            }

            return 0;
         }
      } else {
         return this.hd == 0 && this.vd != 0 ? 89 : 2;
      }
   }

   /**
    * Must follow computeAngleIndex, because quadrant reads the hd and vd stored there; without it
    * the signs come from stale differences.
    */
   public final void steer(int degrees) {
      int scaled = FixedMath.mul(FixedMath.fromInt(degrees), FixedMath.pi);
      int radians = FixedMath.div(scaled, FixedMath.fromInt(180));
      int dx = FixedMath.mul(FixedMath.fromInt(this.speed), FixedMath.cos(radians));
      int dy = FixedMath.mul(FixedMath.fromInt(this.speed), FixedMath.sin(radians));
      if (dx == 0 && dy == 0) {
         this.vy = 1;
      }

      switch(this.quadrant()) {
      case 0:
         this.vx = -dx;
         this.vy = dy;
         if (this.turn == 0) {
            this.turn = -5;
         }
         break;
      case 1:
         this.vx = dx;
         this.vy = dy;
         if (this.turn == 0) {
            this.turn = 5;
         }
         break;
      case 2:
         this.vx = -dx;
         this.vy = -dy;
         if (this.turn == 0) {
            this.turn = -5;
         }
         break;
      case 3:
         this.vx = dx;
         this.vy = -dy;
         if (this.turn == 0) {
            this.turn = 5;
         }
      }

   }

   /**
    * Groups the direction to the target: 0 when vd > 0 with hd <= 0, when hd < 0 with vd = 0, or
    * when both are zero; 1 when hd > 0 and vd >= 0; 2 when hd <= 0 and vd < 0; 3 when hd > 0 and
    * vd < 0.
    */
   public final int quadrant() {
      if (this.hd == 0 && this.vd > 0) {
         return 0;
      } else if (this.hd == 0 && this.vd < 0) {
         return 2;
      } else if (this.hd < 0 && this.vd == 0) {
         return 0;
      } else if (this.hd > 0 && this.vd == 0) {
         return 1;
      } else if (this.hd == 0 && this.vd == 0) {
         return 0;
      } else if (this.hd < 0 && this.vd > 0) {
         return 0;
      } else if (this.hd > 0 && this.vd > 0) {
         return 1;
      } else if (this.hd < 0 && this.vd < 0) {
         return 2;
      } else {
         return this.hd > 0 && this.vd < 0 ? 3 : -1;
      }
   }

   public final int getVelocityX() {
      return FixedMath.toInt(this.vx);
   }

   public final int getVelocityY() {
      return FixedMath.toInt(this.vy);
   }
}
