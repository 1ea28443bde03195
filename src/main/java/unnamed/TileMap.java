/*
 * A tile map layer of 16-pixel tiles with up to four short[][] grids indexed [row][col]; a value
 * above 0 draws frame value - 1 of tileImage. paint works out the visible row and column window
 * from the view. In mode 1 it draws only the base grid; in mode 2 it draws the low and overlay
 * grids, the overlay sprites, and the sorted sprite list around the mid grid. drawSprites uses
 * each sprite's drawState to paint it before the mid grid, so tiles cover it, or after it. The
 * sprite array stays packed in its first spriteCount slots.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Layer {

    public int rowCount;
    public int colCount;
    private Image tileImage;
    public short[][] overlayLayer;
    public short[][] midLayer;
    public short[][] lowLayer;
    public short[][] baseLayer;
    /**
     * Set to 16 and also used by paint as the number of visible columns.
     */
    private int tileSize;
    private int visibleRows;
    /**
     * 1 draws only baseLayer; 2 draws the low, overlay and mid grids with sprites.
     */
    private int renderMode;
    /**
     * Number of used slots in sprites; later slots are null or unused.
     */
    private int spriteCount;
    private SpriteEntry[] sprites;
    private Vector overlays;
    private int viewX;
    private int viewY;
    /**
     * While 0, paint copies the camera position into the view each time; otherwise the last
     * setView values stay.
     */
    public int viewInitialized = 0;
    private int drawX;
    private int drawY;
    public int startCol;
    public int startRow;
    public int endRow;
    public int endCol;

    /**
     * paint dereferences lowLayer and overlayLayer in this mode, so they need to be set with
     * setLayer first; midLayer may stay null.
     */
    public TileMap(int colCount, int rowCount, Image tileImage) {
        this(colCount, rowCount, tileImage, null);
        // Overrides the mode 1 chosen by the four-argument constructor.
        this.renderMode = 2;
        this.ready = 1;
    }

    /**
     * Base-only map: paint draws just baseLayer in mode 1.
     */
    public TileMap(int colCount, int rowCount, Image tileImage, short[][] baseLayer) {
        this.colCount = colCount;
        this.rowCount = rowCount;
        this.tileImage = tileImage;
        this.pixelWidth = colCount * 16;
        this.pixelHeight = rowCount * 16;
        this.tileSize = 16;
        this.visibleRows = 21;
        this.baseLayer = baseLayer;
        this.renderMode = 1;
    }

    private final void insertSprite(Sprite sprite, boolean flagged) {
        // Reuses a free slot when the array is longer than the count; otherwise grows it by
        // exactly one.
        if (this.sprites.length > this.spriteCount) {
            this.sprites[this.spriteCount] = wrapSprite(sprite, flagged);
            return;
        }
        SpriteEntry[] old = this.sprites;
        this.sprites = new SpriteEntry[this.sprites.length + 1];
        System.arraycopy(old, 0, this.sprites, 0, old.length);
        this.sprites[this.sprites.length - 1] = wrapSprite(sprite, flagged);
    }

    private final SpriteEntry wrapSprite(Sprite sprite, boolean flagged) {
        SpriteEntry entry = new SpriteEntry();
        entry.sprite = sprite;
        entry.flagged = flagged;
        return entry;
    }

    public final void addOverlay(Sprite sprite) {
        if (this.overlays == null) {
            this.overlays = new Vector(1, 1);
        }
        this.overlays.addElement(sprite);
    }

    /**
     * Flagged entries are moved on one animation frame each time this map draws, and are never
     * put into drawState 2 or 3.
     */
    public final void addSpriteFlagged(Sprite sprite, boolean flagged) {
        if (this.sprites == null) {
            this.sprites = new SpriteEntry[1];
            this.sprites[0] = wrapSprite(sprite, flagged);
        } else {
            insertSprite(sprite, flagged);
        }
        // Counted here for both paths, after insertSprite has used the old count as the target
        // slot.
        this.spriteCount++;
    }

    public final void addSprite(Sprite sprite) {
        addSpriteFlagged(sprite, false);
    }

    /**
     * Shifts later entries down one slot and nulls the last used slot, so the array stays packed
     * in its first spriteCount entries. A sprite that is not in the list throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void removeSprite(Sprite sprite) {
        if (this.sprites != null) {
            int index = -1;
            for (int i = 0; i < this.spriteCount; i++) {
                // Matches by equals and removes only the first match.
                if (this.sprites[i].sprite.equals(sprite)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException(index);
            }
            int remaining = this.spriteCount - index - 1;
            if (remaining > 0) {
                System.arraycopy(this.sprites, index + 1, this.sprites, index, remaining);
            }
            this.spriteCount--;
            this.sprites[this.spriteCount] = null;
            return;
        }
    }

    public final void setLayer(short[][] layer, byte layerId) {
        // Ids 1, 2 and 3 pick the low, mid and overlay grids, and any other id sets the base grid,
        // the same mapping getTile uses.
        switch (layerId) {
            case 1:
                this.lowLayer = layer;
                return;
            case 2:
                this.midLayer = layer;
                return;
            case 3:
                this.overlayLayer = layer;
                return;
            default:
                this.baseLayer = layer;
                return;
        }
    }

    public final void setView(int x, int y) {
        this.viewX = x;
        this.viewY = y;
    }

    public final void paint(Graphics graphics) {
        if (this.viewInitialized == 0) {
            setView(GameContext.cameraX, GameContext.cameraY);
        }
        // Worked: viewX 100 and viewY 40 give startCol 6 and startRow 2. The ends are capped at
        // colCount and rowCount; otherwise 16 columns and 21 rows, enough to cover 240 by 320
        // pixels at any offset.
        this.startCol = this.viewX / 16;
        this.startRow = this.viewY / 16;
        if (this.startRow < 0) {
            this.startRow = 0;
        }
        if (this.startCol < 0) {
            this.startCol = 0;
        }
        this.endRow = this.startRow + this.visibleRows > this.rowCount ? this.rowCount : this.startRow + this.visibleRows;
        this.endCol = this.startCol + this.tileSize > this.colCount ? this.colCount : this.startCol + this.tileSize;
        // The window is computed before the visibility check, so the public start and end fields
        // update even for a hidden map.
        if (!this.visible) {
            return;
        }
        switch (this.renderMode) {
            case 1:
                drawLayer(graphics, this.baseLayer);
                return;
            case 2:
                drawLayer(graphics, this.lowLayer);
                drawLayer(graphics, this.overlayLayer);
                // Overlay sprites are painted above the low and overlay grids, but before the
                // listed sprites and the mid grid.
                if (this.overlays != null) {
                    for (int i = 0; i < this.overlays.size(); i++) {
                        ((Sprite) this.overlays.elementAt(i)).paint(graphics);
                    }
                }
                drawSprites(graphics);
                break;
            default:
                break;
        }
    }

    private final void drawLayer(Graphics graphics, short[][] layer) {
        if (!this.visible) {
            return;
        }
        // drawX walks the columns and snaps back to startCol * 16 at each row, while drawY steps
        // one tile per row.
        this.drawX = this.startCol * 16;
        this.drawY = this.startRow * 16;
        for (int row = this.startRow; row < this.endRow; row++) {
            for (int col = this.startCol; col < this.endCol; col++) {
                // Values of 0 or less are empty; others select frame value - 1.
                if (layer[row][col] > 0) {
                    Drawing.drawFrame(graphics, this.tileImage, this.drawX, this.drawY, 16, 16, 0, layer[row][col] - 1, 0);
                }
                this.drawX += 16;
            }
            this.drawX = this.startCol * 16;
            this.drawY += 16;
        }
        // Afterwards the clip is set to a 240 by 320 rectangle at the view origin.
        graphics.setClip(this.viewX, this.viewY, 240, 320);
    }

    // Orders entries by their bottom edge so lower sprites are drawn later.
    private static final void sortSprites(SpriteEntry[] entries, int count) {
        // Worked: bottoms 50, 30, 40 become 40, 30, 50 and then 30, 40, 50 in the first pass; the
        // next pass finds nothing to swap.
        for (int i = 0; i < count; i++) {
            Sprite sprite = entries[i].sprite;
            for (int j = count - 1; j > i; j--) {
                Sprite other = entries[j].sprite;
                if (sprite.posY + sprite.getHeight() > other.posY + other.getHeight()) {
                    SpriteEntry tmp = entries[j];
                    entries[j] = entries[i];
                    entries[i] = tmp;
                    // Tracks the entry now at i so the next comparison uses it.
                    sprite = tmp.sprite;
                }
            }
        }
    }

    private final void drawSprites(Graphics graphics) {
        if (this.sprites != null) {
            sortSprites(this.sprites, this.spriteCount);
            // Marks drawState for each sprite against every nonzero mid tile in view; state 1 is
            // final, while 2 and 3 can still become 1 on a later tile.
            if (this.midLayer != null) {
                for (int row = this.startRow; row < this.endRow; row++) {
                    for (int col = this.startCol; col < this.endCol; col++) {
                        if (this.midLayer[row][col] != 0) {
                            for (int i = 0; i < this.spriteCount; i++) {
                                Sprite sprite = this.sprites[i].sprite;
                                if (sprite.drawState != 1) {
                                    int x1 = sprite.collideLeft(0);
                                    int y1 = sprite.collideTop(0);
                                    int w1 = sprite.collideWidth(0);
                                    int h1 = sprite.collideHeight(0);
                                    int x2 = sprite.collideLeft(1);
                                    int y2 = sprite.collideTop(1);
                                    int w2 = sprite.collideWidth(1);
                                    int h2 = sprite.collideHeight(1);
                                    // Box 0 touching the tile always puts the sprite under the mid
                                    // grid.
                                    if (Sprite.overlaps(x1, y1, w1, h1, col * 16, row * 16, 16, 16)) {
                                        sprite.drawState = 1;
                                    } else if (Sprite.overlaps(x2, y2, w2, h2, col * 16, row * 16, 16, 16)) {
                                        try {
                                            // Box 1 alone counts only when box 0's top is below
                                            // this tile's top, the overlay tile in the next row is
                                            // empty and the sprite is not blocking; a next row
                                            // past the grid's end throws and is ignored.
                                            if (y1 > row * 16 && this.overlayLayer[row + 1][col] == 0 && !sprite.blocking) {
                                                sprite.drawState = 1;
                                            }
                                        } catch (Exception e) {}
                                    } else if (!sprite.blocking && !Sprite.overlaps(x2, y2, w2, h2, col * 16, row * 16, 16, 16) && !this.sprites[i].flagged) {
                                        sprite.drawState = 2;
                                    } else if (sprite.blocking && !Sprite.overlaps(sprite.posX, sprite.posY, sprite.getWidth(), sprite.getHeight(), col * 16, row * 16, 16, 16) && !this.sprites[i].flagged) {
                                        sprite.drawState = 3;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (this.sprites != null) {
                for (int i = 0; i < this.spriteCount; i++) {
                    Sprite sprite = this.sprites[i].sprite;
                    // A state 3 sprite sends itself and every later sprite not in state 1 to state
                    // 0, so they paint over the mid grid; earlier sprites already painted are
                    // unaffected.
                    if (sprite.drawState == 3 && !this.sprites[i].flagged) {
                        for (int j = i + 1; j < this.spriteCount; j++) {
                            if (this.sprites[j].sprite.drawState != 1) {
                                this.sprites[j].sprite.drawState = 0;
                            }
                        }
                        sprite.drawState = 0;
                    } else {
                        // Flagged entries always reach this branch, so each draw advances them one
                        // frame.
                        if (this.sprites[i].flagged) {
                            sprite.nextFrame();
                        }
                        // States 1 and 2 paint here, under the mid grid drawn next.
                        if (sprite.drawState == 1 || sprite.drawState == 2) {
                            sprite.paint(graphics);
                        }
                    }
                }
            }
        }
        // The mid grid is drawn even when the sprite list is empty.
        if (this.midLayer != null) {
            drawLayer(graphics, this.midLayer);
        }
        if (this.sprites != null) {
            for (int i = 0; i < this.spriteCount; i++) {
                Sprite sprite = this.sprites[i].sprite;
                // Painting state 0 before clearing states 1 and 2 keeps a sprite already painted
                // under the grid from being painted a second time.
                if (sprite.drawState == 0) {
                    sprite.paint(graphics);
                }
                if (sprite.drawState == 1 || sprite.drawState == 2) {
                    sprite.drawState = 0;
                }
            }
        }
    }

    public final int getTile(int col, int row, int layer) {
        if (col >= 0 && col < this.colCount && row >= 0 && row < this.rowCount) {
            switch (layer) {
                case 1:
                    return this.lowLayer[row][col];
                case 2:
                    return this.midLayer[row][col];
                case 3:
                    return this.overlayLayer[row][col];
                default:
                    return this.baseLayer[row][col];
            }
        }
        // Coordinates outside the map return 1 on every layer.
        return 1;
    }

    /**
     * Pairs a sprite with the flag that advances its frame on each draw and keeps it out of states
     * 2 and 3.
     */
    private static final class SpriteEntry {
        public Sprite sprite;
        public boolean flagged;
    }
}
