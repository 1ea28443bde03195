/*
 * Base class for map characters built on Sprite. Through actionTable it maps an action index
 * either to an animation or to a fixed frame. It turns released keys into button presses, state
 * changes and onAction callbacks, and it moves by step pixels, snapping against the rectangle that
 * getCollisionBox returns. Subclasses supply onAction, onUpdate and getCollisionBox. The same
 * index 0-3 serves as action, facing and move direction (0 down, 1 up, 2 left, 3 right), as
 * moveByDirection and getTileY show.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class NpcSprite extends Sprite implements GameScreen {
   public int x;
   public GameContext world;
   public byte state = 4;
   /**
    * Pixels moved per translate call in the move helpers.
    */
   public int step = 6;
   public int currentAction;
   public int offsetX;
   public int offsetY;
   /**
    * One row per action: column 0 is the mode, and 0 plays an animation whose id sits in column 1
    * or 2. update does not advance frames when the mode is 1.
    */
   public int[][] actionTable;
   /**
    * Five press slots: 0 marks the slot last pressed and -1 the rest. Slots 0-3 are actions and
    * slot 4 belongs to key -2.
    */
   private int[] pressedFlags;
   private Portrait portrait;
   public boolean showFace;
   private boolean canMove;

   public NpcSprite(GameContext world, String spritePath, String imagePath) {
      this(world);
      SpriteLoader.load(this, spritePath, Drawing.loadImage(imagePath));
   }

   public NpcSprite(GameContext world) {
      // Action n plays animation 2n from column 1 and 2n+1 from column 2.
      this.actionTable = new int[][]{{0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7}};
      this.pressedFlags = new int[]{-1, -1, -1, -1, -1};
      this.canMove = true;
      this.world = world;
   }

   public NpcSprite() {
      this.actionTable = new int[][]{{0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7}};
      this.pressedFlags = new int[]{-1, -1, -1, -1, -1};
      this.canMove = true;
   }

   public NpcSprite(GameContext world, Image image, int frameWidth, int frameHeight) {
      super(image, frameWidth, frameHeight);
      // Every action here is in mode 1, so update does not advance frames for sprites built with
      // this constructor.
      this.actionTable = new int[][]{{1, -1, -1}, {1, -1, -1}, {1, -1, -1}, {1, -1, -1}};
      this.pressedFlags = new int[]{-1, -1, -1, -1, -1};
      this.canMove = true;
      this.world = world;
   }

   public abstract void onAction(int direction);

   public abstract void onUpdate();

   public abstract int[] getCollisionBox();

   public final void loadSprite(String spritePath, String imagePath) {
      SpriteLoader.load(this, spritePath, Drawing.loadImage(imagePath));
   }

   public final void startAction(int action) {
      this.setAction(action, (byte)1);
   }

   /**
    * column picks column 1 or 2 of the action's row, so it must be 1 or 2.
    */
   public final void setAction(int action, byte column) {
      this.currentAction = action;
      if (this.actionTable[action][0] == 0) {
         int animation = this.actionTable[action][column];
         this.playAction(animation);
      } else if (this.actionTable[action][1] == 1 && this.actionTable[action][1] != -1) {
         this.setFrame(this.actionTable[action][column]);
      }

   }

   public final void enableMove() {
      this.active = true;
      this.setVisible(true);
   }

   public final void disableMove() {
      this.active = false;
      this.setVisible(false);
   }

   /**
    * States 4, 6 and 7 replay the current action from column 1, and state 5 replays it from column
    * 2. Only state 6 shows the portrait; every other state removes it.
    */
   public final void setState(byte newState) {
      this.state = newState;
      switch(newState) {
      case 4:
         this.startAction(this.currentAction);
         this.setFace(false, 0);
         break;
      case 5:
         this.setAction(this.currentAction, (byte)2);
         this.setFace(false, 0);
         break;
      case 6:
         this.startAction(this.currentAction);
         this.setFace(true, 0);
         break;
      case 7:
         this.startAction(this.currentAction);
         this.setFace(false, 0);
         break;
      default:
         this.setFace(false, 0);
         break;
      }

   }

   /**
    * A repeat press of the slot already marked 0 does nothing. Example with the default table:
    * pressButton(1) starts animation 2, then setState(5) replaces it with animation 3.
    */
   public final void pressButton(int button) {
      if (this.pressedFlags[button] != 0) {
         this.clearOtherFlags(button);
         this.pressedFlags[button] = 0;
         this.startAction(button);
         this.setState((byte)5);
      }

   }

   private final void clearOtherFlags(int button) {
      for(int i = 0; i < this.pressedFlags.length; ++i) {
         if (i != button) {
            this.pressedFlags[i] = -1;
         }
      }

   }

   public void drawFace(Graphics g) {
      if (this.showFace && this.portrait != null) {
         // Places the portrait 3 pixels right of the sprite and just above its top, in screen
         // coordinates found by subtracting the camera offset.
         this.portrait.setPosition(this.posX + 3 - GameContext.cameraX, this.posY - this.portrait.getHeight() - GameContext.cameraY);
         this.portrait.paint(g);
      }

   }

   public final void update() {
      if (this.active) {
         // Mode 1 actions hold a fixed frame, so only mode 0 animations advance here.
         if (this.actionTable[this.currentAction][0] != 1) {
            this.nextFrame();
         }

         this.onUpdate();
      }
   }

   /**
    * Always returns false, so the key is left for other handlers. pressButton runs before
    * onAction, so the subclass already sees the new action and state 5.
    */
   public final boolean onKeyReleased(int key) {
      if (!this.active) {
         return false;
      } else {
         switch(key) {
         case -2:
            if (this.pressedFlags[4] != 0) {
               this.clearOtherFlags(4);
               this.pressedFlags[4] = 0;
               this.setState((byte)4);
            }
            break;
         case 13:
            this.pressButton(1);
            this.onAction(1);
            break;
         case 14:
            this.pressButton(0);
            this.onAction(0);
            break;
         case 15:
            this.pressButton(2);
            this.onAction(2);
            break;
         case 16:
            this.pressButton(3);
            this.onAction(3);
            break;
         case 17:
         }

         return false;
      }
   }

   /**
    * Returns true when blocked: either the collision bottom has reached the limit from
    * world.mapWidth(), or after the step an obstacle box is hit and the sprite is snapped so its
    * collision bottom touches box[1]. Example: a collision bottom 30 below posY and box[1] = 200
    * give posY 170. Returns false after a free step.
    */
   private final boolean moveDown(int edge) {
      if (edge < this.world.mapWidth()) {
         this.translate(0, this.step);
         int[] box = this.getCollisionBox();
         if (box != null && this.canMove) {
            int bottom = this.collideTop(0) + this.collideHeight(0);
            edge = bottom - this.posY;
            this.setPosition(this.posX, box[1] - edge);
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * On a hit, the sprite is placed so its collision top sits one pixel below the obstacle's
    * bottom, box[1] + box[3]. Returns true when blocked or when the top edge is at or above 0.
    */
   private final boolean moveUp(int edge) {
      if (edge > 0) {
         this.translate(0, -this.step);
         int[] box = this.getCollisionBox();
         if (box != null && this.canMove) {
            int offset = this.collideTop(0) - this.posY - 1;
            this.setPosition(this.posX, box[1] + box[3] - offset);
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * On a hit, the collision left edge is set to the obstacle's right edge, box[0] + box[2].
    */
   private final boolean moveLeft(int edge) {
      if (edge > 0) {
         this.translate(-this.step, 0);
         int[] box = this.getCollisionBox();
         if (box != null && this.canMove) {
            int offset = this.collideLeft(0) - this.posX;
            this.setPosition(box[0] + box[2] - offset, this.posY);
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * The offset from posX to the collision right edge is taken before moving. At or past the limit
    * from world.mapHeight(), the sprite is clamped so its right edge sits on that limit, and the
    * obstacle check still runs. Unlike the other helpers, it returns false at the limit when
    * nothing is hit.
    */
   private final boolean moveRight(int edge) {
      int left = this.collideLeft(0);
      int width = this.collideWidth(0);
      int offset = left + width - this.posX;
      if (edge >= this.world.mapHeight()) {
         int newX = this.world.mapHeight() - offset;
         this.setPosition(newX, this.posY);
      } else {
         this.translate(this.step, 0);
      }

      int[] box = this.getCollisionBox();
      if (box != null && this.canMove) {
         this.setPosition(box[0] - offset, this.posY);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The parameter is reused to hold the leading collision edge for the chosen direction. Moving
    * up subtracts 10 from the top, so the move counts as blocked once the top is within 10 pixels
    * of 0.
    */
   public final boolean moveByDirection(int direction) {
      switch(direction) {
      case 0:
         direction = this.collideTop(0);
         direction += this.collideHeight(0);
         return this.moveDown(direction);
      case 1:
         direction = this.collideTop(0);
         direction -= 10;
         return this.moveUp(direction);
      case 2:
         direction = this.collideLeft(0);
         return this.moveLeft(direction);
      case 3:
         direction = this.collideLeft(0);
         direction += this.collideWidth(0);
         return this.moveRight(direction);
      default:
         return false;
      }
   }

   /**
    * Works like moveByDirection, but upward moves use the top edge without the 10-pixel margin.
    */
   public final boolean tryMove(int direction) {
      boolean moved = false;
      switch(direction) {
      case 0:
         direction = this.collideTop(0);
         direction += this.collideHeight(0);
         moved = this.moveDown(direction);
         break;
      case 1:
         direction = this.collideTop(0);
         moved = this.moveUp(direction);
         break;
      case 2:
         direction = this.collideLeft(0);
         moved = this.moveLeft(direction);
         break;
      case 3:
         direction = this.collideLeft(0);
         direction += this.collideWidth(0);
         moved = this.moveRight(direction);
      }

      return moved;
   }

   public final void setFace(boolean show, int faceId) {
      this.showFace = show;
      if (show) {
         // Loads /res/npc/face/<faceId>.png anew on every call that shows the face.
         this.portrait = new Portrait(Drawing.loadImage(new StringBuffer().append("/res/npc/face/").append(faceId).append(".png").toString()), 3, 0, -1);
         this.portrait.frameDelay = 100;
         this.portrait.play();
      } else {
         this.portrait = null;
      }

   }

   /**
    * Tiles are 16 pixels wide. Facing right (action 3) uses the right edge, so posX 40 and width
    * 24 give tile 4; actions 0-2 use posX, and any other action gives 0.
    */
   public final int getTileX() {
      switch(this.currentAction) {
      case 0:
      case 1:
      case 2:
         return this.posX / 16;
      case 3:
         int right = this.posX + this.getWidth();
         return right / 16;
      default:
         return 0;
      }
   }

   /**
    * Facing down uses the collision bottom and the other directions use the collision top; for
    * example, top 40 and height 16 facing down give tile 3.
    */
   public final int getTileY() {
      switch(this.currentAction) {
      case 0:
         int top = this.collideTop(0);
         return (top + this.collideHeight(0)) / 16;
      case 1:
      case 2:
      case 3:
         return this.collideTop(0) / 16;
      default:
         return 0;
      }
   }
}
