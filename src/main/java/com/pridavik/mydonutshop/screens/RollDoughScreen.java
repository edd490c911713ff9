/*
 * Runs the dough rolling step: the player drags a rolling pin up and down, and each 200 units of
 * travel advances the dough image by one frame. After the ninth step the pin fades out and the
 * next button appears. Clicking next draws the background and dough into an offscreen framebuffer,
 * copies its pixels into the pixmap returned by getDoughPixmap, then switches to "cutting".
 * onPreLoad creates the pixmap and framebuffer and loads only the current flavour's dough atlas.
 * show() picks the matching folder and resets the pin, the frame and the button, and onPreUnLoad
 * unloads the atlases and disposes the framebuffer. onPreLoad must therefore run before the next
 * button is clicked.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.BaseGame;
import com.cyteRa.core.Assets;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.pridavik.mydonutshop.DonutShopGame;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;

public class RollDoughScreen extends BaseScreen {

    /**
     * Counts 200-unit drag steps since show(). Values 1 to 8 select dough-f01 to dough-f08, and 9
     * ends rolling.
     */
    private int currFrame = 0;

    /**
     * Created by a posted runnable in onPreLoad, then disposed and set to null in onPreUnLoad.
     */
    private FrameBuffer fbo;
    /**
     * Created only when null, then reused across visits; only dispose() frees it.
     */
    private Pixmap pixmapBuffer;

    // ATLAS_ACTORS
    private AtlasActor doughToStretch;
    private AtlasActor doughRoller;
    private AtlasActor nextButton;

    /**
     * Returns the shared buffer itself, so the next capture overwrites what a caller holds.
     */
    public Pixmap getDoughPixmap() {
        return pixmapBuffer;
    }

    // VECTORS FOR DRAGS
    private Vector2 rollerDragVec;
    /**
     * rollerDragVec holds the pointer in stage coordinates. rollerAnchorVec holds the y where the
     * last frame step happened. Both are null until the first show(), which sets them to (29,
     * 245).
     */
    private Vector2 rollerAnchorVec;

    public RollDoughScreen(Game gameContext, String screenName, PlatformServices platform) {
        super(gameContext, screenName, platform);

        AtlasActor background = new AtlasActor("background", false, false);
        background.setUnrotatedPosition(0f, 0f);
        background.atlasFolder = this.screenName;
        this.rootGroup.addActor(background);

        AtlasActor txtRoll = new AtlasActor("txtRoll", false, true);
        txtRoll.setUnrotatedPosition(24, 30);
        txtRoll.atlasFolder = "rollDough";
        this.rootGroup.addActor(txtRoll);

        this.doughToStretch = new AtlasActor("doughToStretch", false, true);
        this.doughToStretch.atlasRegionName = "dough-f01";
        this.rootGroup.addActor(this.doughToStretch);

        ClickListener rollerDragListener = new ClickListener() {

            // These belong to the listener instance. soundTapTime starts at 0, so the first
            // in-range drag plays the sound at once.
            private long lastTapTime = 0;
            private long soundTapTime = 0;

            // Only the y components are used. dragDist.x stays 0, so its len() is the plain
            // vertical distance, and drags in both directions count.
            Vector2 dragDist = new Vector2(0, 0);
            Vector2 dragY = new Vector2(0, 0);

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // This y is local to the roller. Subtracting it from the stage y keeps the grabbed
                // point under the finger instead of snapping the roller's bottom edge to it.
                dragY.y = y;

                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                // After the final frame nextAnimFrame disables the pin, so later drags do nothing.
                if (event.getListenerActor().getTouchable() == Touchable.enabled) {
                    // Converts the raw screen y to stage space. x is pinned to 29 because the
                    // roller only moves vertically.
                    rollerDragVec.y = Gdx.input.getY();
                    DonutShopGame.gameStage.screenToStageCoordinates(rollerDragVec);

                    rollerDragVec.x = 29;

                    doughRoller.setY(rollerDragVec.y - dragY.y);

                    // The distance is measured before clamping. In the clamped branches it is
                    // neither used nor reset.
                    dragDist.y = rollerDragVec.y - rollerAnchorVec.y;

                    // LIMITS
                    if (rollerDragVec.y > 558) {
                        // Outside the range 190 to 558 the roller is held at the edge and no frame
                        // step or sound happens there.
                        rollerDragVec.y = 558;
                        doughRoller.setY(rollerDragVec.y - dragY.y);
                    } else if (rollerDragVec.y < 190) {
                        rollerDragVec.y = 190;
                        doughRoller.setY(rollerDragVec.y - dragY.y);
                    } else {

                        // Once dragDist.len() reaches 200, the anchor moves to the current point, so
                        // the next frame needs a further 200.
                        if (dragDist.len() >= 200) {
                            // For example, with the anchor at 245, dragging to 445 gives a
                            // distance of 200, so a frame advances and the anchor becomes 445.
                            // Rolling back down to 245 advances another frame.
                            rollerAnchorVec.y = rollerDragVec.y;
                            nextAnimFrame();
                        }

                        // Refreshed on every in-range drag event, whether or not a frame advanced.
                        lastTapTime = TimeUtils.millis();

                        // Plays the rolling sound at most once per 3000 units of TimeUtils.millis(),
                        // however often drag events arrive.
                        if (lastTapTime > 3000 + soundTapTime) {
                            SoundManager.play("rollingPin");
                            soundTapTime = lastTapTime;
                        }
                    }
                }
            }
        };

        // Starts at (29, 245), the same values show() restores.
        this.doughRoller = new AtlasActor("rollingPin", false, true);
        this.doughRoller.setUnrotatedPosition(29, 245);
        this.doughRoller.atlasFolder = "rollDough";
        this.doughRoller.setTouchable(Touchable.enabled);
        this.doughRoller.addListener(rollerDragListener);
        this.rootGroup.addActor(this.doughRoller);

        AtlasActor homeButton = new AtlasActor("homeButton", false, true);
        homeButton.setUnrotatedPosition(380, 660.0f);
        homeButton.atlasFolder = "buttons";
        homeButton.setTouchEnabled(true);
        homeButton.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                Effects.flash(actor, "buttonSound02");
                BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
            }
        });
        this.rootGroup.addActor(homeButton);

        // Touchability is set only by show() and setFinishedState, not here.
        this.nextButton = new AtlasActor("nextButton", false, true);
        this.nextButton.setUnrotatedPosition(380, 100);
        this.nextButton.atlasFolder = "buttons";
        this.nextButton.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {

                fbo.begin(); //Start to draw whatever is rendered from now on to the fbo

                //Clear screen before drawing to fbo
                Gdx.graphics.getGL20().glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                // The batch sends its queued draws when it ends, so spriteBatch.end() must come
                // before glReadPixels or the capture would miss them.
                spriteBatch.begin();

                // The alternate blend is on only for these two draws and is switched off before
                // the batch ends.
                AtlasActor.setAltBlend(true);

                // Looked up by the name given to the background actor in the constructor.
                AtlasActor backgroundActor = rootGroup.findActor("background");
                //Draw whatever textures you have to the fbo here
                backgroundActor.draw(spriteBatch, 1);

                doughToStretch.draw(spriteBatch, 1);

                AtlasActor.setAltBlend(false);

                spriteBatch.end();

                // An alignment of 1 means rows are packed with no padding, which fits the pixmap's
                // tightly packed RGBA8888 rows of VIRTUAL_GAME_WIDTH times 4 bytes.
                Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
                // glReadPixels reads whichever framebuffer is bound. It must stay before fbo.end()
                // to read what was drawn into fbo.
                Gdx.gl.glReadPixels(0, 0, DonutShopGame.VIRTUAL_GAME_WIDTH, DonutShopGame.VIRTUAL_GAME_HEIGHT, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixmapBuffer.getPixels());

                fbo.end(); //Stop drawing to the fbo from here on on the main FrameBuffer

                // Touch is then disabled on the whole group, so taps during the transition reach
                // none of this screen's actors.
                BaseGame.mScreenChangeHelper.changeScreen("cutting", true);

                rootGroup.setTouchable(Touchable.disabled);

                Effects.flash(actor, "buttonSound02");
            }
        });
        this.rootGroup.addActor(this.nextButton);

        BaseGame.gameStage.addActor(rootGroup);
    }

    /**
     * Calls 1 to 8 load "dough-f0" plus the count; the two-digit name only works because this
     * branch never sees 9 or more. The ninth call disables the pin, fades it out over 0.75 s and
     * reveals the next button. The dough is recentred on (240, 379): for example, a region 300
     * wide gets x = 240 - 150 = 90.
     */
    private void nextAnimFrame() {
        this.currFrame++;

        if (this.currFrame >= 9) {

            this.doughRoller.setTouchable(Touchable.disabled);
            this.doughRoller.addAction(Actions.fadeOut(0.75f));

            setFinishedState();
        } else {
            this.doughToStretch.atlasRegionName = "dough-f0" + this.currFrame;
            this.doughToStretch.setWidth(0);
            this.doughToStretch.setHeight(0);
            this.doughToStretch.loadRegion("rollDough");

            this.doughToStretch.setUnrotatedPosition((240.0f - this.doughToStretch.getWidth() / 2.0f),
                    (379.0f - this.doughToStretch.getHeight() / 2.0f));
        }
    }

    private void setFinishedState() {

        // The button is enabled at once while it fades in over 0.25 s, so it can be clicked while
        // still partly transparent.
        this.nextButton.setTouchable(Touchable.enabled);
        this.nextButton.addAction(Actions.fadeIn(0.25f));
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    /**
     * Frees only the pixmap, and any exception, such as a null buffer when onPreLoad never ran, is
     * ignored. fbo is released in onPreUnLoad.
     */
    public void dispose() {
        try {
            this.pixmapBuffer.dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        // Resets the pin, anchor, frame and button, so every visit starts the rolling over.
        super.show();

        // ROLLING_PIN
        doughRoller.setUnrotatedPosition(29, 245);
        doughRoller.setTouchable(Touchable.enabled);
        doughRoller.getColor().a = 1;

        rollerAnchorVec = new Vector2(29, 245);
        rollerDragVec = new Vector2(29, 245);

        this.currFrame = 0;

        // Uses the same mapping as onPreLoad: three flavours have their own folders, and every
        // other type, including ROUND, uses doughOriginal.
        if (Public.donutType == DonutType.BLUEBERRY_DONUT) {
            doughToStretch.atlasFolder = "doughBlue";
        } else if (Public.donutType == DonutType.CHOCOLATE_DONUT) {
            doughToStretch.atlasFolder = "doughChocolate";
        } else if (Public.donutType == DonutType.STRAWBERRY_DONUT) {
            doughToStretch.atlasFolder = "doughStrawberry";
        } else {
            doughToStretch.atlasFolder = "doughOriginal";
        }

        // The size is cleared and the region reloaded. The centring below reads getWidth() and
        // getHeight() after loadRegion.
        doughToStretch.setWidth(0);
        doughToStretch.setHeight(0);
        doughToStretch.atlasRegionName = "dough-f01";
        doughToStretch.loadRegion("rollDough");

        doughToStretch.setUnrotatedPosition((240.0f - doughToStretch.getWidth() / 2.0f),
                (379.0f - doughToStretch.getHeight() / 2.0f));

        // NEXT_BUTTON
        this.nextButton.setTouchable(Touchable.disabled);
        this.nextButton.getColor().a = 0.0f;
    }

    @Override
    public int getScreenNumb() {
        return 3;
    }

    @Override
    public void onPreLoad() {
        if (pixmapBuffer == null) {

            // Sized to the virtual screen at 4 bytes per pixel, which matches the glReadPixels
            // call in the next button handler.
            pixmapBuffer = new Pixmap(DonutShopGame.VIRTUAL_GAME_WIDTH, DonutShopGame.VIRTUAL_GAME_HEIGHT, Pixmap.Format.RGBA8888);
        }

        // Creating a FrameBuffer needs the GL context, so it is posted to the application thread.
        // Every load makes a new one, and onPreUnLoad disposes the old one.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                fbo = new FrameBuffer(Pixmap.Format.RGBA8888, BaseGame.VIRTUAL_GAME_WIDTH, BaseGame.VIRTUAL_GAME_HEIGHT, false);
            }
        });

        if (Public.donutType == null){
            // Treats a missing choice as ROUND, which falls to the original dough in both this
            // method and show().
            Public.donutType = DonutType.ROUND;
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Loads exactly one of the four dough atlases and unloads the other three, so only
                // the current flavour stays loaded.
                if (Public.donutType == DonutType.BLUEBERRY_DONUT) {
                    Assets.loadAtlas("rollDough", "doughBlue");
                    Assets.unloadAtlas("rollDough", "doughChocolate");
                    Assets.unloadAtlas("rollDough", "doughStrawberry");
                    Assets.unloadAtlas("rollDough", "doughOriginal");
                } else if (Public.donutType == DonutType.CHOCOLATE_DONUT) {
                    Assets.unloadAtlas("rollDough", "doughBlue");
                    Assets.loadAtlas("rollDough", "doughChocolate");
                    Assets.unloadAtlas("rollDough", "doughStrawberry");
                    Assets.unloadAtlas("rollDough", "doughOriginal");
                } else if (Public.donutType == DonutType.STRAWBERRY_DONUT) {
                    Assets.unloadAtlas("rollDough", "doughBlue");
                    Assets.unloadAtlas("rollDough", "doughChocolate");
                    Assets.loadAtlas("rollDough", "doughStrawberry");
                    Assets.unloadAtlas("rollDough", "doughOriginal");
                } else {
                    Assets.unloadAtlas("rollDough", "doughBlue");
                    Assets.unloadAtlas("rollDough", "doughChocolate");
                    Assets.unloadAtlas("rollDough", "doughStrawberry");
                    Assets.loadAtlas("rollDough", "doughOriginal");
                }

            }
        });
    }

    @Override
    public void onPreUnLoad() {
        // Unloads all four dough atlases whichever flavour was used.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Assets.unloadAtlas("rollDough", "doughBlue");
                Assets.unloadAtlas("rollDough", "doughChocolate");
                Assets.unloadAtlas("rollDough", "doughStrawberry");
                Assets.unloadAtlas("rollDough", "doughOriginal");
            }
        });

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Setting it to null means the next onPreLoad builds a new one. An exception, such
                // as fbo never having been created, is ignored.
                try {
                    fbo.dispose();
                    fbo = null;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onScenePlaced() {
    }

    @Override
    protected void resetVariables() {
    }

    @Override
    protected String getPrevScreenName() {
        // Screen reported as coming before this one.
        return "mixing";
    }
}
