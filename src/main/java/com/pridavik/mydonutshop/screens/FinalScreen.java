/*
 * Runs the last screen of the donut-making flow. The finished donut is shown beside a coffee with
 * buttons to save, serve or restart, and serving starts a 30-second game in which the player drags
 * donuts into a girl's or boy's mouth. The constructor builds every actor once and attaches
 * rootGroup to the stage, and resetVariables puts alphas, touch states, counters and the
 * off-screen frame buffer back to their starting values. Button handlers and the drag listener
 * only change actors and flags. render drives the countdown and, when a save or share flag is set,
 * redraws rootGroup into the frame buffer and reads it back. The decorated donut image lives in
 * static fields shared by all instances: initDecPixmap must run before initDonutTexture, and
 * resetVariables and resume copy the resulting texture into the donut actor.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.ScreenshotSaver;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.pridavik.mydonutshop.DonutShopGame;
import com.pridavik.mydonutshop.callbacks.DonutActionResolver;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Final screen: serving the finished donut and the timed donut eating mini-game.
 */
public class FinalScreen extends BaseScreen {

    // actor's vars
    private AtlasActor girlBoy;
    /**
     * Label and two-digit readout of the seconds left; all start transparent and fade in on the
     * first touch of the donut.
     */
    private AtlasActor txtTime;
    private Group timeGroup;
    private AtlasActor timeNumFirst;
    private AtlasActor timeNumSecond;
    /**
     * Icon and two-digit readout for the donuts eaten, hidden and shown together with the timer.
     */
    private AtlasActor smallDonut;
    private Group countGroup;
    private AtlasActor countNumFirst;
    private AtlasActor countNumSecond;
    private AtlasActor coffee;
    /**
     * Invisible target rectangle, 112 by 82, where a dropped donut counts as eaten.
     */
    private AtlasActor eat_area;
    /**
     * Draggable, rotated holder whose child is the donut image; moving the holder moves the donut.
     */
    private AtlasActor donutContainer;
    private AtlasActor donut;
    private AtlasActor txtFeed;
    private AtlasActor btnSave;
    private AtlasActor btnShare;
    private AtlasActor btnServe;
    private AtlasActor btnRestart;
    private AtlasActor btnMainMenu;
    private AtlasActor btnPlayAgain;
    // other vars
    private FrameBuffer fbo;
    /**
     * Set by the save and share click handlers and consumed by render, which takes the screenshot
     * after the stage has drawn and then clears both flags.
     */
    private boolean saveScene = false, shareScene = false;
    /**
     * Whether the last save succeeded; once true the save button stays hidden after the screenshot
     * pass.
     */
    private boolean wasSaved = false;
    /**
     * True from the first touch of the donut until the countdown reaches zero, and only while it
     * is true does render advance the timer.
     */
    private boolean isEatingStarted = false;
    /**
     * The -1 values differ from any real value, so the first updateMGData call always redraws both
     * readouts.
     */
    private int secondsLeft = -1, donutsConsumed = 0, donutsConsumedOld = -1;
    /**
     * Wall-clock start of the round in milliseconds, -1 until the first timer tick after the first
     * touch.
     */
    private long mgStartTime = -1;
    /**
     * Picked at random on each serve or replay, and used by every mouth change to choose the girl
     * or boy regions.
     */
    private boolean isGirl;

    /**
     * Actors are added in draw order, so later ones cover earlier ones, such as bgBottom over the
     * lower part of girlBoy and txtFeed over the donut.
     */
    public FinalScreen(Game game, String screenName, PlatformServices abstractActionResolver) {
        super(game, screenName, abstractActionResolver);

        // create objects
        AtlasActor background = new AtlasActor("background", false, false);
        background.setUnrotatedPosition(0, 0);
        background.atlasFolder = screenName;
        rootGroup.addActor(background);

        // Starts with no region; a region is only set once the donut is served.
        girlBoy = new AtlasActor("girlBoy", false, true);
        girlBoy.atlasRegionName = "";
        girlBoy.setUnrotatedPosition(60, 150);
        girlBoy.atlasFolder = screenName;
        rootGroup.addActor(girlBoy);

        AtlasActor bgBottom = new AtlasActor("bgBottom", false, true);
        bgBottom.setUnrotatedPosition(0, 0);
        bgBottom.atlasFolder = screenName;
        rootGroup.addActor(bgBottom);

        txtTime = new AtlasActor("txtTime", false, true);
        txtTime.setUnrotatedPosition(45, 650);
        txtTime.atlasFolder = screenName;
        rootGroup.addActor(txtTime);

        timeGroup = new Group();
        timeGroup.setName("timeGroup");
        timeGroup.setSize(64, 40);
        timeGroup.setPosition(150, 650);
        rootGroup.addActor(timeGroup);
        {
            timeNumFirst = new AtlasActor("", false, true);
            timeNumFirst.setUnrotatedPosition(0, 0);
            timeNumFirst.atlasFolder = screenName;
            timeGroup.addActor(timeNumFirst);

            timeNumSecond = new AtlasActor("", false, true);
            timeNumSecond.setUnrotatedPosition(32, 0);
            timeNumSecond.atlasFolder = screenName;
            timeGroup.addActor(timeNumSecond);
        }

        smallDonut = new AtlasActor("smallDonut", false, true);
        smallDonut.setUnrotatedPosition(45, 595);
        smallDonut.atlasFolder = screenName;
        rootGroup.addActor(smallDonut);

        countGroup = new Group();
        countGroup.setName("countGroup");
        countGroup.setSize(64, 40);
        countGroup.setPosition(150, 605);
        rootGroup.addActor(countGroup);
        {
            countNumFirst = new AtlasActor("", false, true);
            countNumFirst.setUnrotatedPosition(0, 0);
            countNumFirst.atlasFolder = screenName;
            countGroup.addActor(countNumFirst);

            countNumSecond = new AtlasActor("", false, true);
            countNumSecond.setUnrotatedPosition(32, 0);
            countNumSecond.atlasFolder = screenName;
            countGroup.addActor(countNumSecond);
        }

        coffee = new AtlasActor("completeCoffee", false, true);
        coffee.setUnrotatedPosition(30, 152);
        coffee.atlasFolder = screenName;
        rootGroup.addActor(coffee);

        eat_area = new AtlasActor("eat_area", false, true);
        eat_area.atlasRegionName = "";
        eat_area.setUnrotatedPosition(186, 282);
        eat_area.setWidth(112);
        eat_area.setHeight(82);
        eat_area.atlasFolder = screenName;
        rootGroup.addActor(eat_area);

        // Drag-to-feed handler attached to donutContainer, so touch coordinates arrive in the
        // container's local space.
        final ClickListener eatListener = new ClickListener() {
            boolean isDragging = false;
            float deltaX = 0, deltaY = 0;
            Vector2 dropPos = new Vector2();

            // The first touch after serving starts the round and fades in the counters, but the
            // clock only starts on the next render through updateMGTime.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // check if first touchDown
                if (!isEatingStarted) {
                    // start show animations
                    smallDonut.addAction(Actions.fadeIn(0.25F));
                    txtTime.addAction(Actions.fadeIn(0.25F));
                    timeGroup.addAction(Actions.fadeIn(0.25F));
                    countGroup.addAction(Actions.fadeIn(0.25F));
                    // set valid flags
                    isEatingStarted = true;
                }

                isDragging = true;

                // Clearing the container's actions also stops any chewing sequence still running
                // from eatDonut, so the mouth shown is the open one set below.
                donutContainer.clearActions();
                donut.clearActions();
                donut.addAction(Actions.alpha(1.0F, 0.25F, Interpolation.sine));

                // The donut has the same size and position as its container, so the touch point is
                // also its local point, and the shrink to half size closes in on the finger.
                donut.setOrigin(x, y);
                donut.addAction(Actions.scaleTo(0.5F, 0.5F, 0.25F, Interpolation.sine));

                // open the mouth
                if (isGirl) {
                    girlBoy.atlasRegionName = "girlMouthopen";
                } else {
                    girlBoy.atlasRegionName = "boyMouthopen";
                }
                girlBoy.show();

                txtFeed.clearActions();
                txtFeed.addAction(Actions.fadeOut(0.25F));

                return true;
            }

            // Once the round has started, each drag event moves the container by the pointer's
            // movement since the last event.
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (isEatingStarted) {
                    // get deltaX and deltaY
                    deltaX = Gdx.input.getDeltaX() * DonutShopGame.VIRTUAL_X_RATIO;
                    deltaY = Gdx.input.getDeltaY() * DonutShopGame.VIRTUAL_Y_RATIO;

                    // move actor with screen apply changes
                    donutContainer.setPosition(donutContainer.getX() + deltaX, donutContainer.getY() - deltaY);
                }
            }

            // On release the pointer's screen position is converted to stage coordinates and
            // tested against eat_area's bounds, edges included. A hit eats the donut; a miss, or a
            // release after the round has ended, sends it back.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isDragging = false;

                if (!isEatingStarted) {
                    resetEating();
                } else {
                    dropPos.x = Gdx.input.getX();
                    dropPos.y = Gdx.input.getY();

                    // transform coords
                    DonutShopGame.gameStage.screenToStageCoordinates(dropPos);

                    // check overlap
                    if (dropPos.x >= eat_area.getX() && dropPos.y >= eat_area.getY() &&
                            dropPos.x <= eat_area.getX() + eat_area.getWidth() && dropPos.y <= eat_area.getY() + eat_area.getHeight()) {
                        eatDonut();
                    } else {
                        resetEating();
                    }
                }
            }
        };

        // Rest pose: (30, -120), scaled 0.8 and turned -25 degrees around its centre. resetEating,
        // eatDonut and endMG all return to this position.
        donutContainer = new AtlasActor("donutContainer", false, true);
        donutContainer.atlasRegionName = "";
        donutContainer.setPosition(30, -120);
        donutContainer.setSize(480, 500);
        donutContainer.setOrigin(240, 250);
        donutContainer.setScale(0.8f);
        donutContainer.rotateBy(-25);
        donutContainer.addListener(eatListener);
        rootGroup.addActor(donutContainer);

        donut = new AtlasActor("donut", false, true);
        donut.setPosition(0, 0);
        donut.setSize(480, 500);
        donutContainer.addActor(donut);

        txtFeed = new AtlasActor("txtFeed", false, true);
        txtFeed.setUnrotatedPosition(50, 310);
        txtFeed.atlasFolder = screenName;
        rootGroup.addActor(txtFeed);

        btnSave = new AtlasActor("btnSave", false, true);
        btnSave.setUnrotatedPosition(0, 670);
        btnSave.atlasFolder = screenName;
        btnSave.setTouchEnabled(true);
        // Only flags the request; the capture itself happens in render after this frame's stage
        // draw.
        btnSave.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                Effects.flash(actor, "camera");
                if (mActionResolver != null) {
                    mActionResolver.showProgress();
                }
                saveScene = true;
            }
        });
        rootGroup.addActor(btnSave);

        btnShare = new AtlasActor("btnShare", false, true);
        btnShare.setUnrotatedPosition(0, 577);
        btnShare.atlasFolder = screenName;
        btnShare.setTouchEnabled(true);
        // Starts hidden, and no code shown here makes it visible again.
        btnShare.setVisible(false);
        btnShare.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                Effects.flash(actor, "buttonSound02");
                if (mActionResolver != null) {
                    mActionResolver.showProgress();
                }
                shareScene = true;
            }
        });
        rootGroup.addActor(btnShare);

        btnServe = new AtlasActor("btnServe", false, true);
        btnServe.setUnrotatedPosition(0, 484);
        btnServe.atlasFolder = screenName;
        btnServe.setTouchEnabled(true);
        // Serving hides the editing buttons and the coffee, brings in a random character, and
        // makes the donut draggable 1.5 s later.
        btnServe.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                Effects.flash(actor, "buttonSound02");
                btnSave.addAction(Actions.fadeOut(0.5F));
                btnSave.setTouchable(Touchable.disabled);
                btnShare.addAction(Actions.fadeOut(0.5F));
                btnShare.setTouchable(Touchable.disabled);
                btnServe.clearActions();
                btnServe.addAction(Actions.fadeOut(0.5F));
                btnServe.setTouchable(Touchable.disabled);
                btnRestart.addAction(Actions.fadeOut(0.5F));
                btnRestart.setTouchable(Touchable.disabled);
                coffee.addAction(Actions.fadeOut(0.5F));
                coffee.setTouchable(Touchable.disabled);
                txtFeed.addAction(Actions.fadeIn(0.5F));
                isGirl = new Random().nextBoolean();
                if (isGirl) {
                    girlBoy.atlasRegionName = "girlDefault";
                } else {
                    girlBoy.atlasRegionName = "boyDefault";
                }
                girlBoy.setWidth(0);
                girlBoy.setHeight(0);
                girlBoy.show();
                // The character is transparent after resetVariables; this waits 1 s and fades in
                // over 0.5 s, so it is fully shown at 1.5 s.
                girlBoy.addAction(Actions.delay(1.0F, Actions.fadeIn(0.5F)));
                donut.clearActions();
                // After the character appears, the donut pulses between half and full opacity, 0.7
                // s per cycle, until it is touched.
                donut.addAction(Actions.delay(1.5F, Actions.forever(Actions.sequence(
                        Actions.alpha(0.5F, 0.35F, Interpolation.sine),
                        Actions.alpha(1.0F, 0.35F, Interpolation.sine)
                ))));
                // Dragging is enabled at 1.5 s, the moment the character finishes fading in.
                donutContainer.addAction(Actions.delay(1.5F, Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                donutContainer.setTouchable(Touchable.enabled);
                            }
                        }
                )));
            }
        });
        rootGroup.addActor(btnServe);

        btnRestart = new AtlasActor("btnRestart", false, true);
        btnRestart.setUnrotatedPosition(0, 391);
        btnRestart.atlasFolder = screenName;
        btnRestart.setTouchEnabled(true);
        btnRestart.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                Effects.flash(actor, "buttonSound02");
                // Restart and the main menu button both go to the main menu screen.
                BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
            }
        });
        rootGroup.addActor(btnRestart);

        btnMainMenu = new AtlasActor("btnMainMenu", false, true);
        btnMainMenu.setUnrotatedPosition(77, 350);
        btnMainMenu.atlasFolder = screenName;
        btnMainMenu.setVisible(false);
        btnMainMenu.setTouchEnabled(true);
        btnMainMenu.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                Effects.flash(actor, "buttonSound02");
                BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
            }
        });
        rootGroup.addActor(btnMainMenu);

        btnPlayAgain = new AtlasActor("btnPlayAgain", false, true);
        btnPlayAgain.setUnrotatedPosition(77, 233);
        btnPlayAgain.atlasFolder = screenName;
        btnPlayAgain.setVisible(false);
        btnPlayAgain.setTouchEnabled(true);
        // Replays the round without leaving the screen. isEatingStarted was already cleared by
        // endMG, so the timer waits for the next first touch.
        btnPlayAgain.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                secondsLeft = -1;
                donutsConsumed = 0;
                donutsConsumedOld = -1;
                mgStartTime = -1;
                // With secondsLeft at -1 and donutsConsumedOld at -1, this redraws the readouts as
                // 30 and 00. Because 30 is above zero, endMG is not called.
                updateMGData(30);
                btnMainMenu.addAction(Actions.fadeOut(0.5F));
                btnMainMenu.setTouchable(Touchable.disabled);
                btnPlayAgain.addAction(Actions.fadeOut(0.5F));
                btnPlayAgain.setTouchable(Touchable.disabled);
                txtFeed.addAction(Actions.fadeIn(0.5F));
                isGirl = new Random().nextBoolean();
                if (isGirl) {
                    girlBoy.atlasRegionName = "girlDefault";
                } else {
                    girlBoy.atlasRegionName = "boyDefault";
                }
                girlBoy.setWidth(0);
                girlBoy.setHeight(0);
                girlBoy.show();
                girlBoy.addAction(Actions.delay(1.0F, Actions.fadeIn(0.5F)));
                donut.clearActions();
                donut.addAction(Actions.delay(1.5F, Actions.forever(Actions.sequence(
                        Actions.alpha(0.5F, 0.35F, Interpolation.sine),
                        Actions.alpha(1.0F, 0.35F, Interpolation.sine)
                ))));
                donutContainer.clearActions();
                donutContainer.addAction(Actions.delay(1.5F, Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                donutContainer.setTouchable(Touchable.enabled);
                            }
                        }
                )));
            }
        });
        rootGroup.addActor(btnPlayAgain);

        // attach to displayable
        BaseGame.gameStage.addActor(rootGroup);
    }

    /**
     * Sends a missed donut back to its rest position over 0.25 s. It restores the pulse and the
     * 0.8 scale that touchDown shrank to 0.5, and shows the default face.
     */
    private void resetEating() {
        donutContainer.setTouchable(Touchable.disabled);
        donutContainer.clearActions();
        donutContainer.addAction(Actions.moveTo(30.0F, -120.0F, 0.25F, Interpolation.sine));
        donutContainer.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                donutContainer.setTouchable(Touchable.enabled);
            }
        }));
        donut.clearActions();
        // The pulse waits for the 0.25 s scale-back so the two animations do not overlap in time.
        donut.addAction(Actions.delay(0.25F, Actions.forever(Actions.sequence(
                Actions.alpha(0.5F, 0.35F, Interpolation.sine),
                Actions.alpha(1.0F, 0.35F, Interpolation.sine)
        ))));
        donut.addAction(Actions.scaleTo(0.8F, 0.8F, 0.25F, Interpolation.sine));
        if (isGirl) {
            girlBoy.atlasRegionName = "girlDefault";
        } else {
            girlBoy.atlasRegionName = "boyDefault";
        }
        girlBoy.show();
    }

    /**
     * Counts a donut and brings a fresh one in. The readout itself updates on the next render
     * through updateMGTime.
     */
    private void eatDonut() {
        donutsConsumed++;
        // bring a new donut in from the left
        donutContainer.setTouchable(Touchable.disabled);
        // Jumps off-screen to the left, then slides back to the rest position over 0.5 s, with
        // dragging blocked until the slide ends.
        donutContainer.setPosition(-600, -120);
        donutContainer.clearActions();
        donutContainer.addAction(Actions.moveTo(30.0F, -120.0F, 0.5F, Interpolation.sine));
        donutContainer.addAction(Actions.delay(0.5F, Actions.run(new Runnable() {
            @Override
            public void run() {
                donutContainer.setTouchable(Touchable.enabled);
            }
        })));
        donut.clearActions();
        donut.addAction(Actions.delay(0.5F, Actions.forever(Actions.sequence(
                Actions.alpha(0.5F, 0.35F, Interpolation.sine),
                Actions.alpha(1.0F, 0.35F, Interpolation.sine)
        ))));
        // The new donut grows from nothing to 0.8 while it slides in.
        donut.setScale(0);
        donut.addAction(Actions.scaleTo(0.8F, 0.8F, 0.5F, Interpolation.sine));
        // chewing animation: alternate eating and open mouth, then back to default
        RunnableAction startEat, holdEat, endEat;
        startEat = Actions.run(new Runnable() {
            @Override
            public void run() {
                if (isGirl) {
                    girlBoy.atlasRegionName = "girlEating";
                } else {
                    girlBoy.atlasRegionName = "boyEating";
                }
                girlBoy.show();
            }
        });
        holdEat = Actions.run(new Runnable() {
            @Override
            public void run() {
                if (isGirl) {
                    girlBoy.atlasRegionName = "girlMouthopen";
                } else {
                    girlBoy.atlasRegionName = "boyMouthopen";
                }
                girlBoy.show();
            }
        });
        endEat = Actions.run(new Runnable() {
            @Override
            public void run() {
                if (isGirl) {
                    girlBoy.atlasRegionName = "girlDefault";
                } else {
                    girlBoy.atlasRegionName = "boyDefault";
                }
                girlBoy.show();
            }
        });
        // Ten rounds of eating and open-mouth frames, 0.2 s each, chew for 4 s before the default
        // face returns. Because the sequence sits on donutContainer, the next touch or eat clears
        // it early.
        donutContainer.addAction(Actions.sequence(Actions.repeat(10, Actions.sequence(Actions.delay(0.2F, startEat), Actions.delay(0.2F, holdEat))), endEat));
    }

    /**
     * Takes the current decorated donut texture if one exists, and keeps a single frame buffer,
     * created at the virtual game size on first use.
     */
    @Override
    protected void resetVariables() {
        // texture region
        if (donutTextureRegion != null) {
            donut.setRegion(donutTextureRegion);
        }

        // frame buffer
        if (fbo == null) {
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888, DonutShopGame.VIRTUAL_GAME_WIDTH,
                    DonutShopGame.VIRTUAL_GAME_HEIGHT, false);
        }
        // clear before use (we don't want garbage on screen)
        fbo.begin();
        // Clears the buffer to fully transparent so the first capture does not show leftover
        // pixels.
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);                         //~ Make it transparent
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);             //~ Clear fbo
        // Ending with the game's screen rectangle puts the viewport back on the letterboxed game
        // area instead of the buffer's full size.
        fbo.end(BaseGame.START_X, BaseGame.START_Y, BaseGame.SCREEN_WIDTH, BaseGame.SCREEN_HEIGHT);
        wasSaved = false;

        // visibility & positioning
        txtFeed.clearActions();
        // Pre-serve state: editing buttons and coffee fully visible and touchable; feed prompt,
        // character, counters and end buttons hidden.
        txtFeed.getColor().a = 0;
        btnSave.clearActions();
        btnSave.setVisible(true);
        btnSave.setTouchable(Touchable.enabled);
        btnSave.getColor().a = 1;
        btnShare.clearActions();
        btnShare.setTouchable(Touchable.enabled);
        btnShare.getColor().a = 1;
        btnServe.clearActions();
        btnServe.getColor().a = 1;
        btnServe.setTouchable(Touchable.enabled);
        btnRestart.clearActions();
        btnRestart.setTouchable(Touchable.enabled);
        btnRestart.getColor().a = 1;
        coffee.clearActions();
        coffee.setTouchable(Touchable.enabled);
        coffee.getColor().a = 1;

        girlBoy.clearActions();
        girlBoy.getColor().a = 0;
        smallDonut.clearActions();
        smallDonut.getColor().a = 0;
        txtTime.clearActions();
        txtTime.getColor().a = 0;
        timeGroup.clearActions();
        timeGroup.getColor().a = 0;
        countGroup.clearActions();
        countGroup.getColor().a = 0;
        btnMainMenu.setVisible(false);
        btnPlayAgain.setVisible(false);
        btnMainMenu.setVisible(false);

        // other game related vars
        isEatingStarted = false;
        secondsLeft = -1;
        donutsConsumed = 0;
        donutsConsumedOld = -1;
        mgStartTime = -1;
        updateMGData(30);
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public int getScreenNumb() {
        // Fixed identifier of this screen, 10.
        return 10;
    }

    @Override
    public void onPreUnLoad() {
        // Frame buffer disposal is posted so it runs on the render thread. Setting the field to
        // null makes resetVariables build a new buffer next time.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                try {
                    if (fbo != null) {
                        fbo.dispose();
                        fbo = null;
                    }
                } catch (Exception e) {
                    Gdx.app.log("error", "fbo dispose failed");
                }
            }
        });
    }

    @Override
    public void onScenePlaced() {
        if (mActionResolver != null) {
            // Asks the platform layer for interstitial 2 once the scene is placed; nothing is
            // shown without a resolver.
            mActionResolver.showInterstitial(2);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected String getPrevScreenName() {
        // Back navigation leads to the coffee-making screen.
        return "makingCoffee";
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
    }

    /**
     * The timer updates before the stage draws, so the digits drawn this frame are current. The
     * screenshot comes after the draw, so it reflects this frame's actor states.
     */
    @Override
    public void render(float delta) {
        if (isEatingStarted) {
            updateMGTime();
        }
        super.render(delta);
        if (saveScene || shareScene) {
            takeScreenshot();
        }
    }

    /**
     * Hides the buttons and binds the frame buffer, redraws rootGroup into it, then reads and
     * stores the pixels. Finally it unbinds the buffer, restores the buttons and clears the
     * request flags.
     */
    private void takeScreenshot() {
        if (saveScene || shareScene) {
            prepareBeforeSaving();
        }
        // draw the scene into the frame buffer
        spriteBatch.begin();
        // Draws with the screen's spriteBatch at full parent alpha, so only the actors' own alpha
        // values apply.
        rootGroup.draw(spriteBatch, 1f);
        spriteBatch.end();
        if (saveScene || shareScene) {
            sceneSaveOrShare(shareScene);
            restoreAfterSaving();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // restart managed static textures
        restartAfterResume();
        // Re-applies the rebuilt static texture to the donut after resume replaced it.
        if (donutTextureRegion != null) {
            donut.setRegion(donutTextureRegion);
        }
    }

    /**
     * Measures time by the wall clock, so time spent paused also counts against the player.
     */
    private void updateMGTime() {
        long currentTime = System.currentTimeMillis();
        if (mgStartTime == -1) {
            mgStartTime = currentTime;
        }
        // Remaining seconds count down from 30 and drop the fraction, so a start at 1000 ms and a
        // current time of 12500 ms give 11 elapsed and 19 left. After 30 s, or a pause that ran
        // past the end, it stays at 0.
        updateMGData(Math.max(0, 30 - (int) ((currentTime - mgStartTime) / 1000)));
    }

    /**
     * Redraws each two-digit readout only when its value changed. Each value is zero-padded with
     * %02d and each character names a region; 7 gives "07", so the regions are "0" and "7". Only
     * the first two characters are shown.
     */
    private void updateMGData(int secondsLeft) {
        if (this.secondsLeft != secondsLeft) {
            this.secondsLeft = secondsLeft;

            String time = String.format("%02d", this.secondsLeft);
            timeNumFirst.atlasRegionName = String.valueOf(time.charAt(0));
            timeNumFirst.show();
            timeNumSecond.atlasRegionName = String.valueOf(time.charAt(1));
            timeNumSecond.show();
        }
        // Tests the argument, not the stored field. Since endMG clears isEatingStarted, render
        // stops calling in and the round ends once.
        if (secondsLeft <= 0) {
            endMG();
        }
        if (donutsConsumed != donutsConsumedOld) {
            donutsConsumedOld = donutsConsumed;

            String count = String.format("%02d", donutsConsumed);
            countNumFirst.atlasRegionName = String.valueOf(count.charAt(0));
            countNumFirst.show();
            countNumSecond.atlasRegionName = String.valueOf(count.charAt(1));
            countNumSecond.show();
        }
    }

    /**
     * Ends the round: requests interstitial 3, shows the main menu and play again buttons, and
     * puts the donut back at rest with dragging disabled.
     */
    private void endMG() {
        //show ad
        if (mActionResolver != null) {
            mActionResolver.showInterstitial(3);
        }
        isEatingStarted = false;
        btnMainMenu.getColor().a = 0;
        btnPlayAgain.getColor().a = 0;
        btnMainMenu.setVisible(true);
        btnPlayAgain.setVisible(true);
        btnMainMenu.addAction(Actions.fadeIn(0.25F));
        btnPlayAgain.addAction(Actions.fadeIn(0.25F));
        btnMainMenu.setTouchEnabled(true);
        btnPlayAgain.setTouchEnabled(true);
        donutContainer.clearActions();
        // Undoes any half-finished drag or eat animation so the donut is shown whole and unscaled.
        donutContainer.getColor().a = 1;
        donutContainer.setPosition(30, -120);
        donutContainer.setTouchable(Touchable.disabled);
        donut.clearActions();
        donut.setScale(1f);
        donut.getColor().a = 1;
        donut.setPosition(0, 0);
        donut.setSize(480, 500);

        // The score is the number of donuts eaten this round. The resolver must be a
        // DonutActionResolver, or the cast throws ClassCastException.
        if (mActionResolver != null) {
            ((DonutActionResolver) mActionResolver).postScoreToLeaderboard(donutsConsumed);
        }
    }

    /**
     * Reads the frame buffer pixels and saves or shares them as a screenshot.
     */
    private void sceneSaveOrShare(boolean shareScene) {
        // attention: pass in pixel size, not dpi related size
        Pixmap pixmap = new Pixmap(DonutShopGame.VIRTUAL_GAME_WIDTH, DonutShopGame.VIRTUAL_GAME_HEIGHT, Pixmap.Format.RGBA8888);
        // Reads back the frame buffer that takeScreenshot just drew into, at the virtual size in
        // pixels.
        fbo.begin();
        // Pack alignment 1 keeps the rows tightly packed, at 4 bytes per RGBA pixel, to match the
        // pixmap's buffer layout.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        ByteBuffer pixels = pixmap.getPixels();
        // glReadPixels fills the pixmap's buffer starting from the bottom row of the frame buffer.
        Gdx.gl.glReadPixels(0, 0, DonutShopGame.VIRTUAL_GAME_WIDTH, DonutShopGame.VIRTUAL_GAME_HEIGHT, GL20.GL_RGBA,
                GL20.GL_UNSIGNED_BYTE, pixels);

        // close fbo before starting the saving
        fbo.end(BaseGame.START_X, BaseGame.START_Y, BaseGame.SCREEN_WIDTH, BaseGame.SCREEN_HEIGHT);

        // save the pixmap
        String savedFilePath = null;
        // Any failure while saving is swallowed and leaves savedFilePath null. The share dialog
        // then gets null, and the save toast reports failure.
        try {
            savedFilePath = ScreenshotSaver.saveScreenshot(pixmap, shareScene);
            ((Buffer) pixels).clear();
        } catch (GdxRuntimeException e) {
        } catch (Exception e) {
        }
        if (mActionResolver != null) {
            mActionResolver.hideProgress();
            if (shareScene) {
                mActionResolver.showShareDialog(savedFilePath);
            } else {
                // A successful save sets wasSaved, which keeps the save button hidden afterwards.
                wasSaved = (savedFilePath != null);
                mActionResolver.showScreenshotToast(wasSaved);
            }
        }
    }


    /**
     * Hides the buttons so they are absent from the captured image, then binds the frame buffer
     * for the draw that follows.
     */
    private void prepareBeforeSaving() {
        btnSave.setVisible(false);
        btnShare.setVisible(false);
        btnRestart.setVisible(false);
        btnServe.setVisible(false);
        fbo.begin();
    }

    /**
     * Unbinds the frame buffer with the game's viewport and shows the buttons again, except save
     * after a successful save. Clearing both flags stops render from capturing again.
     */
    private void restoreAfterSaving() {
        fbo.end(BaseGame.START_X, BaseGame.START_Y, BaseGame.SCREEN_WIDTH, BaseGame.SCREEN_HEIGHT);
        btnSave.setVisible(!wasSaved);
        btnRestart.setVisible(true);
        btnServe.setVisible(true);
        saveScene = false;
        shareScene = false;
    }

    //---------------------------------------------------------------------------------
    // static vars & methods
    //---------------------------------------------------------------------------------

    public static void clearDecTexture() {
        // Texture disposal is posted to the render thread, while the pixmap in clearDecPixmap is
        // disposed at once.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                if (donutTextureRegion != null) {
                    donutTextureRegion.getTexture().dispose();
                    donutTextureRegion = null;
                }
            }
        });
    }

    /**
     * Frees the decorated donut pixmap; a failed dispose is ignored and the field is still
     * cleared.
     */
    public static void clearDecPixmap() {
        if (donutPixmap != null) {
            try {
                donutPixmap.dispose();
            } catch (Exception e) {
            }
            donutPixmap = null;
        }
    }

    /**
     * Rebuilds the donut texture from the stored pixmap, disposing any earlier texture first.
     * Without a pixmap the region stays null and the donut keeps its old region.
     */
    public static void initDonutTexture() {
        if (donutTextureRegion != null) {
            donutTextureRegion.getTexture().dispose();
            donutTextureRegion = null;
        }

        if (donutPixmap != null) {
            donutTextureRegion = new TextureRegion(new Texture(donutPixmap));
            donutTextureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Flipped on y, with linear filtering so the donut scales smoothly when dragged and
            // grown.
            donutTextureRegion.flip(false, true);
        }
    }

    /**
     * Copies the decorated donut onto a new 480 by 500 canvas, the same size as the donut actor.
     * Any previous pixmap is freed first.
     */
    public static void initDecPixmap(Pixmap pixmap) {
        clearDecPixmap();
        // transparent canvas with the decorated donut drawn on top
        donutPixmap = new Pixmap(480, 500, Pixmap.Format.RGBA8888);
        // Transparent white fill, so areas not covered by the source pixmap stay see-through. A
        // null source leaves an empty canvas.
        donutPixmap.setColor(1f, 1f, 1f, 0f);
        donutPixmap.fill();
        if (pixmap != null) {
            donutPixmap.drawPixmap(pixmap, 0, 0);
        }
    }

    /**
     * Static, so the decorated image set by initDecPixmap is shared by every instance. The pixmap
     * is kept so the texture can be rebuilt after resume.
     */
    private static Pixmap donutPixmap;
    private static TextureRegion donutTextureRegion;

    /**
     * Rebuilds the texture from the kept pixmap.
     */
    public static void restartAfterResume() {
        initDonutTexture();
    }

    /**
     * Frees both static resources. The texture goes on the next render-thread run, and the pixmap
     * goes right away.
     */
    public static void clearAll() {
        // texture region
        clearDecTexture();
        // pixmap
        clearDecPixmap();
    }
}
