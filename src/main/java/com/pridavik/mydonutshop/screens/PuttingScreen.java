/*
 * Plays the step where six pieces of the chosen donut shape appear one after another, then enables
 * the button to the frying screen. The constructor builds the actors once and fills three tables
 * of six points. show() picks oval when no type is set, and hides the pieces and the next button.
 * onScenePlaced later reads Public.donutType, chooses a table and a region name, and hands them to
 * animateDonuts. animateDonuts places each piece and queues its delayed actions, plus the ones
 * that bring the next button back.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.BaseGame;
import com.cyteRa.core.Effects;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;

import java.util.ArrayList;

public class PuttingScreen extends BaseScreen {

    /**
     * Each table holds six points, in the same index order as putting1 to putting6. Entries
     * alternate between a left and a right x over three y rows, so indexes 0 and 1 share the
     * lowest y. coordinatesDonut serves all four flavoured types, while the other two tables each
     * serve one shape.
     */
    private ArrayList<Vector2> coordinatesRound = new ArrayList<Vector2>();
    private ArrayList<Vector2> coordinatesDonut = new ArrayList<Vector2>();
    private ArrayList<Vector2> coordinateOval = new ArrayList<Vector2>();

    /**
     * The six pieces are built once with an empty region name and reused on every visit;
     * animateDonuts gives them their region and position each time.
     */
    private AtlasActor putting1, putting2, putting3, putting4, putting5, putting6, nextButton;

    public PuttingScreen(Game gameContext, String screenName, PlatformServices platform) {
        super(gameContext, screenName, platform);

        AtlasActor background = new AtlasActor("background", false, false);
        background.setUnrotatedPosition(0, 0);
        background.atlasFolder = this.screenName;
        this.rootGroup.addActor(background);

        putting1 = new AtlasActor("putting1", false, true);
        putting1.atlasRegionName = "";
        putting1.atlasFolder = "putting";
        this.rootGroup.addActor(putting1);

        putting2 = new AtlasActor("putting2", false, true);
        putting2.atlasRegionName = "";
        putting2.atlasFolder = "putting";
        this.rootGroup.addActor(putting2);

        putting3 = new AtlasActor("putting3", false, true);
        putting3.atlasRegionName = "";
        putting3.atlasFolder = "putting";
        this.rootGroup.addActor(putting3);

        putting4 = new AtlasActor("putting4", false, true);
        putting4.atlasRegionName = "";
        putting4.atlasFolder = "putting";
        this.rootGroup.addActor(putting4);

        putting5 = new AtlasActor("putting5", false, true);
        putting5.atlasRegionName = "";
        putting5.atlasFolder = "putting";
        this.rootGroup.addActor(putting5);

        putting6 = new AtlasActor("putting6", false, true);
        putting6.atlasRegionName = "";
        putting6.atlasFolder = "putting";
        this.rootGroup.addActor(putting6);

        // Returns to the main menu after the flash effect with its sound.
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

        // Leads on to "frying". From show() until the delayed actions queued in animateDonuts run,
        // it stays transparent and untouchable.
        nextButton = new AtlasActor("nextButton", false, true);
        nextButton.setUnrotatedPosition(380, 100);
        nextButton.setOrigin(36.0f, 36.0f);
        nextButton.atlasFolder = "buttons";
        nextButton.setTouchEnabled(true);
        nextButton.addClickHandler(new ActorClickListener() {
            @Override
            public void onClick(Actor actor) {
                Effects.flash(actor, "buttonSound02");
                BaseGame.mScreenChangeHelper.changeScreen("frying", true);
            }
        });
        this.rootGroup.addActor(nextButton);

        this.coordinatesRound.add(new Vector2(130, 207));
        this.coordinatesRound.add(new Vector2(241, 207));
        this.coordinatesRound.add(new Vector2(130, 355));
        this.coordinatesRound.add(new Vector2(241, 355));
        this.coordinatesRound.add(new Vector2(130, 501));
        this.coordinatesRound.add(new Vector2(241, 501));

        this.coordinatesDonut.add(new Vector2(119, 209));
        this.coordinatesDonut.add(new Vector2(241, 209));
        this.coordinatesDonut.add(new Vector2(119, 346));
        this.coordinatesDonut.add(new Vector2(241, 346));
        this.coordinatesDonut.add(new Vector2(119, 484));
        this.coordinatesDonut.add(new Vector2(241, 484));

        this.coordinateOval.add(new Vector2(130, 198));
        this.coordinateOval.add(new Vector2(240, 198));
        this.coordinateOval.add(new Vector2(130, 352));
        this.coordinateOval.add(new Vector2(240, 352));
        this.coordinateOval.add(new Vector2(130, 501));
        this.coordinateOval.add(new Vector2(240, 501));

        // The group goes onto the shared game stage once, here, not on each show().
        BaseGame.gameStage.addActor(rootGroup);
    }

    /**
     * Shows all six pieces at the six points of animateTo with the region donutName. animateTo
     * must have at least six entries. Each piece follows the same steps; only the first argument
     * of Actions.delay changes.
     */
    private void animateDonuts(ArrayList<Vector2> animateTo, String donutName) {

        // Every piece gets the same start state: placed at its point, given the region, shown at
        // alpha 0 and scale 1.5 about its centred origin. The delayed parallel action then fades
        // it in over 0.15 s while easing the scale to 1 over 0.6 s.
        putting1.setPosition(animateTo.get(0).x, animateTo.get(0).y);
        putting1.atlasRegionName = donutName;
        putting1.setWidth(0);
        putting1.setHeight(0);
        putting1.show();
        putting1.centerOrigin();
        putting1.setScale(1.5f);
        putting1.getColor().a = 0.0f;
        // Delays step by 0.6 s, equal to the scale time, so each piece starts as the previous one
        // settles. Piece 2 starts at 0.6, piece 3 at 1.2, and piece 6 at 3.0, and the last one is
        // settled at 3.6.
        putting1.addAction(Actions.delay(0, Actions.parallel(Actions.fadeIn(0.15f), Actions.scaleTo(1, 1, 0.6f, Interpolation.sine))));

        putting2.setPosition(animateTo.get(1).x, animateTo.get(1).y);
        putting2.atlasRegionName = donutName;
        putting2.setWidth(0);
        putting2.setHeight(0);
        putting2.show();
        putting2.centerOrigin();
        putting2.setScale(1.5f);
        putting2.getColor().a = 0.0f;
        putting2.addAction(Actions.delay(0.6f, Actions.parallel(Actions.fadeIn(0.15f), Actions.scaleTo(1, 1, 0.6f, Interpolation.sine))));

        // The button fade starts at 3.0 s, together with the sixth piece, so the button is visible
        // and clickable 0.6 s before that piece settles. Placing these lines between pieces two
        // and three does not change any timing, because every delay is counted from this same
        // call.
        this.nextButton.addAction(Actions.delay(3.0f, Actions.fadeIn(0.15f)));
        // This runnable, as the fade-in starts, is the only place the next button is made
        // touchable again after show() disables it.
        this.nextButton.addAction(Actions.delay(3.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                PuttingScreen.this.nextButton.setTouchable(Touchable.enabled);
            }
        })));
        
        putting3.setPosition(animateTo.get(2).x, animateTo.get(2).y);
        putting3.atlasRegionName = donutName;
        putting3.setWidth(0);
        putting3.setHeight(0);
        putting3.show();
        putting3.centerOrigin();
        putting3.setScale(1.5f);
        putting3.getColor().a = 0.0f;
        putting3.addAction(Actions.delay(1.2f, Actions.parallel(Actions.fadeIn(0.15f), Actions.scaleTo(1, 1, 0.6f, Interpolation.sine))));

        putting4.setPosition(animateTo.get(3).x, animateTo.get(3).y);
        putting4.atlasRegionName = donutName;
        putting4.setWidth(0);
        putting4.setHeight(0);
        putting4.show();
        putting4.centerOrigin();
        putting4.setScale(1.5f);
        putting4.getColor().a = 0.0f;
        putting4.addAction(Actions.delay(1.8f, Actions.parallel(Actions.fadeIn(0.15f), Actions.scaleTo(1, 1, 0.6f, Interpolation.sine))));

        putting5.setPosition(animateTo.get(4).x, animateTo.get(4).y);
        putting5.atlasRegionName = donutName;
        putting5.setWidth(0);
        putting5.setHeight(0);
        putting5.show();
        putting5.centerOrigin();
        putting5.setScale(1.5f);
        putting5.getColor().a = 0.0f;
        putting5.addAction(Actions.delay(2.4f, Actions.parallel(Actions.fadeIn(0.15f), Actions.scaleTo(1, 1, 0.6f, Interpolation.sine))));

        putting6.setPosition(animateTo.get(5).x, animateTo.get(5).y);
        putting6.atlasRegionName = donutName;
        putting6.setWidth(0);
        putting6.setHeight(0);
        putting6.show();
        putting6.centerOrigin();
        putting6.setScale(1.5f);
        putting6.getColor().a = 0.0f;
        putting6.addAction(Actions.delay(3.0f, Actions.parallel(Actions.fadeIn(0.15f), Actions.scaleTo(1, 1, 0.6f, Interpolation.sine))));
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onPreUnLoad() {
    }

    @Override
    public void onScenePlaced() {
        // Posted through Gdx.app.postRunnable, so the choice runs on the application thread in a
        // later frame, not inside this call.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // OVAL and ROUND each have their own table. The four flavours share
                // coordinatesDonut and differ only in region name. A type outside these six
                // branches starts no animation, so the pieces stay transparent and the next button
                // stays hidden and untouchable.
                if (Public.donutType == DonutType.OVAL) {
                    animateDonuts(coordinateOval, "oval");
                } else if (Public.donutType == DonutType.ROUND) {
                    animateDonuts(coordinatesRound, "round");
                } else if (Public.donutType == DonutType.ORIGINAL_DONUT) {
                    animateDonuts(coordinatesDonut, "original");
                } else if (Public.donutType == DonutType.BLUEBERRY_DONUT) {
                    animateDonuts(coordinatesDonut, "blueberry");
                } else if (Public.donutType == DonutType.CHOCOLATE_DONUT) {
                    animateDonuts(coordinatesDonut, "chocolate");
                } else if (Public.donutType == DonutType.STRAWBERRY_DONUT) {
                    animateDonuts(coordinatesDonut, "strawberry");
                }
            }
        });
    }

    @Override
    protected void resetVariables() {
    }

    @Override
    protected String getPrevScreenName() {
        // Screen reported as coming before this one.
        return "cutting";
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    public void dispose() {
    }

    @Override
    public int getScreenNumb() {
        // Screen number 5; RollDoughScreen reports 3.
        return 5;
    }

    @Override
    public void show() {
        super.show();

        // With no prior choice the screen falls back to oval, so onScenePlaced then takes the oval
        // branch.
        if (Public.donutType == null) {
            Public.donutType = DonutType.OVAL;
        }

        // Hides the button and all six pieces, so the faded-in state from a previous visit does
        // not show before the new animation starts.
        nextButton.getColor().a = 0.0f;
        this.nextButton.setTouchable(Touchable.disabled);
        putting1.getColor().a = 0.0f;
        putting2.getColor().a = 0.0f;
        putting3.getColor().a = 0.0f;
        putting4.getColor().a = 0.0f;
        putting5.getColor().a = 0.0f;
        putting6.getColor().a = 0.0f;
    }
}
