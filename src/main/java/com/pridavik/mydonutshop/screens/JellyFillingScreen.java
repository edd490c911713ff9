/*
 * Runs a six-step jelly-filling minigame on one donut shape, picked from Public.donutType, driven
 * by a CHOOSEn → DONUTn state machine held in currState. A pick in the slot carousel reaches
 * onCategorySelected, which enters DONUTn, shows the matching injector and moves the matching
 * jelly overlay onto the donut. While the injector is held, render shrinks the injector's X scale
 * each frame and grows the donut. Releasing with that scale in (0.4, 0.5] fills the donut and
 * steps forward. Reaching 0.4 while still holding bursts the jelly and steps back to the same
 * CHOOSEn. show sets selectedDonut, which changeState, render and the listeners all read, before
 * it enters CHOOSE1.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.CategorySelectionListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.cyteRa.objects.BlockedGameObject;
import com.cyteRa.objects.SlotCarousel;
import com.pridavik.mydonutshop.enums.DonutBlockTypes;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;

import java.util.Random;

/**
 * Implements CategorySelectionListener so the carousel built in the constructor can report slot
 * picks through onCategorySelected. currState starts at NONE. isInjecting starts false; the
 * injector's touchDown sets it, and release or a burst clears it. render advances the injection
 * only while it is true.
 */
public class JellyFillingScreen extends BaseScreen implements CategorySelectionListener {
    // variables >
    private JellyStates currState = JellyStates.NONE;

    // injection control
    private boolean isInjecting = false;
    /**
     * Either round or oval, chosen in show. Every CHOOSE or DONUT branch of changeState, render
     * and the injector listener act on it, so it must be set before the first CHOOSE state.
     */
    private AtlasActor selectedDonut;
    /**
     * The one visible injector fill chosen in onCategorySelected. Its X scale works as the jelly
     * level: reset to 1 on each pick, shrunk by render while held, and read on release to judge
     * the fill.
     */
    private AtlasActor selectedJellyInjector;
    /**
     * The overlay moved onto selectedDonut at each pick. It is only made visible by a burst, and
     * it goes back to alpha 0 on entering any CHOOSE state. It stays null until the first pick,
     * which is why the CHOOSE branch checks it.
     */
    private AtlasActor selectedJellyOnDonut;

    // injection speed controls
    private float fillingCalcAngle = 0;
    /**
     * Supplies the random 0 to 0.15 added to the donut growth in getDonutFillingSpeed.
     * fillingCalcAngle above keeps that method's sine phase, in degrees, between frames.
     */
    private Random mRandomizer = new Random();

    // labels >
    private AtlasActor txtChooseFilling;
    /**
     * txtChooseFilling and txtInject sit almost on the same spot and cross-fade: CHOOSE states
     * fade the first in and the second out, and DONUT states do the reverse, each after 0.5 s.
     */
    private AtlasActor txtInject;

    // donuts >
    private AtlasActor round;
    /**
     * Only the shape picked in show is used. show sets both to alpha 0, and only the picked one is
     * faded in by a DONUT step.
     */
    private AtlasActor oval;

    // filling for donuts >
    private AtlasActor jelly_base;
    /**
     * One overlay per flavour, all parked at alpha 0 inside the invisible jelly_base.
     * onCategorySelected moves one onto the donut, and it can only be seen there after a burst
     * fades it in.
     */
    private AtlasActor jelly_bavarian;
    private AtlasActor jelly_blueberry;
    private AtlasActor jelly_chocolate;
    private AtlasActor jelly_lemon;
    private AtlasActor jelly_mango;
    private AtlasActor jelly_raspberry;
    private AtlasActor jelly_strawberry;
    private AtlasActor jelly_vanilla;

    // jelly injectors >
    private AtlasActor injector_base;
    /**
     * Eight fills stacked at one spot inside injector_base. onCategorySelected hides all of them
     * and shows only the one whose name matches the picked slot.
     */
    private AtlasActor injector_bavarian;
    private AtlasActor injector_blueberry;
    private AtlasActor injector_chocolate;
    private AtlasActor injector_lemon;
    private AtlasActor injector_mango;
    private AtlasActor injector_rasberry;
    private AtlasActor injector_strawberry;
    private AtlasActor injector_vanilla;

    // mini donut to be injected >
    private AtlasActor mini_donut1;
    /**
     * Six mini donuts form the progress row, one per step. DONUTn fades mini donut n out and moves
     * it down 50. A burst on step n brings it back, while a success leaves it gone.
     */
    private AtlasActor mini_donut2;
    private AtlasActor mini_donut3;
    private AtlasActor mini_donut4;
    private AtlasActor mini_donut5;
    private AtlasActor mini_donut6;

    /**
     * Leads to the decorating screen. show hides it and makes it untouchable, and setFinishedState
     * reveals it once CHOOSE2 is reached.
     */
    private AtlasActor nextButton;
    /**
     * Filling carousel whose slots are added in show and whose picks arrive in onCategorySelected.
     */
    private SlotCarousel navBarPanelJelly;
    // variables <

    public JellyFillingScreen(Game game, String screenName, PlatformServices platformServices) {
        // Builds every actor once and puts rootGroup on the stage. show then resets alpha,
        // touchability and state for each visit. Within a group, actors added later draw above
        // earlier ones, which sets the layering below.
        super(game, screenName, platformServices);
        // Background
        AtlasActor background = new AtlasActor("background", false, false);
        background.setUnrotatedPosition(0, 0);
        // The background's atlas folder is this screen's own name, while the other screen actors
        // use the fixed "jellyFilling" folder.
        background.atlasFolder = this.screenName;
        rootGroup.addActor(background);

        // labels >
        txtChooseFilling = new AtlasActor("txtChooseFilling", false, true);
        txtChooseFilling.setUnrotatedPosition(52, 185);
        txtChooseFilling.atlasFolder = "jellyFilling";
        rootGroup.addActor(txtChooseFilling);

        txtInject = new AtlasActor("txtInject", false, true);
        txtInject.setUnrotatedPosition(51, 185);
        txtInject.atlasFolder = "jellyFilling";
        rootGroup.addActor(txtInject);

        // donuts >
        round = new AtlasActor("round", false, true);
        // Both donuts share one origin, so the scaling and tilting done in render and changeState
        // pivot at the same point. Their positions are set by shape in changeState.
        round.setOrigin(138, 114);
        round.atlasFolder = "jellyFilling";
        rootGroup.addActor(round);

        oval = new AtlasActor("oval", false, true);
        oval.setOrigin(138, 114);
        oval.atlasFolder = "jellyFilling";
        rootGroup.addActor(oval);

        // filling for donuts, kept in the hidden "jelly_base" until one is moved onto the donut
        jelly_base = new AtlasActor("jelly_base", false, true);
        jelly_base.atlasRegionName = "";
        jelly_base.setUnrotatedPosition(0, 0);
        jelly_base.atlasFolder = "jellyFilling";
        // Invisible, so any overlay parked inside it is never drawn. An overlay only becomes
        // visible after it is moved onto selectedDonut and faded in.
        jelly_base.setVisible(false);

            jelly_bavarian = new AtlasActor("jelly-bavarian1", false, true);
            // 0.65 is the same scale the burst animation in render grows the overlay back to. Once
            // the overlay is moved onto the donut, its position offset is relative to the donut.
            // The other seven overlays repeat this setup.
            jelly_bavarian.setScale(0.65f);
            jelly_bavarian.setOrigin(225, 181);
            jelly_bavarian.setUnrotatedPosition(-90,-30);
            jelly_bavarian.atlasFolder = "jellyFilling";
            // Alpha 0 keeps the overlay unseen even after it is moved onto the donut, until the
            // burst in render fades it in.
            jelly_bavarian.getColor().a = 0;
            jelly_base.addActor(jelly_bavarian);

            jelly_blueberry = new AtlasActor("jelly-blueberry1", false, true);
            jelly_blueberry.setScale(0.65f);
            jelly_blueberry.setOrigin(225, 181);
            jelly_blueberry.setUnrotatedPosition(-90,-30);
            jelly_blueberry.atlasFolder = "jellyFilling";
            jelly_blueberry.getColor().a = 0;
            jelly_base.addActor(jelly_blueberry);

            jelly_chocolate = new AtlasActor("jelly-chocolate1", false, true);
            jelly_chocolate.setScale(0.65f);
            jelly_chocolate.setOrigin(225, 181);
            jelly_chocolate.setUnrotatedPosition(-90,-30);
            jelly_chocolate.atlasFolder = "jellyFilling";
            jelly_chocolate.getColor().a = 0;
            jelly_base.addActor(jelly_chocolate);

            jelly_lemon = new AtlasActor("jelly-lemon1", false, true);
            jelly_lemon.setScale(0.65f);
            jelly_lemon.setUnrotatedPosition(-90,-30);
            jelly_lemon.setOrigin(225, 181);
            jelly_lemon.atlasFolder = "jellyFilling";
            jelly_lemon.getColor().a = 0;
            jelly_base.addActor(jelly_lemon);

            jelly_mango = new AtlasActor("jelly-mango1", false, true);
            jelly_mango.setScale(0.65f);
            jelly_mango.setOrigin(225, 181);
            jelly_mango.setUnrotatedPosition(-90,-30);
            jelly_mango.atlasFolder = "jellyFilling";
            jelly_mango.getColor().a = 0;
            jelly_base.addActor(jelly_mango);

            jelly_raspberry = new AtlasActor("jelly-raspberry1", false, true);
            jelly_raspberry.setScale(0.65f);
            jelly_raspberry.setOrigin(225, 181);
            jelly_raspberry.setUnrotatedPosition(-90,-30);
            jelly_raspberry.atlasFolder = "jellyFilling";
            jelly_raspberry.getColor().a = 0;
            jelly_base.addActor(jelly_raspberry);

            jelly_strawberry = new AtlasActor("jelly-strawberry1", false, true);
            jelly_strawberry.setScale(0.65f);
            jelly_strawberry.setOrigin(225, 181);
            jelly_strawberry.setUnrotatedPosition(-90,-30);
            jelly_strawberry.atlasFolder = "jellyFilling";
            jelly_strawberry.getColor().a = 0;
            jelly_base.addActor(jelly_strawberry);

            jelly_vanilla = new AtlasActor("jelly-vanilla1", false, true);
            jelly_vanilla.setScale(0.65f);
            jelly_vanilla.setOrigin(225, 181);
            jelly_vanilla.setUnrotatedPosition(-90,-30);
            jelly_vanilla.atlasFolder = "jellyFilling";
            jelly_vanilla.getColor().a = 0;
            jelly_base.addActor(jelly_vanilla);

        rootGroup.addActor(jelly_base);

        // Shared by the whole injector group. Pressing starts the injection that render animates.
        // Releasing judges the fill from the chosen injector's X scale.
        ClickListener injectorListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stops the pulsing loop started by the DONUT step and brings the injector to full
                // alpha while it is held.
                injector_base.clearActions();
                injector_base.addAction(Actions.fadeIn(0.1f));
                isInjecting = true;
                // Loops the filling sound until touchUp or the burst in render stops it.
                SoundManager.play("fillingUpJelly", 1.0f, true);
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A release always ends the injection. The outcome depends only on the X scale at
                // this moment.
                isInjecting = false;
                SoundManager.stop("fillingUpJelly");

                // released inside the target range: the donut is filled
                if (selectedJellyInjector.getScaleX() <= 0.5f && selectedJellyInjector.getScaleX() > 0.4f) {
                    SoundManager.play("final");
                    selectedDonut.clearActions();
                    selectedDonut.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                    // The donut fades and slides away. Entering the next CHOOSE state puts it back
                    // at its start position.
                    selectedDonut.addAction(Actions.moveBy(100, -50, 0.5f, Interpolation.sine));

                    injector_base.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                    // Blocks new touches during the 1 s wait. The next DONUT step turns the
                    // injector back on after its own 2 s delay.
                    injector_base.setTouchable(Touchable.disabled);

                    // After 1 s, changeStateForward moves DONUTn to CHOOSEn+1, or DONUT6 to
                    // FINISH.
                    rootGroup.addAction(Actions.delay(1.0f, Actions.run(new Runnable() {
                        @Override
                        public void run () {
                            changeStateForward();
                        }
                    })));
                } else if (selectedJellyInjector.getScaleX() > 0.5f) {
                    injector_base.clearActions();
                    injector_base.addAction(Actions.delay(0.5f, Actions.forever(Actions.sequence(
                            Actions.alpha(0.2f, 0.4f),
                            Actions.alpha(1.0f, 0.4f)
                    ))));
                }
            }
        };

        // jelly injectors >
        injector_base = new AtlasActor("injector-base", false, true);
        // The listener sits on the group, so a touch on any injector fill or on the glass reaches
        // it.
        injector_base.setUnrotatedPosition(5, 273);
        injector_base.atlasFolder = "jellyFilling";
        injector_base.addListener(injectorListener);
        rootGroup.addActor(injector_base);

            // All eight fills share position, pivot and a 30 degree tilt, so whichever one is
            // visible appears in the same place. Its X scale is what render shrinks.
            injector_bavarian = new AtlasActor("injector-bavarian", false, true);
            injector_bavarian.setUnrotatedPosition(75, 130);
            injector_bavarian.setOrigin(96,29);
            injector_bavarian.setRotation(30);
            injector_bavarian.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_bavarian);

            injector_blueberry = new AtlasActor("injector-blueberry", false, true);
            injector_blueberry.setUnrotatedPosition(75, 130);
            injector_blueberry.setOrigin(96,29);
            injector_blueberry.setRotation(30);
            injector_blueberry.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_blueberry);

            injector_chocolate = new AtlasActor("injector-chocolate", false, true);
            injector_chocolate.setUnrotatedPosition(75, 130);
            injector_chocolate.setOrigin(96,29);
            injector_chocolate.setRotation(30);
            injector_chocolate.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_chocolate);

            injector_lemon = new AtlasActor("injector-lemon", false, true);
            injector_lemon.setUnrotatedPosition(75, 130);
            injector_lemon.setOrigin(96,29);
            injector_lemon.setRotation(30);
            injector_lemon.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_lemon);

            injector_mango = new AtlasActor("injector-mango", false, true);
            injector_mango.setUnrotatedPosition(75, 130);
            injector_mango.setOrigin(96,29);
            injector_mango.setRotation(30);
            injector_mango.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_mango);

            injector_rasberry = new AtlasActor("injector-raspberry", false, true);
            injector_rasberry.setUnrotatedPosition(75, 130);
            injector_rasberry.setOrigin(96,29);
            injector_rasberry.setRotation(30);
            injector_rasberry.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_rasberry);

            injector_strawberry = new AtlasActor("injector-strawberry", false, true);
            injector_strawberry.setUnrotatedPosition(75, 130);
            injector_strawberry.setOrigin(96,29);
            injector_strawberry.setRotation(30);
            injector_strawberry.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_strawberry);

            injector_vanilla = new AtlasActor("injector-vanilla", false, true);
            injector_vanilla.setUnrotatedPosition(75, 130);
            injector_vanilla.setOrigin(96,29);
            injector_vanilla.setRotation(30);
            injector_vanilla.atlasFolder = "jellyFilling";
            injector_base.addActor(injector_vanilla);

            // Added last, so it draws over whichever fill is visible.
            AtlasActor injectorGlass = new AtlasActor("injector-glass", false, true);
            injectorGlass.setUnrotatedPosition(70, 82);
            injectorGlass.atlasFolder = "jellyFilling";
            injector_base.addActor(injectorGlass);
            // mini donut to be injected >
            mini_donut1 = new AtlasActor("mini_donut1", false, true);
            // Mini donuts get their region name in show, copied from the chosen donut.
            mini_donut1.atlasRegionName = "";
            // x runs from -100 to 250 in steps of 70, all at y 550. changeState resets y to 550
            // because each DONUT step moves its mini donut down by 50.
            mini_donut1.setUnrotatedPosition(-100, 550);
            mini_donut1.atlasFolder = "jellyFilling";
            rootGroup.addActor(mini_donut1);

            mini_donut2 = new AtlasActor("mini_donut2", false, true);
            mini_donut2.atlasRegionName = "";
            mini_donut2.setUnrotatedPosition(-30, 550);
            mini_donut2.atlasFolder = "jellyFilling";
            rootGroup.addActor(mini_donut2);

            mini_donut3 = new AtlasActor("mini_donut3", false, true);
            mini_donut3.atlasRegionName = "";
            mini_donut3.setUnrotatedPosition(40, 550);
            mini_donut3.atlasFolder = "jellyFilling";
            rootGroup.addActor(mini_donut3);

            mini_donut4 = new AtlasActor("mini_donut4", false, true);
            mini_donut4.atlasRegionName = "";
            mini_donut4.setUnrotatedPosition(110, 550);
            mini_donut4.atlasFolder = "jellyFilling";
            rootGroup.addActor(mini_donut4);

            mini_donut5 = new AtlasActor("mini_donut5", false, true);
            mini_donut5.atlasRegionName = "";
            mini_donut5.setUnrotatedPosition(180, 550);
            mini_donut5.atlasFolder = "jellyFilling";
            rootGroup.addActor(mini_donut5);

            mini_donut6 = new AtlasActor("mini_donut6", false, true);
            mini_donut6.atlasRegionName = "";
            mini_donut6.setUnrotatedPosition(250, 550);
            mini_donut6.atlasFolder = "jellyFilling";
            rootGroup.addActor(mini_donut6);

        AtlasActor homeButton = new AtlasActor("homeButton", false, true);
        homeButton.setUnrotatedPosition(380, 660);
        homeButton.atlasFolder = "buttons";
        homeButton.setTouchEnabled(true);
        homeButton.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor currActor) {
                // Plays the flash effect with its sound, then asks the screen helper for the main
                // menu.
                Effects.flash(currActor, "buttonSound02");
                BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
            }
        });
        rootGroup.addActor(homeButton);

        nextButton = new AtlasActor("doneButton", false, true);
        nextButton.setUnrotatedPosition(380, 420);
        nextButton.setOrigin(36, 36);
        nextButton.atlasFolder = "buttons";
        nextButton.setTouchEnabled(true);
        nextButton.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor currActor) {
                // Goes on to decorating. The button can only be pressed after setFinishedState has
                // enabled it.
                Effects.flash(currActor, "buttonSound02");
                BaseGame.mScreenChangeHelper.changeScreen("decorating", true);
            }
        });
        rootGroup.addActor(nextButton);

        // rootGroup goes onto the stage once, here. Later visits only reset its children in show.
        BaseGame.gameStage.addActor(rootGroup);

        // navigation slots >
        navBarPanelJelly = new SlotCarousel("navBarPanelJelly", 25, 50, 430, 95, "button-arrow-l", "button-arrow-r", "jellyFilling", this, 4, 40, 0, 0, false);
        navBarPanelJelly.setLockAlign(BlockedGameObject.LockAlign.TOP_RIGHT);

    }

    /**
     * Enables and fades in nextButton only while it is still disabled, so a repeat call, such as
     * entering CHOOSE2 again after a burst on donut 2, does not restart the fade. It is called
     * only on entering CHOOSE2, which first happens after donut 1 is filled, so one filled donut
     * is enough to leave.
     */
    private void setFinishedState() {
        if (nextButton.getTouchable() == Touchable.disabled) {
            nextButton.setTouchable(Touchable.enabled);
            nextButton.addAction(Actions.fadeIn(0.25f));
        }
    }

    /**
     * Adds 90 degrees per second to fillingCalcAngle and sets it to 0 once it passes 90, giving a
     * one-second sawtooth. At 60 fps (delta ≈ 0.0167) the angle rises 1.5 per frame. At 45
     * degrees, sin is 0.707, so the result is about 0.283 plus a random 0 to 0.15.
     */
    private float getDonutFillingSpeed(float delta) {
        fillingCalcAngle += 90 * delta;
        // Resetting to 0 instead of subtracting 90 drops the overshoot of the crossing frame. The
        // < 0 check also catches a negative delta.
        if (fillingCalcAngle > 90 || fillingCalcAngle < 0) fillingCalcAngle = 0;

        return MathUtils.sinDeg(fillingCalcAngle) * 0.4f + mRandomizer.nextFloat() * 0.15f;
    }

    @Override
    public void render(float delta) {
        // libGDX batches refuse begin() while already drawing, so a batch left open is ended
        // before the base render runs.
        if (spriteBatch.isDrawing()) spriteBatch.end();

        super.render(delta);

        // Runs each frame while the injector is held. The burst check comes first, so a level at
        // or below 0.4 ends the injection before any further shrinking.
        if (isInjecting) {
            // injected too much: the jelly bursts out of the donut
            if (selectedJellyInjector.getScaleX() <= 0.4f) {
                // Cleared here, so the later touchUp finds the scale at or below 0.4 and takes
                // neither of its branches.
                isInjecting = false;
                selectedJellyOnDonut.clearActions();
                // The overlay restarts at 0.45 and grows to 0.65, its constructor scale, while
                // fading in on the donut.
                selectedJellyOnDonut.setScale(0.45f);
                selectedJellyOnDonut.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                selectedJellyOnDonut.addAction(Actions.scaleTo(0.65f, 0.65f, 0.75f, Interpolation.sine));

                // clearActions stops any endless wobble loops. The donut then eases back from its
                // grown size to 1.0.
                selectedDonut.clearActions();
                selectedDonut.addAction(Actions.scaleTo(1.0f, 1.0f, 0.75f, Interpolation.sine));

                // Stays untouchable until the next DONUT step re-enables it 2 s after it starts.
                injector_base.setTouchable(Touchable.disabled);

                SoundManager.stop("fillingUpJelly");
                SoundManager.play("jellyExplode");

                // After 1.5 s, changeStateBackward returns DONUTn to CHOOSEn. That brings mini
                // donut n back and fades out the donut and injector, so the same step can be tried
                // again.
                rootGroup.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        changeStateBackward();
                    }
                })));

            } else {
                // Above 0.5, the X scale drops 0.06 and the Y scale grows 0.0025 per second. At or
                // below 0.5 both rates are divided by 25 instead of 10, giving 0.024 and 0.001, so
                // the level moves 2.5 times slower inside the success window.
                if (selectedJellyInjector.getScaleX() > 0.5f) {
                    selectedJellyInjector.setScaleX(selectedJellyInjector.getScaleX() - 0.6f * delta / 10);
                    selectedJellyInjector.setScaleY(selectedJellyInjector.getScaleY() + 0.025f * delta / 10);
                } else {
                    selectedJellyInjector.setScaleX(selectedJellyInjector.getScaleX() - 0.6f * delta / 25);
                    selectedJellyInjector.setScaleY(selectedJellyInjector.getScaleY() + 0.025f * delta / 25);
                }

                if (selectedJellyInjector.getScaleX() > 0.5f) {
                    // Grows the donut by getDonutFillingSpeed × delta / 10. At 60 fps with a speed
                    // of 0.283, that is about 0.00047 per frame.
                    selectedDonut.setScale(selectedDonut.getScaleX() + getDonutFillingSpeed(delta) * delta / 10);
                } else {
                    // Once the level is in the window, the donut bulges and tilts, then wobbles
                    // endlessly after 1 s. The forever actions never finish, so the action list
                    // stays non-empty and this block runs once per injection. The donut's intro
                    // fade ends at 1.75 s, before the injector becomes touchable at 2 s, so the
                    // list is empty when the window is first reached.
                    if (selectedDonut.getActions().size == 0) {
                        selectedDonut.addAction(Actions.sequence(Actions.scaleTo(1.35f, 1.35f, 0.35f, Interpolation.sine),
                                                          Actions.scaleTo(1.25f, 1.25f, 0.35f, Interpolation.sine)));

                        selectedDonut.addAction(Actions.sequence(Actions.rotateTo(-4.0f, 0.35f, Interpolation.sine),
                                Actions.rotateTo(2.0f, 0.35f, Interpolation.sine)));

                        selectedDonut.addAction(Actions.delay(1.0f, Actions.forever(Actions.sequence(
                                                          Actions.scaleTo(1.35f, 1.35f, 0.3f, Interpolation.sine),
                                                          Actions.scaleTo(1.25f, 1.25f, 0.3f, Interpolation.sine)))));

                        selectedDonut.addAction(Actions.delay(1.0f, Actions.forever(Actions.sequence(
                                Actions.rotateTo(-2.0f, 0.3f, Interpolation.sine),
                                Actions.rotateTo(2.0f, 0.3f, Interpolation.sine)))));
                    }
                }
            }
       }
    }

    @Override
    public void show() {
        // Resets everything for a new visit. It picks the donut from Public.donutType, or leaves
        // for decorating when the type is neither oval nor round. It then hides the donuts,
        // injector and next button, fills the carousel, and enters CHOOSE1.
        super.show();

        // Forces NONE first, so the change to CHOOSE1 at the end starts from NONE and plays the
        // mini-donut intro in changeState. No NONE branch touches selectedDonut, so this can run
        // before it is set.
        changeState(JellyStates.NONE);

        if (Public.donutType == DonutType.OVAL) {
            selectedDonut = oval;
        } else if (Public.donutType == DonutType.ROUND) {
            selectedDonut = round;
        } else {
            // for any other donut, skip this state
            BaseGame.mScreenChangeHelper.changeScreen("decorating", true);
            return;
        }

        // The progress row shows the same shape as the donut being filled.
        mini_donut1.atlasRegionName = selectedDonut.atlasRegionName;
        mini_donut2.atlasRegionName = selectedDonut.atlasRegionName;
        mini_donut3.atlasRegionName = selectedDonut.atlasRegionName;
        mini_donut4.atlasRegionName = selectedDonut.atlasRegionName;
        mini_donut5.atlasRegionName = selectedDonut.atlasRegionName;
        mini_donut6.atlasRegionName = selectedDonut.atlasRegionName;

        txtChooseFilling.clearActions();
        txtChooseFilling.getColor().a = 1;
        txtInject.clearActions();
        txtInject.getColor().a = 0;

        // Size is zeroed before show(), and centerOrigin() runs after it. The origin is therefore
        // centred on the size left after show(), and the 0.5 to 0.3 scaling in changeState pivots
        // there.
        mini_donut1.setWidth(0); mini_donut1.setHeight(0); mini_donut1.show(); mini_donut1.centerOrigin();
        mini_donut2.setWidth(0); mini_donut2.setHeight(0); mini_donut2.show(); mini_donut2.centerOrigin();
        mini_donut3.setWidth(0); mini_donut3.setHeight(0); mini_donut3.show(); mini_donut3.centerOrigin();
        mini_donut4.setWidth(0); mini_donut4.setHeight(0); mini_donut4.show(); mini_donut4.centerOrigin();
        mini_donut5.setWidth(0); mini_donut5.setHeight(0); mini_donut5.show(); mini_donut5.centerOrigin();
        mini_donut6.setWidth(0); mini_donut6.setHeight(0); mini_donut6.show(); mini_donut6.centerOrigin();

        round.clearActions();
        // Both shapes start hidden. The first DONUT step fades in only the chosen one.
        round.getColor().a = 0;

        oval.clearActions();
        oval.getColor().a = 0;

        // Four slots use DonutBlockTypes.FREE and four use FILLINGS. The part of each name from
        // '-' onward must match an injector and an overlay built in the constructor, because
        // onCategorySelected looks them up by name.
        navBarPanelJelly.addSlot("jelly-bavarian", DonutBlockTypes.FREE, 1);
        navBarPanelJelly.addSlot("jelly-blueberry", DonutBlockTypes.FREE, 1);
        navBarPanelJelly.addSlot("jelly-chocolate", DonutBlockTypes.FREE, 1);
        navBarPanelJelly.addSlot("jelly-lemon", DonutBlockTypes.FREE, 1);

        navBarPanelJelly.addSlot("jelly-mango", DonutBlockTypes.FILLINGS, 1);
        navBarPanelJelly.addSlot("jelly-raspberry", DonutBlockTypes.FILLINGS, 1);
        navBarPanelJelly.addSlot("jelly-strawberry", DonutBlockTypes.FILLINGS, 1);
        navBarPanelJelly.addSlot("jelly-vanilla", DonutBlockTypes.FILLINGS, 1);

        nextButton.clearActions();
        nextButton.getColor().a = 0;
        // Stays hidden and untouchable until setFinishedState runs on reaching CHOOSE2.
        nextButton.setTouchable(Touchable.disabled);

        injector_base.clearActions();
        // Nothing can be injected during CHOOSE1. The DONUT step enables the injector 2 s after it
        // begins.
        injector_base.setTouchable(Touchable.disabled);
        injector_base.getColor().a = 0;

        changeState(JellyStates.CHOOSE1);
    }

    /**
     * Advances one step: CHOOSEn to DONUTn, DONUTn to CHOOSEn+1, and DONUT6 to FINISH. FINISH has
     * no branch, so a call there changes nothing. In this screen, only the delayed success action
     * in touchUp calls it.
     */
    private void changeStateForward() {
        if (currState == JellyStates.NONE) changeState(JellyStates.CHOOSE1);
        else
        if (currState == JellyStates.CHOOSE1) changeState(JellyStates.DONUT1);
        else
        if (currState == JellyStates.DONUT1) changeState(JellyStates.CHOOSE2);
        else
        if (currState == JellyStates.CHOOSE2) changeState(JellyStates.DONUT2);
        else
        if (currState == JellyStates.DONUT2) changeState(JellyStates.CHOOSE3);
        else
        if (currState == JellyStates.CHOOSE3) changeState(JellyStates.DONUT3);
        else
        if (currState == JellyStates.DONUT3) changeState(JellyStates.CHOOSE4);
        else
        if (currState == JellyStates.CHOOSE4) changeState(JellyStates.DONUT4);
        else
        if (currState == JellyStates.DONUT4) changeState(JellyStates.CHOOSE5);
        else
        if (currState == JellyStates.CHOOSE5) changeState(JellyStates.DONUT5);
        else
        if (currState == JellyStates.DONUT5) changeState(JellyStates.CHOOSE6);
        else
        if (currState == JellyStates.CHOOSE6) changeState(JellyStates.DONUT6);
        else
        if (currState == JellyStates.DONUT6) { // finished
            // FINISH only fades out txtInject. nextButton has been usable since CHOOSE2.
            changeState(JellyStates.FINISH);
        }
    }

    /**
     * Returns a DONUTn state to its own CHOOSEn and leaves every other state as it is. The burst
     * path in render calls it after 1.5 s.
     */
    private void changeStateBackward() {
        if (currState == JellyStates.DONUT6) changeState(JellyStates.CHOOSE6);
        else
        if (currState == JellyStates.DONUT5) changeState(JellyStates.CHOOSE5);
        else
        if (currState == JellyStates.DONUT4) changeState(JellyStates.CHOOSE4);
        else
        if (currState == JellyStates.DONUT3) changeState(JellyStates.CHOOSE3);
        else
        if (currState == JellyStates.DONUT2) changeState(JellyStates.CHOOSE2);
        else
        if (currState == JellyStates.DONUT1) changeState(JellyStates.CHOOSE1);
    }

    // change between states
    private void changeState(JellyStates newState) {
        // Applies the visuals for entering newState and stores it in currState only at the end, so
        // every check of currState inside still sees the old state. It returns at once when the
        // state does not change, so a repeated call does not restart any animation.
        if (currState == newState) return;

        // Hides the inject prompt for good. txtChooseFilling is already faded out by the last
        // DONUT step.
        if (newState == JellyStates.FINISH) {
            txtInject.clearActions();
            txtInject.addAction(Actions.delay(0.5f, Actions.fadeOut(0.5f, Interpolation.sine)));
        }

        // Leaving NONE, which happens on each show, plays the intro. Each mini donut fades in and
        // shrinks from 0.5 to 0.3, starting 0.25 s after the previous one: 0, 0.25, 0.5, 0.75, 1.0
        // and 1.25 s.
        if (currState == JellyStates.NONE) {
            mini_donut1.clearActions();
            mini_donut1.setUnrotatedY(550);
            mini_donut1.getColor().a = 0;
            mini_donut1.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
            mini_donut1.setScale(0.5f);
            mini_donut1.addAction(Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine));

            mini_donut2.clearActions();
            mini_donut2.setUnrotatedY(550);
            mini_donut2.getColor().a = 0;
            mini_donut2.addAction(Actions.delay(0.25f, Actions.fadeIn(0.5f, Interpolation.sine)));
            mini_donut2.setScale(0.5f);
            mini_donut2.addAction(Actions.delay(0.25f, Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));

            mini_donut3.clearActions();
            mini_donut3.setUnrotatedY(550);
            mini_donut3.getColor().a = 0;
            mini_donut3.addAction(Actions.delay(0.5f, Actions.fadeIn(0.5f, Interpolation.sine)));
            mini_donut3.setScale(0.5f);
            mini_donut3.addAction(Actions.delay(0.5f, Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));

            mini_donut4.clearActions();
            mini_donut4.setUnrotatedY(550);
            mini_donut4.getColor().a = 0;
            mini_donut4.addAction(Actions.delay(0.75f, Actions.fadeIn(0.5f, Interpolation.sine)));
            mini_donut4.setScale(0.5f);
            mini_donut4.addAction(Actions.delay(0.75f, Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));

            mini_donut5.clearActions();
            mini_donut5.setUnrotatedY(550);
            mini_donut5.getColor().a = 0;
            mini_donut5.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f, Interpolation.sine)));
            mini_donut5.setScale(0.5f);
            mini_donut5.addAction(Actions.delay(1.0f, Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));

            mini_donut6.clearActions();
            mini_donut6.setUnrotatedY(550);
            mini_donut6.getColor().a = 0;
            mini_donut6.addAction(Actions.delay(1.25f, Actions.fadeIn(0.5f, Interpolation.sine)));
            mini_donut6.setScale(0.5f);
            mini_donut6.addAction(Actions.delay(1.25f, Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));
        }

        if (newState == JellyStates.CHOOSE1 || newState == JellyStates.CHOOSE2 || newState == JellyStates.CHOOSE3 || newState == JellyStates.CHOOSE4 || newState == JellyStates.CHOOSE5 || newState == JellyStates.CHOOSE6) {
            // Round and oval donuts sit at different spots. Setting the position here also undoes
            // the 100, -50 slide added by a successful fill.
            if (selectedDonut.getName().equals("round")) {
                selectedDonut.setUnrotatedPosition(110, 360);
            } else {
                selectedDonut.setUnrotatedPosition(85, 340);
            }

            // Hides the overlay a burst left on the donut. It is null before the first pick.
            if (selectedJellyOnDonut != null) selectedJellyOnDonut.getColor().a = 0;

            txtChooseFilling.clearActions();
            txtChooseFilling.addAction(Actions.delay(0.5f, Actions.fadeIn(0.5f, Interpolation.sine)));
            txtInject.clearActions();
            txtInject.addAction(Actions.delay(0.5f, Actions.fadeOut(0.5f, Interpolation.sine)));

            // Only a return from the same-numbered DONUT state, that is after a burst, restores
            // mini donut n and fades out the injector and the donut. Arriving from DONUTn-1 after
            // a success keeps mini donut n-1 gone and leaves the donut as touchUp faded it.
            if (newState == JellyStates.CHOOSE1) {
                if (currState == JellyStates.DONUT1) {
                    mini_donut1.clearActions();
                    mini_donut1.setUnrotatedY(550);
                    mini_donut1.getColor().a = 0;
                    mini_donut1.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                    mini_donut1.setScale(0.5f);
                    mini_donut1.addAction(Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine));

                    injector_base.clearActions();
                    injector_base.addAction(Actions.fadeOut(0.5f, Interpolation.sine));

                    selectedDonut.clearActions();
                    selectedDonut.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                }
            } else
            if (newState == JellyStates.CHOOSE2) {

                // The first entry to CHOOSE2 always follows a filled donut 1, because DONUT1 can
                // only lead forward to CHOOSE2 through a success.
                setFinishedState();
                if (currState == JellyStates.DONUT2) {
                    mini_donut2.clearActions();
                    mini_donut2.setUnrotatedY(550);
                    mini_donut2.getColor().a = 0;
                    mini_donut2.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                    mini_donut2.setScale(0.5f);
                    mini_donut2.addAction(Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine));

                    injector_base.clearActions();
                    injector_base.addAction(Actions.fadeOut(0.5f, Interpolation.sine));

                    selectedDonut.clearActions();
                    selectedDonut.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                }
            } else
            if (newState == JellyStates.CHOOSE3) {
                if (currState == JellyStates.DONUT3) {
                    mini_donut3.clearActions();
                    mini_donut3.setUnrotatedY(550);
                    mini_donut3.getColor().a = 0;
                    mini_donut3.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                    mini_donut3.setScale(0.5f);
                    mini_donut3.addAction(Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine));

                    injector_base.clearActions();
                    injector_base.addAction(Actions.fadeOut(0.5f, Interpolation.sine));

                    selectedDonut.clearActions();
                    selectedDonut.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                }
            } else
            if (newState == JellyStates.CHOOSE4) {
                if (currState == JellyStates.DONUT4) {
                    mini_donut4.clearActions();
                    mini_donut4.setUnrotatedY(550);
                    mini_donut4.getColor().a = 0;
                    mini_donut4.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                    mini_donut4.setScale(0.5f);
                    mini_donut4.addAction(Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine));

                    injector_base.clearActions();
                    injector_base.addAction(Actions.fadeOut(0.5f, Interpolation.sine));

                    selectedDonut.clearActions();
                    selectedDonut.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                }
            } else
            if (newState == JellyStates.CHOOSE5) {
                if (currState == JellyStates.DONUT5) {
                    mini_donut5.clearActions();
                    mini_donut5.setUnrotatedY(550);
                    mini_donut5.getColor().a = 0;
                    mini_donut5.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                    mini_donut5.setScale(0.5f);
                    mini_donut5.addAction(Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine));

                    injector_base.clearActions();
                    injector_base.addAction(Actions.fadeOut(0.5f, Interpolation.sine));

                    selectedDonut.clearActions();
                    selectedDonut.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                }
            } else
            if (newState == JellyStates.CHOOSE6) {
                if (currState == JellyStates.DONUT6) {
                    mini_donut6.clearActions();
                    mini_donut6.setUnrotatedY(550);
                    mini_donut6.getColor().a = 0;
                    mini_donut6.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                    mini_donut6.setScale(0.5f);
                    mini_donut6.addAction(Actions.scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine));

                    injector_base.clearActions();
                    injector_base.addAction(Actions.fadeOut(0.5f, Interpolation.sine));

                    selectedDonut.clearActions();
                    selectedDonut.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                }
            }
        } else
        if (newState == JellyStates.DONUT1 || newState == JellyStates.DONUT2 || newState == JellyStates.DONUT3 || newState == JellyStates.DONUT4 || newState == JellyStates.DONUT5 || newState == JellyStates.DONUT6) {

            // Every DONUT step swaps the prompt to the inject text, each fade starting after 0.5
            // s.
            txtChooseFilling.clearActions();
            txtChooseFilling.addAction(Actions.delay(0.5f, Actions.fadeOut(0.5f, Interpolation.sine)));
            txtInject.clearActions();
            txtInject.addAction(Actions.delay(0.5f, Actions.fadeIn(0.5f, Interpolation.sine)));

            // Mini donut n fades and drops by 50. The injector fades in at 1 s, starts pulsing at
            // 2 s and becomes touchable at 2 s, after the donut's delayed intro has ended at 1.75
            // s. DONUT2 to DONUT6 repeat this with their own mini donut.
            if (newState == JellyStates.DONUT1) {

                mini_donut1.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                mini_donut1.addAction(Actions.moveBy(0, -50, 0.5f, Interpolation.sine));

                injector_base.clearActions();
                injector_base.getColor().a = 0;
                injector_base.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f, Interpolation.sine)));
                injector_base.addAction(Actions.delay(2.0f, Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1.0f, 0.4f)))));
                injector_base.addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        injector_base.setTouchable(Touchable.enabled);
                    }
                })));

                selectedDonut.clearActions();
                // The donut may have grown and tilted in the last injection, so its state is reset
                // before the new intro starts.
                selectedDonut.getColor().a = 0;
                // The donut may have grown and tilted during the last injection, so its scale is
                // reset to 0.25 and its rotation to 0 before the new donut's actions start.
                selectedDonut.setScale(0.25f);
                selectedDonut.setRotation(0);
                // Grows from 0.25 to 1.0 while fading in, so render's growth and the wobble sizes
                // (1.25 to 1.35) are measured from 1.0.
                selectedDonut.addAction(Actions.delay(1.25f, Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sine))));
            } else
            if (newState == JellyStates.DONUT2) {

                mini_donut2.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                mini_donut2.addAction(Actions.moveBy(0, -50, 0.5f, Interpolation.sine));

                injector_base.clearActions();
                injector_base.getColor().a = 0;
                injector_base.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f, Interpolation.sine)));
                injector_base.addAction(Actions.delay(2.0f, Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1.0f, 0.4f)))));
                injector_base.addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        injector_base.setTouchable(Touchable.enabled);
                    }
                })));

                selectedDonut.clearActions();
                selectedDonut.getColor().a = 0;
                selectedDonut.setScale(0.25f);
                selectedDonut.setRotation(0);
                selectedDonut.addAction(Actions.delay(1.25f, Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sine))));
            } else
            if (newState == JellyStates.DONUT3) {

                mini_donut3.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                mini_donut3.addAction(Actions.moveBy(0, -50, 0.5f, Interpolation.sine));

                injector_base.clearActions();
                injector_base.getColor().a = 0;
                injector_base.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f, Interpolation.sine)));
                injector_base.addAction(Actions.delay(2.0f, Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1.0f, 0.4f)))));
                injector_base.addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        injector_base.setTouchable(Touchable.enabled);
                    }
                })));

                selectedDonut.clearActions();
                selectedDonut.getColor().a = 0;
                selectedDonut.setScale(0.25f);
                selectedDonut.setRotation(0);
                selectedDonut.addAction(Actions.delay(1.25f, Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sine))));
            } else
            if (newState == JellyStates.DONUT4) {

                mini_donut4.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                mini_donut4.addAction(Actions.moveBy(0, -50, 0.5f, Interpolation.sine));

                injector_base.clearActions();
                injector_base.getColor().a = 0;
                injector_base.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f, Interpolation.sine)));
                injector_base.addAction(Actions.delay(2.0f, Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1.0f, 0.4f)))));
                injector_base.addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        injector_base.setTouchable(Touchable.enabled);
                    }
                })));

                selectedDonut.clearActions();
                selectedDonut.getColor().a = 0;
                selectedDonut.setScale(0.25f);
                selectedDonut.setRotation(0);
                selectedDonut.addAction(Actions.delay(1.25f, Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sine))));
            } else
            if (newState == JellyStates.DONUT5) {

                mini_donut5.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                mini_donut5.addAction(Actions.moveBy(0, -50, 0.5f, Interpolation.sine));

                injector_base.clearActions();
                injector_base.getColor().a = 0;
                injector_base.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f, Interpolation.sine)));
                injector_base.addAction(Actions.delay(2.0f, Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1.0f, 0.4f)))));
                injector_base.addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        injector_base.setTouchable(Touchable.enabled);
                    }
                })));

                selectedDonut.clearActions();
                selectedDonut.getColor().a = 0;
                selectedDonut.setScale(0.25f);
                selectedDonut.setRotation(0);
                selectedDonut.addAction(Actions.delay(1.25f, Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sine))));
            } else
            if (newState == JellyStates.DONUT6) {

                mini_donut6.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
                mini_donut6.addAction(Actions.moveBy(0, -50, 0.5f, Interpolation.sine));

                injector_base.clearActions();
                injector_base.getColor().a = 0;
                injector_base.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f, Interpolation.sine)));
                injector_base.addAction(Actions.delay(2.0f, Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1.0f, 0.4f)))));
                injector_base.addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        injector_base.setTouchable(Touchable.enabled);
                    }
                })));

                selectedDonut.clearActions();
                selectedDonut.getColor().a = 0;
                selectedDonut.setScale(0.25f);
                selectedDonut.setRotation(0);
                selectedDonut.addAction(Actions.delay(1.25f, Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sine))));
            }
        }

        // Stored last, after every branch above has compared against the old state.
        currState = newState;
    }

    /**
     * Handles a carousel pick. Only in a CHOOSE state does it enter the matching DONUT state and
     * set up the injector and overlay. In any other state it plays the click sound and returns.
     */
    @Override
    public void onCategorySelected(AtlasActor selectedSlot, int slotIndex) {
        SoundManager.play("buttonSound01");

        if (currState == JellyStates.CHOOSE1) {
            changeState(JellyStates.DONUT1);
        } else
        if (currState == JellyStates.CHOOSE2) {
            changeState(JellyStates.DONUT2);
        } else
        if (currState == JellyStates.CHOOSE3) {
            changeState(JellyStates.DONUT3);
        } else
        if (currState == JellyStates.CHOOSE4) {
            changeState(JellyStates.DONUT4);
        } else
        if (currState == JellyStates.CHOOSE5) {
            changeState(JellyStates.DONUT5);
        } else
        if (currState == JellyStates.CHOOSE6) {
            changeState(JellyStates.DONUT6);
        } else {
            return;
        }

        // Hides every fill so that only the one found below becomes visible.
        injector_bavarian.setVisible(false);
        injector_blueberry.setVisible(false);
        injector_chocolate.setVisible(false);
        injector_lemon.setVisible(false);
        injector_mango.setVisible(false);
        injector_strawberry.setVisible(false);
        injector_rasberry.setVisible(false);
        injector_vanilla.setVisible(false);

        // Group.addActor takes an actor from its current parent. These calls pull the overlay left
        // on the donut by the previous pick back into the invisible jelly_base. Without them, old
        // overlays would stay attached to the donut.
        jelly_base.addActor(jelly_bavarian);
        jelly_base.addActor(jelly_blueberry);
        jelly_base.addActor(jelly_chocolate);
        jelly_base.addActor(jelly_lemon);
        jelly_base.addActor(jelly_mango);
        jelly_base.addActor(jelly_raspberry);
        jelly_base.addActor(jelly_strawberry);
        jelly_base.addActor(jelly_vanilla);

        // The injector is found by name built from the slot name. For a slot named "jelly-mango",
        // the substring from '-' is "-mango" and the lookup is "injector-mango". The slot name
        // must contain '-', since indexOf returns -1 otherwise and substring(-1) throws. findActor
        // returns null when no child matches, and the next line then fails.
        selectedJellyInjector = (AtlasActor) injector_base.findActor("injector" + selectedSlot.getName().substring(selectedSlot.getName().indexOf("-")));
        selectedJellyInjector.clearActions();
        // Scale 1 is the full level. render's thresholds of 0.5 and 0.4 are measured against it.
        selectedJellyInjector.setScale(1);
        selectedJellyInjector.setVisible(true);

        // The trailing + 1 is appended as text, since the left side is already a String: a slot
        // named "jelly-mango" gives "jelly-mango1". Moving the overlay onto selectedDonut makes
        // its offset relative to the donut, and it scales and rotates with the donut.
        selectedJellyOnDonut = (AtlasActor) jelly_base.findActor("jelly" + selectedSlot.getName().substring(selectedSlot.getName().indexOf("-")) + 1);
        selectedDonut.addActor(selectedJellyOnDonut);
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public int getScreenNumb() {
        return 7;
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onPreUnLoad() {

    }

    @Override
    public void onScenePlaced() {

    }

    @Override
    protected void resetVariables() {
        // Resetting replays the carousel's animation. The slots themselves are added in show.
        navBarPanelJelly.updateAnimation();
    }

    @Override
    protected String getPrevScreenName() {
        return "frying";
    }

    public void dispose() {

    }

    // steps of the filling sequence
    private enum JellyStates {
        /**
         * Transitions are written out case by case in changeStateForward, changeStateBackward and
         * onCategorySelected, so they do not depend on the order of these constants. NONE is the
         * start value, set by the field and again at the top of show.
         */
        CHOOSE1,
        CHOOSE2,
        CHOOSE3,
        CHOOSE4,
        CHOOSE5,
        CHOOSE6,
        DONUT1,
        DONUT2,
        DONUT3,
        DONUT4,
        DONUT5,
        DONUT6,
        FINISH,
        NONE
    }
}
