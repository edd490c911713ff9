/*
 * Runs a coffee-making mini game as a scene2d screen whose actors the constructor builds once into
 * rootGroup. resetVariables restores the starting layout and queues an intro text that ends by
 * calling onStateUpdate(START). Each step makes the next icon blink and touchable: START enables
 * the coffeepot, its tap runs COFFEE, which later enables sugar, whose SUGAR step enables the
 * creamer. CREAMER shows the mix hint and enables the stick, and stirring it past 3000 ms of
 * accumulated drag time runs FINAL, which reveals the lid and the next button. Touch flags and the
 * shared mixDuration carry progress between these callbacks.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AnimationData;
import com.cyteRa.objects.AtlasActor;
import com.pridavik.mydonutshop.enums.MakingCoffeeState;

/**
 * Actors are added to rootGroup in draw order, so later ones, such as the pour flows and texts,
 * are drawn above the cup.
 */
public class MakingCoffeeScreen extends BaseScreen{

	private AtlasActor  coffeestick,
	coffeecup,
	coffeeLid;

	/**
	 * Milliseconds of stirring summed over all drags of one pass. dragStart does not clear it, so
	 * several short drags add up, and only resetVariables sets it back to zero.
	 */
	private long mixDuration = 0;

	private AtlasActor iconCreamer, 
	iconSugar,
	iconCoffeepot,
	coffeeFlow,
	creamFlow,
	sugarFlow,
	txtAddIngredients,
	txtMixCoffee,
	txtNiceJob,
	nextButton;

	public MakingCoffeeScreen(com.badlogic.gdx.Game game, String screenName, PlatformServices mActionResolver) {
		super(game, screenName, mActionResolver);

		AtlasActor background  = new AtlasActor("background", false, false);
		background.setUnrotatedPosition(0, 0);
		background.atlasFolder = this.screenName;
		rootGroup.addActor(background);

		coffeestick = new AtlasActor("coffeestick", false, true);
		coffeestick.setUnrotatedPosition(85, 153);
		// Centring the origin makes the swing below pivot the stick around its middle rather than
		// its corner.
		coffeestick.centerOrigin();
		coffeestick.atlasFolder = this.screenName;
		coffeestick.addListener(new DragListener() {
			// Listener-local swing state. angle is reloaded from the actor on each dragStart, but
			// reverse keeps its value between drags.
			float angle = 0;
			boolean reverse = false;
			long lastTime = 0;
			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer) {
				angle = coffeestick.getRotation();
				// Restarting the clock here keeps the pause between two drags out of mixDuration;
				// only gaps between drag events of the same drag count.
				lastTime = System.currentTimeMillis();
			}
			@Override
			public void drag (InputEvent event, float x, float y, int pointer) {

				// swing the stick back and forth between -10 and 10 degrees
				if (angle > -10.0f && !reverse) {
					reverse = false;
					angle-= 1.0f;
				} else if (angle >= -10.0f && !reverse){
					reverse = true;
				} else if (angle < 10f && reverse){
					angle+=1.0f;
				} else {
					reverse = false;
				}

				coffeestick.setRotation(angle);
				long currentTime = System.currentTimeMillis();
				// With drag events about 16 ms apart, each adds 16, so the 3000 ms limit is passed
				// after roughly 188 events.
				mixDuration += (currentTime -lastTime);
				lastTime = currentTime;

				// the coffee is mixed after three seconds of stirring
				if(mixDuration > 3000){
					// Disabling the stick keeps a new drag from starting and running FINAL a
					// second time.
					coffeestick.setTouchEnabled(false);
					// Ends this drag too, so further moves of the same finger do not finish again.
					cancel();
					onStateUpdate(MakingCoffeeState.FINAL);
				}
			}
		});
		rootGroup.addActor(coffeestick);

		coffeecup = new AtlasActor("coffeecup", false, true);
		coffeecup.setUnrotatedPosition(61, 123);
		coffeecup.atlasFolder = this.screenName;
		rootGroup.addActor(coffeecup);

		coffeeLid = new AtlasActor("coffeeLid", false, true);
		coffeeLid.setUnrotatedPosition(67, 282);
		coffeeLid.atlasFolder = this.screenName;
		rootGroup.addActor(coffeeLid);

		iconCreamer = new AtlasActor("iconCreamer", false, true);
		iconCreamer.setUnrotatedPosition(224, 158);
		iconCreamer.atlasFolder = this.screenName;
		// Each ingredient icon starts untouchable; only setBlinkingAction enables it when its turn
		// in the sequence comes.
		iconCreamer.setTouchEnabled(false);
		iconCreamer.addClickHandler(new ActorClickListener () {
			@Override
			public void onClick(Actor actor) {
				SoundManager.play("buttonSound02");
				onStateUpdate(MakingCoffeeState.CREAMER);
			}
		});
		rootGroup.addActor(iconCreamer);

		iconSugar = new AtlasActor("iconSugar", false, true);
		iconSugar.setUnrotatedPosition(310, 153);
		iconSugar.atlasFolder = this.screenName;
		iconSugar.setTouchEnabled(false);
		iconSugar.addClickHandler(new ActorClickListener () {
			@Override
			public void onClick(Actor actor) {
				SoundManager.play("buttonSound02");
				onStateUpdate(MakingCoffeeState.SUGAR);
			}
		});
		rootGroup.addActor(iconSugar);

		iconCoffeepot = new AtlasActor("iconCoffeepot", false, true);
		iconCoffeepot.setUnrotatedPosition(241, 84);
		iconCoffeepot.atlasFolder = this.screenName;
		iconCoffeepot.setTouchEnabled(false);
		iconCoffeepot.addClickHandler(new ActorClickListener () {
			@Override
			public void onClick(Actor actor) {
				SoundManager.play("buttonSound02");
				onStateUpdate(MakingCoffeeState.COFFEE);
			}
		});
		rootGroup.addActor(iconCoffeepot);

		coffeeFlow = new AtlasActor("coffeeFlow", false, true);
		coffeeFlow.atlasRegionName = "";
		coffeeFlow.setUnrotatedPosition(110, 287);
		coffeeFlow.atlasFolder = this.screenName;
		// All three flows share this spot above the cup and stay blank until their step starts a
		// pour animation.
		rootGroup.addActor(coffeeFlow);

		creamFlow = new AtlasActor("creamFlow", false, true);
		creamFlow.atlasRegionName = "";
		creamFlow.setUnrotatedPosition(110, 287);
		creamFlow.atlasFolder = this.screenName;
		rootGroup.addActor(creamFlow);

		sugarFlow = new AtlasActor("sugarFlow", false, true);
		sugarFlow.atlasRegionName = "";
		sugarFlow.setUnrotatedPosition(110, 287);
		sugarFlow.atlasFolder = this.screenName;
		rootGroup.addActor(sugarFlow);

		txtAddIngredients = new AtlasActor("txtAddIngredients", false, true);
		txtAddIngredients.setUnrotatedPosition(45, 440);
		txtAddIngredients.atlasFolder = this.screenName;
		// The hint texts start fully transparent and appear only through fade actions.
		txtAddIngredients.getColor().a = 0;
		rootGroup.addActor(txtAddIngredients);

		txtMixCoffee = new AtlasActor("txtMixCoffee", false, true);
		txtMixCoffee.setUnrotatedPosition(46, 416);
		txtMixCoffee.atlasFolder = this.screenName;
		txtMixCoffee.getColor().a = 0;
		rootGroup.addActor(txtMixCoffee);

		txtNiceJob = new AtlasActor("txtNiceJob", false, true);
		txtNiceJob.setUnrotatedPosition(154, 420);
		txtNiceJob.atlasFolder = this.screenName;
		txtNiceJob.getColor().a = 0;
		rootGroup.addActor(txtNiceJob);


		// HOME BUTTON

		AtlasActor homeButton = new AtlasActor("homeButton", false, true);
		homeButton.setUnrotatedPosition(380, 660);
		homeButton.atlasFolder = "buttons";
		homeButton.setTouchEnabled(true);
		homeButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor actor) {
				Effects.flash(actor, "buttonSound02");
				BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
			}
		});
		rootGroup.addActor(homeButton);


		// NEXT ARROW
		nextButton = new AtlasActor("nextButton", false, true);
		nextButton.setUnrotatedPosition(380, 100);
		nextButton.atlasFolder = "buttons";
		nextButton.setTouchEnabled(false);
		nextButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor actor) {
				Effects.flash(actor, "buttonSound02");
				BaseGame.mScreenChangeHelper.changeScreen("final", true);
				// Disabling the whole group stops any further tap on this screen while the change
				// to the next screen runs.
				rootGroup.setTouchable(Touchable.disabled);
			}
		});
		rootGroup.addActor(nextButton);

		BaseGame.gameStage.addActor(rootGroup);

	}

	@Override
	public int getScreenNumb() {
		return 9;
	}

	@Override
	public void onPreLoad() {}
	@Override
	public void onPreUnLoad() {}
	@Override
	public void onScenePlaced() {}

	@Override
	protected void resetVariables() {
		// Puts every actor and counter back to its starting state so the sequence can run again
		// from START.
		mixDuration = 0;

		nextButton.getColor().a = 0;
		nextButton.setTouchEnabled(false);
		txtAddIngredients.getColor().a =0;
		txtMixCoffee.getColor().a =0;
		txtNiceJob.getColor().a= 0;

		// Clearing first keeps an unfinished intro from a previous pass from firing START a second
		// time.
		txtAddIngredients.clearActions();

		// START fires 2.5 s after this call, since 0.5 + 0.5 + 1 + 0.5 seconds run in sequence.
		txtAddIngredients.addAction(Actions.sequence(
				Actions.delay(0.5f), 
				Actions.fadeIn(0.5f), 
				Actions.delay(1f), 
				Actions.fadeOut(0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						onStateUpdate(MakingCoffeeState.START);				
					}
				})
				));

		// The rating prompt is only requested when a platform services object was passed in.
		if(mActionResolver!=null)
			mActionResolver.showRateForPlays(null);

		//Flows
		coffeeFlow.animating = false;
		// Stops each pour animation and drops its current frame so no poured liquid is left over
		// from a previous pass.
		coffeeFlow.region = null;

		creamFlow.animating = false;
		creamFlow.region = null;

		sugarFlow.animating = false;
		sugarFlow.region = null;

		// Running move and rotate actions would overwrite the rotation and position set below, so
		// they are cleared first.
		iconCoffeepot.clearActions();
		iconCreamer.clearActions();
		iconSugar.clearActions();
		// As in the constructor, an icon is touchable only once its step comes again.
		iconCoffeepot.setTouchEnabled(false);
		iconCreamer.setTouchEnabled(false);
		iconSugar.setTouchEnabled(false);

		iconCoffeepot.setRotation(0f);
		iconCreamer.setRotation(0f);
		iconSugar.setRotation(0f);

		// These match the constructor positions, undoing the moves that put each icon over the
		// cup.
		iconCoffeepot.setUnrotatedPosition(241, 84);
		iconCreamer.setUnrotatedPosition(224, 158);
		iconSugar.setUnrotatedPosition(310, 153);
		iconCoffeepot.setVisible(true);
		iconCreamer.setVisible(true);
		iconSugar.setVisible(true);

		// FINAL hides the stick and shows the lid, so both are turned back here.
		coffeeLid.getColor().a = 0;
		coffeestick.getColor().a =1;
		coffeestick.setRotation(0);
		// The stick stays untouchable until the CREAMER step enables it.
		coffeestick.setTouchEnabled(false);

	}

	@Override
	protected String getPrevScreenName() {
		return "decorating";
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
	 * START and FINAL are raised by the screen itself, so they play no sound. COFFEE, SUGAR and
	 * CREAMER come from icon taps that already played buttonSound02, and they add buttonSound01 on
	 * top.
	 */
	private void onStateUpdate(MakingCoffeeState state) {

		if(state != MakingCoffeeState.START && state != MakingCoffeeState.FINAL)
			SoundManager.play("buttonSound01");

		switch (state) {
		case START:
			setBlinkingAction(iconCoffeepot);
			break;
		case COFFEE:
			// Touch goes off at once to block repeated taps while the icon animates. clearActions
			// ends the endless blink, which may have left the icon at 0.2 alpha, so alpha is set
			// back to 1.
			iconCoffeepot.setTouchable(Touchable.disabled);
			iconCoffeepot.clearActions();
			iconCoffeepot.getColor().a = 1f;
			// Timeline from the tap: over 0–1 s the pot slides and tilts over the cup, at 1 s the
			// pour starts and the pot hides, and at 3 s the sugar starts blinking.
			iconCoffeepot.addAction(
					Actions.parallel(
							Actions.moveTo(286,277, 1f, Interpolation.sine), 
							Actions.rotateTo(63, 1f),
							Actions.delay(1f, Actions.run(new Runnable() {
								@Override
								public void run() {
									coffeeFlow.startAnimation(new AnimationData.Info("coffeepour", 0.2f, 0, false, 2f, true));
									iconCoffeepot.setVisible(false);
								}
							})),
							Actions.delay(3f, Actions.run(new Runnable() {
								@Override
								public void run() {
									setBlinkingAction(iconSugar);
								}
							}))
							)
					);
			break;
		case SUGAR:
			iconSugar.setTouchable(Touchable.disabled);
			iconSugar.clearActions();
			iconSugar.getColor().a = 1f;
			// Same pattern with a shorter gap: the pour starts at 1 s and the creamer starts
			// blinking at 1.5 s.
			iconSugar.addAction(
					Actions.parallel(
							Actions.moveTo(283, 374, 1f, Interpolation.sine), 
							Actions.rotateTo(114, 1f),
							Actions.delay(1f, Actions.run(new Runnable() {
								@Override
								public void run() {
									sugarFlow.startAnimation(new AnimationData.Info("sugarpour", 0.2f, 0, false, 0.5f, true));
									iconSugar.setVisible(false);
								}
							})),
							Actions.delay(1.5f, Actions.run(new Runnable() {
								@Override
								public void run() {
									setBlinkingAction(iconCreamer);
								}
							}))
							)
					);
			break;
		case CREAMER:
			iconCreamer.setTouchable(Touchable.disabled);
			iconCreamer.clearActions();
			iconCreamer.getColor().a = 1f;
			// At 1.5 s the mix hint fades in and out over 2.5 s, and the stick becomes draggable
			// at the same moment.
			iconCreamer.addAction(
					Actions.parallel(
							Actions.moveTo(255, 322, 1f, Interpolation.sine), 
							Actions.rotateTo(67, 1f),
							Actions.delay(1f, Actions.run(new Runnable() {
								@Override
								public void run() {
									creamFlow.startAnimation(new AnimationData.Info("creampour", 0.2f, 0, false, 0.5f, true));
									iconCreamer.setVisible(false);
								}
							})),
							Actions.delay(1.5f, Actions.run(new Runnable() {
								@Override
								public void run() {
									txtMixCoffee.clearActions();
									txtMixCoffee.addAction(Actions.sequence(
											Actions.delay(0.5f), 
											Actions.fadeIn(0.5f), 
											Actions.delay(1f), 
											Actions.fadeOut(0.5f)
											));

									coffeestick.setTouchEnabled(true);
								}
							}))
							)
					);
			break;
		case FINAL:
			
			// The stick fades out over 0.2 s and the lid starts fading in only after that delay,
			// so the two swap without overlapping.
			coffeestick.addAction(Actions.fadeOut(0.2f));
			
			coffeeLid.addAction(Actions.delay(0.2f, Actions.fadeIn(0.2f)));
			
			txtNiceJob.addAction(
					Actions.sequence(
							Actions.delay(0.5f), 
							Actions.fadeIn(0.5f), 
							Actions.delay(1f), 
							Actions.fadeOut(0.5f)
							)
					);

			// The button accepts taps right away, even while it is still fading in.
			nextButton.addAction(Actions.fadeIn(0.5f));
			nextButton.setTouchEnabled(true);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the actor tappable and pulses its alpha between 0.2 and 1 every 0.8 s. The loop never
	 * ends by itself, so each step clears the actor's actions when its icon is tapped.
	 */
	private void setBlinkingAction(AtlasActor actor){
		actor.setTouchEnabled(true);
		actor.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.alpha(0.2f, 0.4f), 
								Actions.alpha(1f, 0.4f)
								)
						)
				);
	}

}
