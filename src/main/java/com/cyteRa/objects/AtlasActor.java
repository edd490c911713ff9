/*
 * Scene2d group that draws one texture atlas region, a frame animation built from atlas regions,
 * or particle effects, with optional pixel-accurate touch testing. Regions load lazily: draw calls
 * show, which finds atlasRegionName in the pack chosen by atlasFolder and atlasPrefix and sizes
 * the actor from it when it has no size yet. An animation waits after startAnimation until draw
 * counts down its delay and loadAnimation builds or reuses the shared cached Animation;
 * updateAnimation then swaps the region each frame. The blend switch, hit buffer, last hit actor
 * and debug renderer are static and shared by every instance.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.ViewController;
import com.cyteRa.core.Assets;
import com.cyteRa.core.GameConfig;

/**
 * Actor with method to use texture atlas
 */
public class AtlasActor extends Group implements ViewController, Cloneable {

    /** Particle effects */
    public ObjectMap<String, ParticleEffect> particles;

    /** Animations */
    public Animation<TextureRegion> animation;
    /**
     * Region currently drawn; when it is null and atlasRegionName is non-empty, draw reloads it
     * through show.
     */
    public TextureRegion region;
    private Color tint;
    /**
     * Set by startAnimation and cleared by updateAnimation when a timed non-looping play ends.
     */
    public boolean animating = false;
    /**
     * Seconds since the animation started, advanced by the frame delta; reset to zero only when a
     * timed playback stops.
     */
    private float animTime = 0f;
    private final OrthographicCamera camera  = (OrthographicCamera)BaseGame.gameStage.getCamera();
    /**
     * One ShapeRenderer shared by all instances for the debug outline drawn at the end of draw.
     */
    public static final ShapeRenderer debugRenderer = new ShapeRenderer();

    /**
     * Sine and cosine of the rotation, refreshed on each rotateAroundOrigin call.
     */
    private float sinRot;
    private float cosRot;
    /**
     * Lazily created 1x1 RGBA pixmap that receives the single pixel read back in hit.
     */
    private static Pixmap pixelMap;
    /**
     * Offscreen buffer of the virtual game size, created on first use and shared by all actors; it
     * holds the image of the last actor drawn for hit testing.
     */
    private static FrameBuffer hitBuffer;
    /**
     * Actor whose image hitBuffer holds; while hit keeps being called on that same actor the
     * redraw is skipped and only the pixel is read.
     */
    private static AtlasActor lastHitActor;
    /**
     * Global switch for the pixel test in hit; an actor is tested only when hitTestable is also
     * set on it.
     */
    private static boolean hitTestEnabled;
    public static void setHitTestEnabled(boolean value) {
        hitTestEnabled = value;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // The bounds test runs first; the pixel test below can only turn a hit into a miss, never
        // the reverse.
        final Actor result = super.hit(x, y, touchable);

        if (hitTestEnabled && hitTestable && result!=null) {
            if (hitBuffer == null) {
                hitBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, BaseGame.VIRTUAL_GAME_WIDTH, BaseGame.VIRTUAL_GAME_HEIGHT, false);
            }
            if (pixelMap==null) {
                pixelMap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            }

            // Redraws only when the buffer holds another actor's image; the buffer is cleared to
            // transparent so pixels the actor does not cover read back with zero alpha.
            if (lastHitActor==null || (lastHitActor!=null && !lastHitActor.equals(this))) {

                hitBuffer.begin();
                Gdx.graphics.getGL20().glClearColor(0f,0f,0f,0f);
                com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                BaseGame.gameStage.getBatch().begin();
                // With -1 the batch stops setting its own blend function, so the separate function
                // set next stays in effect; its alpha terms ONE and ONE_MINUS_SRC_ALPHA leave the
                // buffer's alpha equal to the coverage built up by the drawn pixels.
                BaseGame.gameStage.getBatch().setBlendFunction(-1, -1);


                Gdx.graphics.getGL20().glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

                //draw

                float savedX = this.getX();
                // Drawn at the buffer origin with unit scale so the local hit coordinates map
                // straight to buffer pixels: a touch at local (12, 30) reads buffer pixel (12,
                // 30). Position and both scales are restored afterwards, so the on-screen actor is
                // unchanged.
                float savedY = this.getY();
                float scaleX = this.getScaleX();
                float scaleY = this.getScaleY();

                this.setPosition(0f, 0f);
                this.setScale(1f);
                this.draw(BaseGame.gameStage.getBatch(),1f);
                this.setPosition(savedX, savedY);
                this.setScaleX(scaleX);
                this.setScaleY(scaleY);


                // Puts back the standard alpha blend before ending, because the stage batch is
                // also used for normal drawing.
                BaseGame.gameStage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                BaseGame.gameStage.getBatch().end();
                hitBuffer.end();

                lastHitActor = this;
            }

            // The buffer is bound again because glReadPixels reads from the framebuffer bound at
            // the time.
            hitBuffer.begin();

            // An alignment of 1 packs the single RGBA pixel exactly into the four bytes of
            // pixelMap.
            com.badlogic.gdx.Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
            com.badlogic.gdx.Gdx.gl.glReadPixels((int)x, (int)y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixelMap.getPixels());
            hitBuffer.end();

            // getPixel returns RGBA8888, so the low byte is alpha; any non-zero alpha counts as a
            // hit, and a fully transparent pixel returns null so the touch passes to the actors
            // below.
            return ((pixelMap.getPixel(0, 0) & 0x000000ff) > 0) ? result : null;

        }

        return result;
    }

    /**
     * Replaces the region directly; unlike loadRegion it neither sizes the actor nor touches
     * filterPending.
     */
    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    /**
     * Blend modes read by drawWithBlend in this order, so additiveBlend wins over grayBlend and
     * both win over doubleDraw.
     */
    protected boolean doubleDraw = false;
    protected boolean additiveBlend = false;
    protected boolean grayBlend = false;

    /** Specific texture atlas region name */
    public String atlasRegionName = "";

    /** Pack prefix for folder */
    public String atlasPrefix = "";

    /**
     * Different atlas in same folder e.g.
     * data/atlas/particles/particles.pack
     *             /main/main.pack
     */
    public String atlasFolder = "main";

    /**
     * When false, draw turns batch blending off around drawWithBlend so the region overwrites what
     * lies beneath.
     */
    private boolean useSeparateBatch = true;

    /** Enables per-pixel hit detection against the drawn region in hit() */
    private boolean hitTestable = false;

    /** Actor overall base scale */
    private float baseScale = 1.0f;

    /**
     * True only when baseScale differs from 1.0 by more than 0.01; together with resetParticles it
     * makes drawParticles move the effects once to the origin point.
     */
    private boolean scaleChanged = false;
    private boolean resetParticles = false;
    private boolean particlesReady = true;

    protected boolean fitToParent = false;
    protected boolean centerInParent = false;
    private AnimationData.Info animInfo;

    /**
     * Taken from the first addParticleEffect call only; when true every effect follows the actor's
     * origin point each frame.
     */
    private boolean particlesLoop;

    /**
     * Copied into filterPending on each loadRegion, so each newly loaded region gets its texture
     * filter set on its first draw.
     */
    private boolean defaultFilterPending = true;
    /**
     * While true, drawWithBlend sets linear min and mag filtering on the region's texture and then
     * clears the flag.
     */
    protected boolean filterPending = true;


    public boolean pendingFlag = false;
    /**
     * Chooses whether draw paints the particles before the region and children, so they appear
     * beneath them, or after, so they appear on top.
     */
    public boolean drawParticlesFirst = false;
    public boolean particlesHidden = false;

    /**
     * Corners used by the debug outline in draw; rotateAroundOrigin replaces them with new vectors
     * on each draw.
     */
    private Vector2 bottomLeft = new Vector2(0, 0);
    private Vector2 topLeft = new Vector2(0, 0);
    private Vector2 topRight = new Vector2(0, 0);
    private Vector2 bottomRight = new Vector2(0, 0);

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which loads the region first and then makes a shallow Object.clone.
        return copy();
    }

    public AtlasActor() {
        // Each actor built with this constructor is attached to the stage root at once.
        BaseGame.gameStage.getRoot().addActor(this);
        // With baseScale at its 1.0 default this leaves scaleChanged false.
        scaleChanged = baseScale > 0.99f && baseScale < 1.01f ? false : true;
        this.setTouchable(Touchable.disabled);
    }

    /**
     * atlasRegionName is only stored here; the region is looked up on the first draw through show.
     */
    public AtlasActor(String name, String atlasRegionName, boolean addToStage) {
        this.setName(name);
        this.atlasRegionName = atlasRegionName;

        if (addToStage)
            BaseGame.gameStage.getRoot().addActor(this);

        this.setTouchable(Touchable.disabled);
    }

    public AtlasActor(String name, boolean addToStage, boolean useSeparateBatch) {
        // name serves as both the actor name and the atlas region name.
        this(name, name, addToStage);
        this.useSeparateBatch = useSeparateBatch;

    }

    public void setTouchEnabled(boolean flag) {
        this.setTouchable(flag ? Touchable.enabled : Touchable.disabled);
    }

    public void addClickHandler(final ActorClickListener clickListener) {
        addListener(new ClickListener() {

            // Fires on press rather than release, and returning true keeps the rest of the touch
            // for this listener; it only receives touches when the actor is touchable, which
            // setTouchEnabled switches.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (clickListener!=null)
                    clickListener.onClick(AtlasActor.this);

                return true;
            }

        });
    }

    public void setOriginX(float originX) { super.setOriginX(originX);}
    public void setOriginY(float originY) { super.setOriginY(originY);}
    public void setWidth(float width) {super.setWidth(width);}
    public void setHeight(float height) {super.setHeight(height);}
    public void setScaleX(float scaleX) {super.setScaleX(scaleX);}
    public void setScaleY(float scaleY) {super.setScaleY(scaleY);}
    public float getOriginX() {return super.getOriginX();}
    public float getWidth() {return super.getWidth();}
    public float getHeight() {return super.getHeight();}
    public float getOriginY() {return super.getOriginY();}
    public float getUnrotatedX() {return super.getX();}

    /**
     * Rotates the point (x, y) by the actor's rotation in degrees about the pivot (getX() +
     * originX, getY() + originY) and returns a new vector. Example: rotation 90, pivot (10, 10),
     * point (20, 10): sin 1 and cos 0 give xr = 10 + 0 - 0 = 10 and yr = 10 + 0 + 10 = 20, so the
     * result is (10, 20).
     */
    public Vector2 rotateAroundOrigin(float x,float y) {
        sinRot = MathUtils.sinDeg(getRotation());
        cosRot = MathUtils.cosDeg(getRotation());
        float xr = (getX()+getOriginX() + (x-(getX()+getOriginX()))*cosRot -(y-(getY()+getOriginY()))*sinRot);
        float yr = (getY()+getOriginY() + (y-(getY()+getOriginY()))*cosRot +(x-(getX()+getOriginX()))*sinRot);
        return new Vector2(xr,yr);
    }

    public float getUnrotatedY() {return super.getY();}
    public void setUnrotatedX(float x) {super.setX(x);}
    public void setUnrotatedY(float y) {super.setY(y);}
    public void setUnrotatedPosition(float x, float y) {super.setX(x); super.setY(y);}

    private static boolean altBlend = false;

    public void centerOrigin() {
        setOriginX(getWidth() * 0.5f);
        setOriginY(getHeight() * 0.5f);
    }

    /**
     * Global switch: when true, the default draw path and the particles use a separate blend
     * function whose alpha terms are ONE and ONE_MINUS_SRC_ALPHA, the same one hit uses.
     */
    public static void setAltBlend(boolean flag) { altBlend = flag; }

    /**
     * Expects region to be non-null; draw checks this before calling.
     */
    protected void drawWithBlend(Batch batch, float parentAlpha) {

        if (filterPending) {
            region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            filterPending = false;
        }

        // getColor returns the actor's own Color object, so tint follows later colour changes
        // without copying.
        tint = this.getColor();

        if (additiveBlend) {

            batch.setColor(tint.r, tint.g, tint.b, tint.a * parentAlpha);
            // Additive: SRC_ALPHA, ONE adds the tinted region onto what lies beneath, brightening
            // it; the standard alpha blend is restored right after.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        } else if (grayBlend) {

            // Draws only a dark 30% grey copy with ONE, ONE_MINUS_SRC_ALPHA; the tint and the
            // standard blend are set afterwards for whatever the batch draws next.
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            batch.setColor(.3f,.3f,.3f,1f);
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

            batch.setColor(tint.r, tint.g, tint.b, tint.a * parentAlpha);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        } else if (doubleDraw) {

            // The first pass uses the tint at the parent's alpha alone, ignoring the actor's own
            // alpha; the second adds the region again additively at the actor's alpha, so lowering
            // the actor's alpha fades only the added glow.
            batch.setColor(tint.r, tint.g, tint.b, parentAlpha);
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            batch.setColor(tint.r, tint.g, tint.b, tint.a * parentAlpha);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        } else {

            // Skips the draw once either alpha is at or below 0.01.
            if (parentAlpha <= .01f || tint.a <= 0.01f) return;

            batch.setColor(tint.r, tint.g, tint.b, tint.a * parentAlpha);

            // default blend if not specified
            if (altBlend) {
                // -1 keeps the batch from setting its own blend function, so the separate function
                // set next applies to this draw.
                batch.setBlendFunction(-1,-1);
                Gdx.graphics.getGL20().glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
            else {
                batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }

        }
    }

    /**
     * Advances animTime by the frame delta and picks the key frame. A looping animation runs
     * forever. A non-looping one cycles until playTime seconds have passed, then either holds its
     * last frame (playTime 0) or stops. Example: playTime 1.5 with six frames of 0.1 s cycles 2.5
     * times, then animating turns false, and the region becomes null if clearOnFinish is set.
     */
    private void updateAnimation() {
        animTime +=Gdx.graphics.getDeltaTime();

        if (animInfo.looping) {
            region = animation.getKeyFrame(animTime, true);
        } else {

            if (animInfo.playTime >= animTime) {
                region = animation.getKeyFrame(animTime, true);
            } else {

                // With playTime 0 the non-looping key frame stays on the last frame, and animating
                // stays true.
                if (animInfo.playTime == 0) {
                    // play to end
                    region = animation.getKeyFrame(animTime, false);
                } else {

                    if (animInfo.clearOnFinish)
                        region = null;

                    animTime = 0f;
                    animating = false;
                }
            }
        }
    }

    /**
     * Only records the info. The frames load in draw once the delay has run out, and this happens
     * only while region is null and atlasRegionName is empty; resetRegion sets both. animTime is
     * not reset here.
     */
    public void startAnimation(AnimationData.Info animationInfo) {
        animating = true;
        animInfo = animationInfo;
    }

    /**
     * Reloads the effect definition for key from its particle text file, using images from the
     * particles atlas, and places it at the actor's origin point. The key must already be in
     * particles, and the particles atlas must be loaded in the asset manager.
     */
    public void restartParticles(String key) {
        ParticleEffect pe = particles.get(key);
        pe.load(Gdx.files.internal("data//particles/" + key + ".txt"), Assets.getManager().get("data/atlas/particles/particles.pack", TextureAtlas.class));
        pe.setPosition(this.getUnrotatedX() + this.getOriginX(), this.getUnrotatedY() + this.getOriginY());
    }

    public void setDoubleDraw(boolean doubleDraw) { this.doubleDraw = doubleDraw; }
    public boolean isDoubleDraw() { return doubleDraw; }
    public boolean isAdditiveBlend() { return additiveBlend; }
    public boolean isGrayBlend() { return grayBlend; }

    /**
     * The first call creates the map and fixes particlesLoop for all effects; later calls ignore
     * loop. The new effect has no emitters, so drawParticles loads it through restartParticles on
     * the next draw. A repeated name replaces the earlier effect.
     */
    public void addParticleEffect(String particleName, Boolean loop) {

        if (particles == null) {
            particles = new ObjectMap<String, ParticleEffect>();
            particlesLoop = loop;
        }

        ParticleEffect pe = new ParticleEffect();
        particles.put(particleName, pe);
    }

    /**
     * The map stays non-null, so particlesLoop keeps the value set by the first addParticleEffect.
     */
    public void clearParticles() {
        if (particles!=null) {
            if (particles.size>0) {
                particles.clear();
            }
        }
    }

    /**
     * Uses the animation cached in Assets.animations under animInfo.name, and builds it only on a
     * miss. The frames are the regions name-f1, name-f2 and so on in the atlasFolder pack, counted
     * until the first gap, so at least f1 must exist.
     */
    public void loadAnimation() {
        animation = Assets.animations.get(animInfo.name);
        if (animation==null) {
            Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>();
            // Counting starts at f1 again when the cached animation was released.
            animInfo.frameCount = 1;

            // count frames
            while (true) {

                // Example: with f1 to f4 in the atlas the loop adds four regions and stops at f5,
                // and the decrement leaves frameCount at 4.
                TextureAtlas.AtlasRegion ar = Assets.getManager().get("data/atlas/" + atlasFolder + "/" + atlasFolder + ".pack",TextureAtlas.class).findRegion(animInfo.name + "-f" + animInfo.frameCount);
                if (ar != null) {
                    regions.add(ar);
                    animInfo.frameCount++;
                } else {
                    animInfo.frameCount--;
                    break;
                }
            }


            int i = animInfo.frameCount;

            // Ping-pong appends the inner frames in reverse, from f(n-1) down to f2: for n = 4 the
            // sequence becomes f1 f2 f3 f4 f3 f2, which loops back to f1 without repeating the end
            // frames.
            if (animInfo.pingPong) {
                animInfo.frameCount += (animInfo.frameCount - 1);
                while (i > 2) {
                    regions.add(Assets.getManager().get("data/atlas/" + atlasFolder + "/" + atlasFolder + ".pack", TextureAtlas.class).findRegion(animInfo.name + "-f" + (i - 1)));
                    i--;
                }
            }

            // Stored under the name, so later actors whose Info has the same name reuse these
            // frames and this frameDuration until releaseAnimation removes the entry.
            Assets.animations.put(animInfo.name, new Animation<TextureRegion>(animInfo.frameDuration,regions));
            animation = Assets.animations.get(animInfo.name);
        }


        // Shows the first frame at once and takes its size for each dimension that is still zero.
        region = animation.getKeyFrame(0, false);

        if (this.getWidth()==0) this.setWidth(region.getRegionWidth());
        if (this.getHeight()==0) this.setHeight(region.getRegionHeight());
    }

    /**
     * Runs over every effect on each draw. An effect without emitters is loaded and the loop stops
     * for this frame, so at most one effect loads per draw. Other effects draw, advancing their
     * simulation by the frame delta, only while the actor's alpha exceeds 0.1 and particlesHidden
     * is false; otherwise their time does not advance.
     */
    public void drawParticles(Batch batch, float parentAlpha) {

        if (particles!=null && particles.size>0) {
            for (String key : particles.keys()) {

                if (particlesLoop) {
                    // Looping effects follow the actor's origin point each frame; the others stay
                    // where restartParticles placed them.
                    particles.get(key).setPosition(this.getUnrotatedX() + this.getOriginX(), this.getUnrotatedY() + this.getOriginY());
                }

                if (scaleChanged && resetParticles) {
                    resetParticles = false;
                    particlesReady = true;
                    particles.get(key).setPosition(this.getUnrotatedX() + this.getOriginX(), this.getUnrotatedY() + this.getOriginY());
                }

                if (particles.get(key).getEmitters().size==0) {
                    restartParticles(key);
                    break;
                } else {

                    if (this.getColor().a>.1f && !particlesHidden) {
                        if (particles.get(key) != null) {

                            if (altBlend) {
                                batch.setBlendFunction(-1,-1);
                                Gdx.graphics.getGL20().glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                                particles.get(key).draw(batch, com.badlogic.gdx.Gdx.graphics.getDeltaTime());
                                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                            } else {
                                particles.get(key).draw(batch, com.badlogic.gdx.Gdx.graphics.getDeltaTime());
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Order per frame: particles if drawParticlesFirst, then the region (animated or static) or a
     * lazy load, then children, then particles otherwise, then the optional debug outline.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {

        if (!this.isVisible()) {
            return;
        }

        if (drawParticlesFirst)
            drawParticles(batch, parentAlpha);

        if (region!=null) {

            if (animating) {
                updateAnimation();
            }

            // updateAnimation may have set region to null when a timed animation ends with
            // clearOnFinish; the return then also skips children and the later particles for this
            // frame.
            if (region==null) return;

            if (!useSeparateBatch) {
                // With blending off the region draws opaque, overwriting the pixels beneath;
                // blending is switched back on for the draws that follow.
                batch.disableBlending();
                drawWithBlend(batch,parentAlpha);
                batch.enableBlending();
            } else {
                drawWithBlend(batch,parentAlpha);
            }


        } else if (region == null && !atlasRegionName.equals("")) {
            // Lazy load: the region found here is drawn from the next frame on.
            this.show();

        }
        else if (animating) {

            // The delay is counted down on the caller's Info object itself, so that object keeps
            // the reduced value.
            if (animInfo.delay <= 0) {
                loadAnimation();
            } else {
                animInfo.delay -= com.badlogic.gdx.Gdx.graphics.getDeltaTime();
            }

        }

        if (getChildren().size > 0) {
            // Children draw through Group.draw with this actor's alpha folded into parentAlpha.
            super.draw(batch, getColor().a*parentAlpha);
        }

        if (!drawParticlesFirst)
            drawParticles(batch, parentAlpha);

        // Outlines the rotated bounds of actors that have listeners while GameConfig.musicMuted is
        // set. The stage batch is ended first because the ShapeRenderer issues its own draw calls,
        // and the batch is begun again at the end.
        if (GameConfig.musicMuted && getListeners().size>0) {
            // draw bounds
            BaseGame.gameStage.getBatch().end();
            debugRenderer.setProjectionMatrix(BaseGame.camera.combined);
            debugRenderer.setTransformMatrix(BaseGame.gameStage.getBatch().getTransformMatrix());
            debugRenderer.begin(ShapeRenderer.ShapeType.Line);

            bottomLeft = rotateAroundOrigin(getX(), getY());
            topLeft = rotateAroundOrigin(getX(), getY() + getHeight());
            topRight = rotateAroundOrigin(getX() + getWidth(),getY() + getHeight());
            bottomRight = rotateAroundOrigin(getX()+ getWidth(),getY());

            debugRenderer.line(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y);
            debugRenderer.line(topLeft.x, topLeft.y, topRight.x, topRight.y);
            debugRenderer.line(topRight.x, topRight.y, bottomRight.x, bottomRight.y);
            debugRenderer.line(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y);
            // Switching to filled shapes needs an end and a begin; the origin dot is drawn only
            // when the origin is not at the corner.
            if (getOriginX()!=0 || getOriginY()!=0) {
                debugRenderer.end();
                debugRenderer.begin(ShapeRenderer.ShapeType.Filled);
                debugRenderer.circle(getX() + getOriginX(), getY() + getOriginY(), 5.f);
            }
            debugRenderer.end();
            BaseGame.gameStage.getBatch().begin();
        }

    }

    /**
     * Drops the cached animation for this name from the shared map, so the next loadAnimation by
     * any actor rebuilds and recounts it; this actor's animation field keeps the old object.
     */
    public void releaseAnimation() {
        if (animInfo!=null) {
            Assets.animations.remove(animInfo.name);
        }
    }

    @Override
    public void show() {
        loadRegion(atlasPrefix);
    }

    /**
     * Looks up atlasRegionName in the pack picked by prefix and atlasFolder, and does nothing when
     * the name is null or empty.
     */
    public void loadRegion(String prefix) {

        filterPending = defaultFilterPending;

        if (atlasRegionName!=null) {
            if (!atlasRegionName.equals("")) {

                if (prefix.isEmpty()) {
                    // load default map
                    try {
                        // Default pack path: folder "main" gives data/atlas/main/main.pack. If the
                        // asset manager throws GdxRuntimeException, the method returns early and
                        // region keeps its old value.
                        region = Assets.getManager().get("data/atlas/" + atlasFolder + "/" + atlasFolder + ".pack", TextureAtlas.class).findRegion(atlasRegionName);
                    } catch (GdxRuntimeException e) {
                        return;
                    }
                }
                else {
                    // load different atlas map
                    try {
                        // The prefix is stored, so later show calls keep loading from
                        // data/atlas/<prefix>/<folder>/<folder>.pack.
                        atlasPrefix = prefix;
                        region = Assets.getManager().get("data/atlas/" + prefix + "/" + atlasFolder + "/" + atlasFolder + ".pack", TextureAtlas.class).findRegion(atlasRegionName);
                    } catch (GdxRuntimeException e) {
                        return;
                    }
                }

                if (region != null) {
                    // The size comes from the region only when both dimensions are still zero, so
                    // a size with only one side set is kept.
                    if (this.getWidth() == 0 && this.getHeight() == 0) {
                        this.setSize(region.getRegionWidth(), region.getRegionHeight());
                    }
                }
            }
        }
    }

    public void resetRegion() {
        // Clearing the name as well stops draw from reloading the region through show.
        atlasRegionName = "";
        region = null;
    }

    @Override
    public void hide() {
        // atlasRegionName is kept, so the next draw calls show and loads the region again.
        region = null;
    }

    @Override
    public Group getRootGroup() {
        return this;
    }

    @Override
    public void clear() {
        // Every child must be an AtlasActor because each one is cast. The children stay attached,
        // since Group.clear is not called; only their regions and cached animations are released.
        SnapshotArray<Actor> actors = this.getChildren();
        for (int i=0;i<actors.size;i++) {
            ((AtlasActor)actors.get(i)).clear();
        }

        releaseAnimation();
        resetRegion();

    }

    /**
     * Acts only when the actor has a parent, and runs only when this actor's size changes, not
     * when the parent is resized. Fit scales the actor evenly, never enlarging it, so it fits
     * inside 75% of the parent on both axes; center then places the scaled actor in the middle.
     * Example: parent 400x300, actor 600x200: scaleX = 300/600 = 0.5, scaleY = 1 because 200 is
     * under 225, so both become 0.5; x = (400 - 300) / 2 = 50, y = (300 - 100) / 2 = 100.
     */
    @Override
    protected void sizeChanged () {
        super.sizeChanged();

        if (centerInParent || fitToParent) {

            final Group parent = this.getParent();


            if (fitToParent && parent!=null) {
                // shrink to fit within 75% of the parent size
                final float parentWidth = parent.getWidth();
                final float parentHeight = parent.getHeight();

                float androidScale = 1;

                float scaleX = getWidth() > parentWidth*0.75f  ? parentWidth*0.75f / getWidth() : 1f*androidScale;
                float scaleY = getHeight() > parentHeight*0.75f ? parentHeight*0.75f / getHeight() : 1f*androidScale;
                scaleX = Math.min(scaleX, scaleY);
                scaleY = scaleX;
                setScale(scaleX, scaleY);
            }

            if (centerInParent && parent!=null) {
                // Centering uses the scale set just above, so fitting must come before centering.
                setUnrotatedX((parent.getWidth() - getWidth()*getScaleX()) * .5f);
                setUnrotatedY((parent.getHeight() - getHeight()*getScaleY()) * .5f);
            }
        }
    }

    /**
     * Builds a new instance of type through its no-arg constructor and copies only the region
     * fields, layout flags, position, origin, size and touchability; the region reference is
     * shared. Scale, rotation, colour, listeners, children and animation state are not copied.
     */
    @SuppressWarnings("unchecked")
    public <T extends AtlasActor> T cloneAs(Class<T> type) throws IllegalAccessException, InstantiationException {

        T instance = type.newInstance();
        instance.atlasRegionName = this.atlasRegionName;
        instance.atlasFolder = this.atlasFolder;
        instance.region = this.region;
        instance.centerInParent = this.centerInParent;
        instance.fitToParent = this.fitToParent;
        instance.setPosition(getUnrotatedX(),getUnrotatedY());
        instance.setOrigin(getOriginX(), getOriginY());
        instance.setSize(getWidth(), getHeight());
        instance.setTouchable(getTouchable());

        return instance;
    }

    /**
     * Loads the region first so the copy has it, then returns Object.clone: a shallow copy whose
     * fields refer to the same objects as this actor, including region, particles and the children
     * array.
     */
    public AtlasActor copy() throws CloneNotSupportedException  {

        this.show();
        return (AtlasActor) super.clone();
    }

    /**
     * Empty hook; BlockedGameObject overrides it to recompute its lock.
     */
    public void refreshLock() {

    }
}
