package unnamed;

/**
 * A party member or a townsperson on the map: an NpcSprite whose SpriteX files come from the
 * sprite table (sprites). The leader walks one step for each held direction tick.
 */
public final class Character extends NpcSprite {
   public static Tables sprites;
   /** Play time in seconds. */
   public static int elapsed;
   public Role role;
   public byte direction;
   private int id;

   public Character(GameContext world, int id) {
      super(world);
      this.id = id;
   }

   public int getId() {
      return this.id;
   }

   /**
    * Makes this the leader; the map loads its sprite at GameContext.x/y facing
    * GameContext.direction, which a loaded game sets only after the party.
    */
   public void init() {
      this.world.leader = this;
   }

   public void load(String base, int x, int y, int dir) {
      this.loadSprite(base + ".a", base + ".png");
      this.setPosition(x, y);
      this.direction = (byte)dir;
      this.startAction(dir);
      this.active = true;
   }

   public void onAction(int dir) {
      this.direction = (byte)dir;
      if (!this.tryMove(dir)) {
         this.world.stepTaken();
      }
   }

   public void onUpdate() {
   }

   public int[] getCollisionBox() {
      return this.world.obstacleAt(this);
   }
}
