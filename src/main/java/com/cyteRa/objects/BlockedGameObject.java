/*
 * Touchable atlas actor that draws a dark drop shadow under itself and carries a lock icon child
 * whose visibility follows the blocked flag. The flag is recomputed from the screen's action
 * resolver whenever setSceneObject or refreshLock runs, and showBuyDialog asks the resolver to
 * offer the object, with a callback that makes the screen notify its scene objects. On the first
 * draw the lock is placed at a corner or the centre and scaled to a third of the larger size
 * ratio.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyteRa.actions.Identifiable;
import com.cyteRa.core2.BaseScreen;

/**
 * Scene object which shows a lock icon while the action resolver reports it as blocked.
 */
public class BlockedGameObject extends AtlasActor {

    protected Identifiable sceneObject;
    public enum LockAlign {BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT, CENTER}

    public LockAlign lockAlign = LockAlign.BOTTOM_RIGHT;
    private boolean blocked = true;
    /**
     * Set after the first draw positions the lock, so later size changes neither move nor rescale
     * it.
     */
    private boolean lockPositioned = false;
    private float slotScale = 1f;
    protected BaseScreen screen;
    private AtlasActor lockIcon;

    /**
     * clone and copy both go through duplicate, so the result is a BlockedGameObject.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    @Override
    public AtlasActor copy() throws CloneNotSupportedException {
        return duplicate();
    }

    public BlockedGameObject(String regionName, boolean addToStage, boolean useSeparateBatch, BaseScreen screen) {
        super(regionName, addToStage, useSeparateBatch);

        this.screen = screen;
        this.setTouchable(Touchable.enabled);

        // The lock is a child that is not added to the stage on its own. Its region name becomes
        // "lock", and it loads on its own first draw, which runs inside super.draw, so it is sized
        // before this object positions it.
        lockIcon = new AtlasActor(regionName + "-lock", false, true);
        lockIcon.atlasRegionName = "lock";
        addActor(lockIcon);
    }

    public float getSlotScale() {
        return slotScale;
    }

    public void setSlotScale(float slotScale) {
        this.slotScale = slotScale;
    }

    public void showBuyDialog() {
        if (screen.mActionResolver!=null) {
            // Without a resolver nothing happens; the screen notifies its objects only when the
            // resolver runs the callback.
            screen.mActionResolver.showWantToBuyDialog(sceneObject, new Runnable() {
                @Override
                public void run() {
                    screen.notifyObjectsOnSceneShow();
                }
            });
        }
    }

    public BlockedGameObject(String name, boolean addToStage, BaseScreen screen) {
        this(name, addToStage, true, screen);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // While either alpha is at or below 0.01 nothing is drawn, and the lock is not positioned
        // either.
        if (parentAlpha <= .01f || this.getColor().a <= 0.01f) return;

        if (region!=null) {
            // Shadow: a copy tinted 0.15 grey at 80% of the effective alpha, offset 2 right and 2
            // down, drawn before the actor itself.
            batch.setColor(0.15f,0.15f,0.15f,.8f*this.getColor().a*parentAlpha);
            batch.draw(region, this.getX() + 2,this.getY() - 2, this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(),this.getScaleY(),this.getRotation());
        }
        // The blend-mode paths receive parentAlpha as it is; the plain path gets it multiplied by
        // this actor's alpha.
        if (grayBlend || this.doubleDraw || this.additiveBlend) {
            super.draw(batch, parentAlpha);
        } else {
            super.draw(batch, getColor().a*parentAlpha);
        }

        if (!lockPositioned) {

            // Coordinates are in this object's local space, and an axis not set keeps the lock's
            // current value. The origin goes to the aligned corner, so scaling grows the lock away
            // from that corner.
            if (lockAlign == LockAlign.BOTTOM_RIGHT) {
                lockIcon.setX(this.getWidth()-lockIcon.getWidth());
                lockIcon.setOrigin(lockIcon.getWidth(),0);
            } else if (lockAlign == LockAlign.BOTTOM_LEFT) {
                lockIcon.setX(0);
                lockIcon.setOrigin(0,0);
            } else if (lockAlign == LockAlign.TOP_RIGHT) {
                lockIcon.setX(this.getWidth()-lockIcon.getWidth());
                lockIcon.setY(this.getHeight()-lockIcon.getHeight());
                lockIcon.setOrigin(lockIcon.getWidth(),lockIcon.getHeight());
            } else if (lockAlign == LockAlign.TOP_LEFT) {
                lockIcon.setY(this.getHeight()-lockIcon.getHeight());
                lockIcon.setOrigin(0,lockIcon.getHeight());
            } else if (lockAlign == LockAlign.CENTER) {
                lockIcon.setX(this.getWidth()/ 2f - lockIcon.getWidth() /2f);
                lockIcon.setY(this.getHeight() / 2f - lockIcon.getHeight() /2f);
                lockIcon.setOrigin(lockIcon.getWidth()/ 2f, lockIcon.getHeight()/ 2f);
            }
            lockPositioned = true;

            // Example: an object of 120x60 and a lock of 30x30 give max(4, 2) = 4, so the lock is
            // scaled by 4/3, about 1.33.
            float scale = Math.max(this.getWidth() / lockIcon.getWidth(), this.getHeight() / lockIcon.getHeight());
            lockIcon.setScale(scale / 3f);
        }
    }

    @Override
    public void refreshLock() {
        updateLockState();
    }

    public BlockedGameObject duplicate() throws CloneNotSupportedException {
        // The shallow copy from AtlasActor.copy shares lockIcon and screen with this object.
        this.show();
        return (BlockedGameObject) super.copy();
    }

    public void setSceneObject(Identifiable sceneObject) {
        this.sceneObject = sceneObject;
        updateLockState();
    }

    public boolean isBlocked() {
        return blocked;
    }

    private void updateLockState() {
        // Id 555 is always unblocked. Without screen or resolver the previous value stays, and it
        // starts as true. sceneObject must already be set.
        if (sceneObject.getId()==555)
            blocked = false;
        else if (screen!=null)
            if (screen.mActionResolver!=null)
                blocked = screen.mActionResolver.isObjectBlocked(sceneObject);

        lockIcon.setVisible(blocked);
    }
}
