/*
 * A sprite that carries its owner sprite. The owner's collision box 0 is kept on the mount's box
 * 1, the owner's movement is disabled while carried, and the owner plays the mount's current
 * action. onAction moves the mount, scrolls the world near the view edge, adjusts the weather
 * effect on vertical moves, then calls alignWith to move the owner. syncToOwner hands movement
 * back to the owner and disables the mount's.
 */
package unnamed;

public final class MountsLayer extends NpcSprite {
    private NpcSprite owner;

    public MountsLayer(GameContext context, NpcSprite owner) {
        super(context, "/res/map/mounts/mountsHu.a", "/res/map/mounts/mountsHu.png");
        // Offset of box 1 from the mount's origin, used to place that box on the owner's box 0.
        int offsetX = collideLeft(1) - this.posX;
        int offsetY = collideTop(1) - this.posY;
        setPosition(owner.collideLeft(0) - offsetX, owner.collideTop(0) - offsetY);
        owner.disableMove();
        this.actionTable = new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 3}};
        // Starts in the owner's current action so both play the same action index.
        startAction(owner.currentAction);
        this.owner = owner;
        this.step = 8;
    }

    public final void onAction(int action) {
        switch (action) {
            case 0:
                // A blocked move returns before alignWith. The rider is only re-aligned when the
                // mount has moved.
                if (tryMove(0)) {
                    return;
                }
                // Scrolls down 8 when the mount is more than 160 pixels below the camera top; the
                // weather update runs only while blocking is false and cameraY is below 320.
                if (posY - GameContext.cameraY > 160) {
                    this.world.scroll(0, 8);
                    if (this.world.weatherScene != null && !this.blocking && GameContext.cameraY < 320) {
                        // Scenes 1004 and 1005 set snow.y directly; other scenes get a parameter
                        // of 3 - step, which is -5 with step 8.
                        if (GameContext.sceneCode != 1004 && GameContext.sceneCode != 1005) {
                            this.world.weatherScene.setParam(this.world.weatherScene.sceneId, (-this.step) + 3);
                            break;
                        } else {
                            this.world.weatherScene.snow.y = 0;
                            break;
                        }
                    }
                }
                break;
            case 1:
                if (tryMove(1)) {
                    return;
                }
                // Upward scrolling stops at cameraY 0, and the weather parameter becomes step,
                // which is 8.
                if (GameContext.cameraY > 0 && posY - GameContext.cameraY <= 160) {
                    this.world.scroll(0, -8);
                    if (this.world.weatherScene != null && !this.blocking) {
                        if (GameContext.sceneCode != 1004 && GameContext.sceneCode != 1005) {
                            this.world.weatherScene.setParam(this.world.weatherScene.sceneId, this.step);
                            break;
                        } else {
                            this.world.weatherScene.snow.y = 5;
                            break;
                        }
                    }
                }
                break;
            case 2:
                if (tryMove(2)) {
                    return;
                }
                // Horizontal moves scroll by 8 around a 120-pixel line and leave the weather
                // alone; left scrolling stops at cameraX 0.
                if (GameContext.cameraX > 0 && posX - GameContext.cameraX <= 120) {
                    this.world.scroll(-8, 0);
                    break;
                }
                break;
            case 3:
                if (tryMove(3)) {
                    return;
                }
                if (posX - GameContext.cameraX > 120) {
                    this.world.scroll(8, 0);
                    break;
                }
                break;
        }
        // Reached on every move that did not return early, even when no scroll happened.
        alignWith(this, this.owner);
    }

    /**
     * Inverse of the constructor's placement: moves target so its box 0 lands on the mount's box
     * 1, then copies the mount's action.
     */
    public final void alignWith(MountsLayer mount, NpcSprite target) {
        int offsetX = target.collideLeft(0) - target.posX;
        int offsetY = target.collideTop(0) - target.posY;
        target.setPosition(mount.collideLeft(1) - offsetX, mount.collideTop(1) - offsetY);
        target.startAction(mount.currentAction);
    }

    public final void onUpdate() {
        // In state 4 the weather parameter is reset to 0.
        if (this.world.weatherScene != null && this.state == 4) {
            this.world.weatherScene.setParam(this.world.weatherScene.sceneId, 0);
        }
    }

    /**
     * The mount stops at the same walls and people as a walker.
     */
    public final int[] getCollisionBox() {
        return this.world.obstacleAt(this);
    }

    public final boolean isBlocked(int action) {
        return false;
    }

    public final boolean isSolid(int action) {
        return false;
    }

    public final boolean isBlockedAt(int x, int y) {
        return false;
    }

    /**
     * Plays action 0, puts the owner at the mount's box 1 and gives movement back to it;
     * enableMove runs before the owner's startAction, and the mount disables itself last.
     */
    public final void syncToOwner() {
        int offsetX = this.owner.collideLeft(0) - this.owner.posX;
        int offsetY = this.owner.collideTop(0) - this.owner.posY;
        playAction(0);
        this.owner.setPosition(collideLeft(1) - offsetX, collideTop(1) - offsetY);
        this.owner.enableMove();
        this.owner.startAction(this.currentAction);
        disableMove();
    }
}
