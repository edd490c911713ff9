/*
 * Runs a two-step donut picker and hands the result to the mixing screen. The constructor builds
 * every actor once. `updateByState` then decides which of them are visible for the shape step
 * (START) or the flavor step (DONUT), and the OTHER case leaves for "mixing". Each click on a
 * shape or flavor goes through `selectObject`, which records the chosen `DonutType`, highlights
 * that actor and reveals the next button. The next button's handler uses that recorded type to
 * pick the following state: a null type leads to the flavor step, any other type finishes.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.cyteRa.objects.BlockedGameObject;
import com.pridavik.mydonutshop.enums.DonutBlockTypes;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;

public class SelectDonutScreen extends BaseScreen {

    /**
     * START shows the three shapes, DONUT shows the four flavors, and OTHER stores the choice and
     * switches screens instead of changing visibility.
     */
    private enum SelectState {
        START, DONUT, OTHER
    }

    /**
     * Share one position (40, 30); `updateByState` keeps exactly one of the two visible.
     */
    private AtlasActor txtPickDonut, txtChooseFlavor;

    /**
     * Written by every `selectObject` call; null after the plain donut shape is picked, which the
     * next button reads as "ask for a flavor".
     */
    private DonutType donutType;

    /**
     * The `donut`, `round` and `oval` actors and the four `txt…` labels belong to one step each
     * and are shown or hidden together by `updateByState`.
     */
    private AtlasActor donut, round, oval, txtOriginal, txtChocolate, txtBlueberry, txtStrawberry,
        original, chocolate;
    /**
     * Lockable flavors; their click handlers check `isBlocked()` before allowing selection.
     */
    private BlockedGameObject blueberry, strawberry;
    private AtlasActor checkmark;
    private AtlasActor nextButton;
    /**
     * The currently highlighted actor, or null; `selectObject` restores the old one before
     * replacing it, and START clears it.
     */
    private AtlasActor selectedObject;

    /**
     * Every actor is created here with fixed coordinates, and most start visible. The first
     * `updateByState` call sets the real visibility, so the layout is only correct after
     * `resetVariables` has run.
     */
    public SelectDonutScreen(Game game, String screenName, PlatformServices services) {
        super(game, screenName, services);

        AtlasActor atlasActor;
          //Background
        atlasActor = new AtlasActor("background", false, false);
        atlasActor.setUnrotatedPosition(0, 0);
        atlasActor.atlasFolder = this.screenName;
        rootGroup.addActor(atlasActor);

        txtPickDonut = new AtlasActor("txtPickDonut", false, true);
        txtPickDonut.setUnrotatedPosition(40, 30);
        txtPickDonut.atlasFolder = this.screenName;
        rootGroup.addActor(txtPickDonut);

        txtChooseFlavor = new AtlasActor("txtChooseFlavor", false, true);
        txtChooseFlavor.setUnrotatedPosition(40, 30);
        txtChooseFlavor.atlasFolder = this.screenName;
        rootGroup.addActor(txtChooseFlavor);

        // Uses the same "original" image as the flavor actor but passes a null type, which is what
        // routes the next button to the flavor step.
        donut = new AtlasActor("original", false, true);
        donut.setUnrotatedPosition(152, 575);
        donut.atlasFolder = this.screenName;
        donut.setTouchEnabled(true);
        donut.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                selectObject((AtlasActor) actor, null);
            }
        });
        rootGroup.addActor(donut);

        round = new AtlasActor("round", false, true);
        round.setUnrotatedPosition(152, 397);
        round.atlasFolder = this.screenName;
        round.setTouchEnabled(true);
        round.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                selectObject((AtlasActor) actor, DonutType.ROUND);
            }
        });
        rootGroup.addActor(round);

        oval = new AtlasActor("oval", false, true);
        oval.setUnrotatedPosition(124, 205);
        oval.atlasFolder = this.screenName;
        oval.setTouchEnabled(true);
        oval.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                selectObject((AtlasActor) actor, DonutType.OVAL);
            }
        });
        rootGroup.addActor(oval);

        txtOriginal = new AtlasActor("txtOriginal", false, true);
        txtOriginal.setUnrotatedPosition(45, 701);
        txtOriginal.atlasFolder = this.screenName;
        rootGroup.addActor(txtOriginal);

        txtChocolate = new AtlasActor("txtChocolate", false, true);
        txtChocolate.setUnrotatedPosition(201, 615);
        txtChocolate.atlasFolder = this.screenName;
        rootGroup.addActor(txtChocolate);

        txtBlueberry = new AtlasActor("txtBlueberry", false, true);
        txtBlueberry.setUnrotatedPosition(31, 401);
        txtBlueberry.atlasFolder = this.screenName;
        rootGroup.addActor(txtBlueberry);

        txtStrawberry = new AtlasActor("txtStrawberry", false, true);
        txtStrawberry.setUnrotatedPosition(227, 376);
        txtStrawberry.atlasFolder = this.screenName;
        rootGroup.addActor(txtStrawberry);

        original = new AtlasActor("original", false, true);
        original.setUnrotatedPosition(18, 548);
        original.atlasFolder = this.screenName;
        original.setTouchEnabled(true);
        original.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                selectObject((AtlasActor) actor, DonutType.ORIGINAL_DONUT);
            }
        });
        rootGroup.addActor(original);

        chocolate = new AtlasActor("chocolate", false, true);
        chocolate.setUnrotatedPosition(196, 466);
        chocolate.atlasFolder = this.screenName;
        chocolate.setTouchEnabled(true);
        chocolate.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                selectObject((AtlasActor) actor, DonutType.CHOCOLATE_DONUT);
            }
        });
        rootGroup.addActor(chocolate);

        // Gets this screen passed in and is tagged with `FILLINGS`. While blocked, a click opens
        // the buy dialog instead of selecting, so `donutType` and the highlight are left
        // unchanged.
        blueberry = new BlockedGameObject("blueberry", false, true, this);
        blueberry.setUnrotatedPosition(25, 248);
        blueberry.atlasFolder = this.screenName;
        blueberry.setSceneObject(DonutBlockTypes.FILLINGS);
        blueberry.setTouchEnabled(true);
        blueberry.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                if (!blueberry.isBlocked()) {
                    selectObject((AtlasActor) actor, DonutType.BLUEBERRY_DONUT);
                } else {
                    blueberry.showBuyDialog();
                }
            }
        });
        rootGroup.addActor(blueberry);

        strawberry = new BlockedGameObject("strawberry", false, true, this);
        strawberry.setUnrotatedPosition(219, 226);
        strawberry.atlasFolder = this.screenName;
        strawberry.setSceneObject(DonutBlockTypes.FILLINGS);
        strawberry.setTouchEnabled(true);
        strawberry.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                if (!strawberry.isBlocked()) {
                    selectObject((AtlasActor) actor, DonutType.STRAWBERRY_DONUT);
                } else {
                    strawberry.showBuyDialog();
                }
            }
        });
        rootGroup.addActor(strawberry);

        // The origin (20, 10) is the pivot for the wobble rotation queued in `selectObject`.
        checkmark = new AtlasActor("check", false, true);
        checkmark.setUnrotatedPosition(0, 0);
        checkmark.setVisible(false);
        checkmark.setOrigin(20, 10);
        checkmark.atlasFolder = this.screenName;
        rootGroup.addActor(checkmark);

          //HomeButton
        atlasActor = new AtlasActor("homeButton", false, true);
        atlasActor.setUnrotatedPosition(380, 660);
        atlasActor.atlasFolder = "buttons";

        atlasActor.setTouchEnabled(true);
        atlasActor.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(final Actor actor) {
                Effects.flash(actor, "buttonSound02");
                // Leaves without writing `Public.donutType`, so only the next button in the flavor
                // or shape path passes a choice on.
                BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
            }
        });

        rootGroup.addActor(atlasActor);


        nextButton = new AtlasActor("nextButton", false, true);
        nextButton.setUnrotatedPosition(380, 100);
        // The centre pivot (36, 36) makes the 1.2 scale pulse in `selectObject` grow evenly around
        // the button.
        nextButton.setOrigin(36, 36);
        nextButton.atlasFolder = "buttons";
        nextButton.setVisible(false);

        nextButton.setTouchEnabled(true);
        nextButton.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(final Actor actor) {
                Effects.flash(actor, "buttonSound02");
                // Shaped donuts go straight on; the plain donut first needs a flavor
                updateByState(donutType != null ? SelectState.OTHER : SelectState.DONUT);
            }
        });

        rootGroup.addActor(nextButton);


        // The whole screen is one group on the shared stage; the actors above are drawn in the
        // order they were added, so `checkmark` and the buttons sit on top.
        BaseGame.gameStage.addActor(rootGroup);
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

    /**
     * Brings the screen back to the shape step with nothing selected.
     */
    @Override
    protected void resetVariables() {
        updateByState(SelectState.START);
    }

    @Override
    protected String getPrevScreenName() {
        return "mainMenu";
    }

    @Override
    public int getScreenNumb() {
        return 1;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }


    public void dispose() {
    }

    /**
     * START and DONUT only toggle visibility and animations on existing actors. OTHER is the
     * single exit that publishes the choice.
     */
    private void updateByState(SelectState state) {
        switch (state) {
            case START:
                // The next button is hidden in both visible steps, so it only reappears after a
                // fresh click runs `selectObject`.
                nextButton.clearActions();
                nextButton.setVisible(false);
                txtPickDonut.setVisible(true);
                txtChooseFlavor.setVisible(false);
                txtOriginal.setVisible(false);
                txtChocolate.setVisible(false);
                txtBlueberry.setVisible(false);
                txtStrawberry.setVisible(false);
                donut.setVisible(true);
                round.setVisible(true);
                oval.setVisible(true);


                // Undoes the highlight before dropping the reference; otherwise the actor would
                // keep its double draw and low alpha on the next visit.
                if (selectedObject != null) {
                    selectedObject.getColor().a = 1.f;
                    selectedObject.setDoubleDraw(false);
                    selectedObject = null;
                }

                // The alpha is zeroed before the new actions are queued. The three actions
                // differ only in their first argument (0.5, 1.0, 1.5).
                donut.getColor().a = 0.f;
                round.getColor().a = 0.f;
                oval.getColor().a = 0.f;
                // Stops any leftover forever pulse or fade on all seven selectable actors, so a
                // selection from an earlier visit does not keep animating.
                donut.clearActions();
                round.clearActions();
                oval.clearActions();
                original.clearActions();
                chocolate.clearActions();
                blueberry.clearActions();
                strawberry.clearActions();

                // Each fade lasts 0.5 s, so the shapes finish appearing at 1.0 s, 1.5 s and 2.0 s,
                // one after another.
                donut.addAction(Actions.delay(0.5f, Actions.fadeIn(0.5f)));
                round.addAction(Actions.delay(1.0f, Actions.fadeIn(0.5f)));
                oval.addAction(Actions.delay(1.5f, Actions.fadeIn(0.5f)));


                // The flavor actors are hidden in this step, so their clicks cannot arrive while
                // the shapes are shown.
                original.setVisible(false);
                chocolate.setVisible(false);
                blueberry.setVisible(false);
                strawberry.setVisible(false);

                checkmark.setVisible(false);
                break;
            // Reached only after the plain donut was picked.
            case DONUT:
                nextButton.clearActions();
                nextButton.setVisible(false);
                txtPickDonut.setVisible(false);
                txtChooseFlavor.setVisible(true);
                txtOriginal.setVisible(true);
                txtChocolate.setVisible(true);
                txtBlueberry.setVisible(true);
                txtStrawberry.setVisible(true);
                donut.setVisible(false);
                round.setVisible(false);
                oval.setVisible(false);


                original.setVisible(true);
                chocolate.setVisible(true);
                blueberry.setVisible(true);
                strawberry.setVisible(true);

                // `selectedObject` still points to the plain donut here; its look is reset but the
                // reference stays until the next `selectObject` replaces it.
                if (selectedObject != null) {
                    selectedObject.getColor().a = 1.f;
                    selectedObject.clearActions();
                    selectedObject.setDoubleDraw(false);
                }

                checkmark.setVisible(false);
                break;
            case OTHER:
                // `Public.donutType` is how the choice reaches the mixing screen; it holds a shape
                // or a flavor, depending on which step the player left from.
                Public.donutType = this.donutType;
                BaseGame.mScreenChangeHelper.changeScreen("mixing", true);
                break;
        }
    }

    /**
     * Callers pass null for the plain donut shape and a concrete type for the others. The method
     * always shows the next button, so any accepted click makes continuing possible.
     */
    private void selectObject(AtlasActor actor, DonutType donutType) {
        this.donutType = donutType;
        SoundManager.play("buttonSound02");
        // The previous pick goes back to alpha 1 with double draw off, so at most one object is ever
        // highlighted.
        if (selectedObject != null) {
            selectedObject.getColor().a = 1.f;
            selectedObject.clearActions();
            selectedObject.setDoubleDraw(false);
        }

        // The pulse is 0.05 s up to 1.2× and 0.05 s back. Clearing first restarts it on every
        // click instead of stacking scale actions.
        nextButton.setVisible(true);
        nextButton.clearActions();
        nextButton.addAction(
            Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.05f, Interpolation.sine),
                Actions.scaleTo(1.f, 1.f, 0.05f, Interpolation.sine)
            )
        );

        selectedObject = actor;
        // Clears before setting alpha 0.3 so a pulse left over from an earlier selection of the
        // same actor cannot fight the new one.
        selectedObject.clearActions();
        selectedObject.getColor().a = 0.3f;
        selectedObject.setDoubleDraw(true);

        // Alpha moves to 0.3 over 0.5 s and then to 0.1 over 0.5 s, repeating every second until
        // another selection or a state change clears it.
        selectedObject.addAction(
            Actions.forever(
                Actions.sequence(
                    Actions.alpha(0.3f, 0.5f), Actions.alpha(0.1f, 0.5f)
                )
            )
        );


        // Moves the checkmark a quarter of its size below and left of the actor's corner. For
        // example, a 40-wide checkmark beside an actor at x 18 lands at x 8.
        checkmark.setPosition(actor.getX() - checkmark.getWidth() / 4, actor.getY() - checkmark.getHeight() / 4);
        checkmark.setVisible(true);

        checkmark.clearActions();
        // Resetting the rotation to 0 keeps a wobble interrupted mid-swing from starting at an
        // angle.
        checkmark.setRotation(0.f);
        // One cycle swings +5, -5, +5 and back to 0 in 0.3 s, then waits 3 s, so it repeats every
        // 3.3 s.
        checkmark.addAction(
            Actions.forever(
                Actions.sequence(
                    Actions.rotateTo(5.f, 0.05f, Interpolation.sine),
                    Actions.rotateTo(-5.f, 0.1f, Interpolation.sine),
                    Actions.rotateTo(5.f, 0.1f, Interpolation.sine),
                    Actions.rotateTo(0.f, 0.05f, Interpolation.sine),
                    Actions.delay(3f)
                )
            )
        );
    }

}
