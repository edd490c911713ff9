/*
 * Runs the dough-mixing step of the donut game as a scene2d screen. Ingredient buttons are
 * unlocked one at a time, and each click animates its ingredient into the bowl and schedules the
 * next unlock. The order is milk, sugar, water, butter, flour and eggs, then the flavour matching
 * Public.donutType if it is strawberry, blueberry or chocolate, then stirring. Delays run on a
 * java.util.Timer whose task posts back to the render thread before calling setActiveIngredient.
 * Dragging the spoon or the bowl stirs; each full turn advances setNextDoughFrame, and the seventh
 * frame reveals the button to the rollDough screen.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.cyteRa.objects.AnimationData;
import com.pridavik.mydonutshop.DonutShopGame;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All actors are created once in the constructor and kept as fields, so resetVariables,
 * setActiveIngredient and setNextDoughFrame can later change their touchability, alpha, position
 * and atlas region.
 */
public class MixingScreen extends BaseScreen {
	private AtlasActor waterBtn;
	private AtlasActor bowl;
	private AtlasActor butterBtn;
	private AtlasActor flourBtn;
	private AtlasActor eggBtn;
	private AtlasActor strawberryBtn;
	private AtlasActor chocolateBtn;
	private AtlasActor blueberryBtn;
	/**
	 * One dough overlay per flavour; setNextDoughFrame gives the one matching the donut type a
	 * stirring-frame region and makes it visible.
	 */
	private AtlasActor mixingNormal;
	private AtlasActor mixingStrawberry;
	private AtlasActor mixingBlueBerry;
	private AtlasActor mixingChocolate;
	/**
	 * Layers that fade in over the bowl once an ingredient has been poured; all of them are hidden
	 * again as soon as stirring shows the first dough frame.
	 */
	private AtlasActor waterInBowl;
	private AtlasActor butterInBowl;
	private AtlasActor flourInBowl;
	private AtlasActor eggInBowl;
	private AtlasActor strawberryInBowl;
	private AtlasActor chocolateInBowl;
	private AtlasActor blueberryInBowl;
	private AtlasActor milkBtn;
	private AtlasActor milkInBowl;
	private AtlasActor sugarBtn;
	private AtlasActor sugarInBowl;
	/**
	 * Pour animations for the six base ingredients; the flavour buttons have none and only fade
	 * their in-bowl layer.
	 */
	private AtlasActor waterFlow;
	private AtlasActor butterFlow;
	private AtlasActor flourFlow;
	private AtlasActor eggFlow;
	private AtlasActor milkFlow;
	private AtlasActor sugarFlow;
	private AtlasActor spoon;
	/**
	 * Both prompts share one position and are cross-faded when stirring begins.
	 */
	private AtlasActor txtAddIngredients;
	private AtlasActor txtMixIngredients;
	private AtlasActor nextButton;
	/**
	 * The single pending delayed ingredient change; scheduling a new one cancels this one, so only
	 * the latest scheduled step fires.
	 */
	private TimerTask ingredientChangeTask;
	/**
	 * Starts at NONE; setActiveIngredient compares the requested step against it before unlocking
	 * anything.
	 */
	private DonutIngredients activeDonutIngredients = DonutIngredients.NONE;
	/**
	 * Background timer thread that waits out ingredient delays; dispose cancels it, after which
	 * java.util.Timer rejects any further schedule call with IllegalStateException.
	 */
	private final Timer ingredientChangeTimer = new Timer();
	/**
	 * Candidate spoon angle in degrees, kept in [0, 360), written by both drag listeners.
	 */
	private float spoon_new_angle = 0;
	/**
	 * Set once the spoon has crossed 180 degrees in the current turn and cleared when it wraps
	 * across 0/360. Both drag listeners share it, so the user can switch between dragging the
	 * spoon and dragging the bowl mid-turn.
	 */
	private boolean passed180 = false;
	/**
	 * Number of dough frames shown, from 0 after resetVariables up to 7 when mixing is finished.
	 */
	private int mixingDoughAnimationFrame = 0;
	
	public MixingScreen(Game game, String screenName, PlatformServices services)
	{
		super(game, screenName, services);
		
		// The background is loaded from the atlas folder named after the screen, while every other
		// actor here uses the mixing or buttons folder.
		AtlasActor background = new AtlasActor("background", false, false);
		background.setUnrotatedPosition(0, 0);
		background.atlasFolder = screenName;
		rootGroup.addActor(background);
		
		// Stirs by scrubbing on the bowl: any drag of at least one stage unit turns the spoon 10
		// degrees backwards, whatever the drag direction. Starting at rotation 0 with passed180
		// false, the 19th step takes it from 180 to 170 and adds the first dough frame. Each later
		// frame needs another 36 steps, so 235 steps reach frame 7.
		final ClickListener bowlDragListener = new ClickListener(){
			// Last stage point that produced a step. It keeps its value between gestures, so the
			// first move of a new drag is measured from where the last one stopped.
			Vector2 prevDragVec = new Vector2(0,0);
			Vector2 dragVec = new Vector2(0,0);
			Vector2 dragDist = new Vector2(0,0);
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Touching stops the forever-pulsing alpha action that setActiveIngredient put on
				// the spoon and makes the spoon fully opaque.
				spoon.clearActions();
				spoon.getColor().a = 1;
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Active only after setActiveIngredient(SPOON_MIXING) enables the bowl;
				// setNextDoughFrame disables it again at frame 7.
				if(bowl.getTouchable() == Touchable.enabled){
					// Reads the raw pointer position instead of the listener's local x and y, then
					// converts it from y-down screen pixels into stage coordinates, so distances
					// are in stage units.
					dragVec.x = Gdx.input.getX();
					dragVec.y = Gdx.input.getY();
					DonutShopGame.gameStage.screenToStageCoordinates(dragVec);
					dragDist.x = dragVec.x-prevDragVec.x;
					dragDist.y = dragVec.y-prevDragVec.y;
					// The one-unit threshold turns a continuous drag into discrete 10 degree
					// steps; moves below it are ignored and leave prevDragVec unchanged.
					if(dragDist.len() >= 1){
						prevDragVec.x = dragVec.x;
						prevDragVec.y = dragVec.y;
						//rotate the spoon 10 degrees back.
						spoon_new_angle = spoon.getRotation()-10; 
						// Wraps into [0, 360): a rotation of 5 gives -5, which becomes 355.
						if(spoon_new_angle<0){
							spoon_new_angle+=360;
						}
						// Counts a half turn when the spoon crosses 180 in either direction with a
						// small step. The under-90 check excludes the large jump seen when the
						// angle wraps past 0/360. For example, rotation 185 to 175 differs by 10,
						// so passed180 is set and one dough frame is added.
						if(!passed180 && 
						((spoon.getRotation() >= 180 && spoon_new_angle < 180) || 
						(spoon.getRotation() < 180 && spoon_new_angle >= 180)) && 
						Math.abs(spoon_new_angle-spoon.getRotation())<90){
							passed180 = true;
							//finished one mixing full circle, go next step.
							setNextDoughFrame(Public.donutType);
						}else if(passed180 && 
							(
							(spoon.getRotation() >= 0 && spoon_new_angle < 360) || 
							(spoon.getRotation() < 360 && spoon_new_angle >= 0)
							) && 
							Math.abs(spoon_new_angle-spoon.getRotation())>270){
							// A jump of over 270 degrees means the angle wrapped across 0/360, for
							// example 5 to 355. Clearing passed180 lets the next 180 crossing
							// count, so a frame is added once per full turn and not on every
							// back-and-forth across 180.
							passed180 = false;
						}
						// Applied after the checks because they compare the old rotation with
						// spoon_new_angle.
						spoon.setRotation(spoon_new_angle);
					}
				}
			}
		};
		
		// The bowl draws the bowl image and relays drag input to stirring; resetVariables,
		// setActiveIngredient and setNextDoughFrame switch its input off and on.
		bowl = new AtlasActor("bowl", false, true);
		bowl.atlasFolder = "mixing";
		bowl.setUnrotatedPosition(24, 253);
		bowl.addListener(bowlDragListener);
		rootGroup.addActor(bowl);
		
		// Pours milk. The button glides to its pouring spot over one second, the pour animation
		// appears as it arrives, the milk layer fades into the bowl at two seconds, and sugar is
		// unlocked after 2.5 seconds. The sugar, water, butter, flour and egg listeners follow the
		// same timeline with their own target positions and next step.
		final ClickListener milkClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				// Re-adding an actor that is already in rootGroup moves it to the end of the child
				// list, so the button is drawn above the bowl and the other layers while it moves.
				rootGroup.addActor(milkBtn);
				// Disabled first so a second tap during the animation cannot restart it or
				// schedule another step.
				milkBtn.setTouchable(Touchable.disabled);
				// Drops the pulse action and restores full alpha; otherwise the pulse would keep
				// changing the alpha during the move.
				milkBtn.clearActions();
				milkBtn.getColor().a = 1;
				// One-second move with sine easing; the delays below are timed against this one
				// second.
				MoveToAction mtAction = Actions.moveTo(28,510, 1);
				mtAction.setInterpolation(Interpolation.sine);
				milkBtn.addAction(mtAction);	
				// fadeIn(0) after a one-second delay makes the pour layer appear at the moment the
				// button reaches its destination.
				milkFlow.addAction(Actions.delay(1, Actions.fadeIn(0)));
				milkFlow.startAnimation(new AnimationData.Info("milkAnim", 0.25f, 1, false, 1,true));
				milkInBowl.addAction(Actions.sequence(Actions.delay(2),Actions.fadeIn(0.15f)));
				// The button vanishes at one second, when the pour layer takes its place.
				milkBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0)));
				// 2.5 seconds falls after the two-second delay plus the 0.15 second fade of the
				// milk layer.
				setActiveIngredientLater(DonutIngredients.SUGAR, 2.5f);
				return true;
			}
		};
		
		// The start position 351,476 must match the one restored in resetVariables, because the
		// click animation moves the button away.
		milkBtn = new AtlasActor("milkBtn", false, true);
		milkBtn.atlasRegionName = "milk";
		milkBtn.atlasFolder = "mixing";
		milkBtn.setUnrotatedPosition(351,476);
		milkBtn.addListener(milkClickListener);
		rootGroup.addActor(milkBtn);
		
		milkFlow = new AtlasActor("milkFlow", false, true);
		milkFlow.setUnrotatedPosition(-12, 348);
		milkFlow.atlasFolder = "mixing";
		milkFlow.atlasRegionName = "";
		rootGroup.addActor(milkFlow);
		
		milkInBowl = new AtlasActor("milkInBowl", false, true);
		milkInBowl.atlasFolder = "mixing";
		milkInBowl.setUnrotatedPosition(112, 347);
		rootGroup.addActor(milkInBowl);
		
		
		// Same pour sequence as milk, moving to 264,522 and unlocking water afterwards.
		final ClickListener sugarClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				rootGroup.addActor(sugarBtn);
				sugarBtn.setTouchable(Touchable.disabled);
				sugarBtn.clearActions();
				sugarBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(264,522, 1);
				mtAction.setInterpolation(Interpolation.sine);
				sugarBtn.addAction(mtAction);	
				sugarFlow.addAction(Actions.delay(1, Actions.fadeIn(0)));
				sugarFlow.startAnimation(new AnimationData.Info("sugarAnim", 0.2f, 1, false, 1,true));
				sugarInBowl.addAction(Actions.sequence(Actions.delay(2),Actions.fadeIn(0.15f)));
				sugarBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0)));
				setActiveIngredientLater(DonutIngredients.WATER, 2.5f);
				return true;
			}
		};
		
		sugarBtn = new AtlasActor("sugarBtn", false, true);
		sugarBtn.atlasRegionName = "sugar";
		sugarBtn.atlasFolder = "mixing";
		sugarBtn.setUnrotatedPosition(368,346);
		sugarBtn.addListener(sugarClickListener);
		rootGroup.addActor(sugarBtn);
		
		sugarFlow = new AtlasActor("sugarFlow", false, true);
		sugarFlow.setUnrotatedPosition(135, 328);
		sugarFlow.atlasFolder = "mixing";
		sugarFlow.atlasRegionName = "";
		rootGroup.addActor(sugarFlow);
		
		sugarInBowl = new AtlasActor("sugarInBowl", false, true);
		sugarInBowl.atlasFolder = "mixing";
		sugarInBowl.setUnrotatedPosition(112, 345);
		rootGroup.addActor(sugarInBowl);
		
		
		// Same pour sequence, moving to 258,527 and unlocking butter afterwards.
		final ClickListener waterClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				rootGroup.addActor(waterBtn);
				waterBtn.setTouchable(Touchable.disabled);
				waterBtn.clearActions();
				waterBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(258,527, 1);
				mtAction.setInterpolation(Interpolation.sine);
				waterBtn.addAction(mtAction);	
				waterFlow.addAction(Actions.delay(1, Actions.fadeIn(0)));
				waterFlow.startAnimation(new AnimationData.Info("waterAnim", 0.2f, 1, false, 1,true));
				waterInBowl.addAction(Actions.sequence(Actions.delay(2),Actions.fadeIn(0.15f)));
				waterBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0)));
				setActiveIngredientLater(DonutIngredients.BUTTER, 2.5f);
				return true;
			}
		};
		
		waterBtn = new AtlasActor("waterBtn", false, true);
		waterBtn.atlasRegionName = "water";
		waterBtn.atlasFolder = "mixing";
		waterBtn.setUnrotatedPosition(362,230);
		waterBtn.addListener(waterClickListener);
		rootGroup.addActor(waterBtn);
		
		waterFlow = new AtlasActor("waterFlow", false, true);
		waterFlow.setUnrotatedPosition(183, 372);
		waterFlow.atlasFolder = "mixing";
		waterFlow.atlasRegionName = "";
		rootGroup.addActor(waterFlow);
		
		waterInBowl = new AtlasActor("waterInBowl", false, true);
		waterInBowl.atlasFolder = "mixing";
		waterInBowl.setUnrotatedPosition(170, 371);
		rootGroup.addActor(waterInBowl);
		
		// Same pour sequence, moving to 127,474 and unlocking flour afterwards.
		final ClickListener butterClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				rootGroup.addActor(butterBtn);
				butterBtn.setTouchable(Touchable.disabled);
				butterBtn.clearActions();
				butterBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(127,474, 1);
				mtAction.setInterpolation(Interpolation.sine);
				butterBtn.addAction(mtAction);		
				butterFlow.addAction(Actions.delay(1, Actions.fadeIn(0)));
				butterFlow.startAnimation(new AnimationData.Info("butterAnim", 0.33f, 1, false, 1,true));
				butterInBowl.addAction(Actions.sequence(Actions.delay(2),Actions.fadeIn(0.15f)));
				butterBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0)));
				setActiveIngredientLater(DonutIngredients.FLOUR, 2.5f);
				return true;
			}
		};
		
		butterBtn = new AtlasActor("butterBtn", false, true);
		butterBtn.atlasRegionName = "butter";
		butterBtn.atlasFolder = "mixing";
		butterBtn.setUnrotatedPosition(252,107);
		butterBtn.addListener(butterClickListener);
		rootGroup.addActor(butterBtn);
		
		butterFlow = new AtlasActor("butterFlow", false, true);
		butterFlow.setUnrotatedPosition(127, 338);
		butterFlow.atlasFolder = "mixing";
		butterFlow.atlasRegionName = "";
		rootGroup.addActor(butterFlow);
		
		butterInBowl = new AtlasActor("butterInBowl", false, true);
		butterInBowl.atlasFolder = "mixing";
		butterInBowl.setUnrotatedPosition(138, 378);
		rootGroup.addActor(butterInBowl);
		
		// Same pour sequence, moving to 26,522 and unlocking eggs afterwards.
		final ClickListener flourClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				rootGroup.addActor(flourBtn);
				flourBtn.setTouchable(Touchable.disabled);
				flourBtn.clearActions();
				flourBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(26,522, 1);
				mtAction.setInterpolation(Interpolation.sine);
				flourBtn.addAction(mtAction);	
				flourFlow.addAction(Actions.delay(1, Actions.fadeIn(0)));
				flourFlow.startAnimation(new AnimationData.Info("flourAnim", 0.15f, 1, false, 1.2f,true));
				flourInBowl.addAction(Actions.sequence(Actions.delay(2),Actions.fadeIn(0.15f)));
				flourBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0)));
				setActiveIngredientLater(DonutIngredients.EGGS, 2.5f);
				return true;
			}
		};
		
		flourBtn = new AtlasActor("flourBtn", false, true);
		flourBtn.atlasRegionName = "flour";
		flourBtn.atlasFolder = "mixing";
		flourBtn.setUnrotatedPosition(127,89);
		flourBtn.addListener(flourClickListener);
		rootGroup.addActor(flourBtn);
		
		flourFlow = new AtlasActor("flourFlow", false, true);
		flourFlow.setUnrotatedPosition(14, 343);
		flourFlow.atlasFolder = "mixing";
		flourFlow.atlasRegionName = "";
		rootGroup.addActor(flourFlow);
		
		flourInBowl = new AtlasActor("flourInBowl", false, true);
		flourInBowl.atlasFolder = "mixing";
		flourInBowl.setUnrotatedPosition(98, 341);
		rootGroup.addActor(flourInBowl);
		
		// Same pour sequence; the step that follows eggs depends on the chosen donut type.
		final ClickListener eggClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				rootGroup.addActor(eggBtn);
				eggBtn.setTouchable(Touchable.disabled);
				eggBtn.clearActions();
				eggBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(136,481, 1);
				mtAction.setInterpolation(Interpolation.sine);
				eggBtn.addAction(mtAction);	
				eggFlow.addAction(Actions.delay(1, Actions.fadeIn(0)));
				eggFlow.startAnimation(new AnimationData.Info("eggAnim", 0.33f, 1, false, 1, true));
				eggInBowl.addAction(Actions.sequence(Actions.delay(2),Actions.fadeIn(0.15f)));
				eggBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0)));
				// Flavoured donuts get their flavour button next; OVAL and any other type go
				// straight to stirring.
				if(Public.donutType == DonutType.STRAWBERRY_DONUT){
					setActiveIngredientLater(DonutIngredients.STRAWBERRY, 2.5f);
				}else if(Public.donutType == DonutType.BLUEBERRY_DONUT){
					setActiveIngredientLater(DonutIngredients.BLUEBERRY, 2.5f);
				}else if(Public.donutType == DonutType.CHOCOLATE_DONUT){
					setActiveIngredientLater(DonutIngredients.CHOCOLATE, 2.5f);
				}else{
					setActiveIngredientLater(DonutIngredients.SPOON_MIXING, 2.5f);
				}
				return true;
			}
		};
		
		eggBtn = new AtlasActor("eggBtn", false, true);
		eggBtn.atlasRegionName = "egg";
		eggBtn.atlasFolder = "mixing";
		eggBtn.setUnrotatedPosition(11,107);
		eggBtn.addListener(eggClickListener);
		rootGroup.addActor(eggBtn);
		
		eggFlow = new AtlasActor("eggFlow", false, true);
		eggFlow.setUnrotatedPosition(94, 363);
		eggFlow.atlasFolder = "mixing";
		eggFlow.atlasRegionName = "";
		rootGroup.addActor(eggFlow);
		
		eggInBowl = new AtlasActor("eggInBowl", false, true);
		eggInBowl.atlasFolder = "mixing";
		eggInBowl.setUnrotatedPosition(119, 345);
		rootGroup.addActor(eggInBowl);
		
		// Flavour buttons have no pour animation: the flavour layer fades in at one second while
		// the button fades out, and stirring is unlocked after 1.5 seconds.
		final ClickListener strawberryClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				rootGroup.addActor(strawberryBtn);
				strawberryBtn.setTouchable(Touchable.disabled);
				strawberryBtn.clearActions();
				strawberryBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(139,493, 1);
				mtAction.setInterpolation(Interpolation.sine);
				strawberryBtn.addAction(mtAction);	
				strawberryInBowl.addAction(Actions.sequence(Actions.delay(1),Actions.fadeIn(0.15f)));
				strawberryBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0.15f)));
				setActiveIngredientLater(DonutIngredients.SPOON_MIXING, 1.5f);
				return true;
			}
		};
		
		strawberryBtn = new AtlasActor("strawberryBtn", false, true);
		strawberryBtn.atlasRegionName = "strawberry";
		strawberryBtn.atlasFolder = "mixing";
		strawberryBtn.setUnrotatedPosition(377,145);
		strawberryBtn.addListener(strawberryClickListener);
		rootGroup.addActor(strawberryBtn);
		
		strawberryInBowl = new AtlasActor("strawberryInBowl", false, true);
		strawberryInBowl.atlasFolder = "mixing";
		strawberryInBowl.setUnrotatedPosition(119, 385);
		rootGroup.addActor(strawberryInBowl);
		
		// Same flavour sequence as strawberry, moving to 123,485.
		final ClickListener chocolateClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				rootGroup.addActor(chocolateBtn);
				chocolateBtn.setTouchable(Touchable.disabled);
				chocolateBtn.clearActions();
				chocolateBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(123,485, 1);
				mtAction.setInterpolation(Interpolation.sine);
				chocolateBtn.addAction(mtAction);	
				chocolateInBowl.addAction(Actions.sequence(Actions.delay(1),Actions.fadeIn(0.15f)));
				chocolateBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0.15f)));
				setActiveIngredientLater(DonutIngredients.SPOON_MIXING, 1.5f);
				return true;
			}
		};
		
		chocolateBtn = new AtlasActor("chocolateBtn", false, true);
		chocolateBtn.atlasRegionName = "chocolate";
		chocolateBtn.atlasFolder = "mixing";
		chocolateBtn.setUnrotatedPosition(361,141);
		chocolateBtn.addListener(chocolateClickListener);
		rootGroup.addActor(chocolateBtn);
		
		chocolateInBowl = new AtlasActor("chocolateInBowl", false, true);
		chocolateInBowl.atlasFolder = "mixing";
		chocolateInBowl.setUnrotatedPosition(139, 359);
		rootGroup.addActor(chocolateInBowl);
		
		// Same flavour sequence as strawberry, moving to 151,499.
		final ClickListener blueberryClickListener = new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				SoundManager.play("buttonSound01");
				
				rootGroup.addActor(blueberryBtn);
				blueberryBtn.setTouchable(Touchable.disabled);
				blueberryBtn.clearActions();
				blueberryBtn.getColor().a = 1;
				MoveToAction mtAction = Actions.moveTo(151,499, 1);
				mtAction.setInterpolation(Interpolation.sine);
				blueberryBtn.addAction(mtAction);	
				blueberryInBowl.addAction(Actions.sequence(Actions.delay(1),Actions.fadeIn(0.15f)));
				blueberryBtn.addAction(Actions.sequence(Actions.delay(1),Actions.fadeOut(0.15f)));
				setActiveIngredientLater(DonutIngredients.SPOON_MIXING, 1.5f);
				return true;
			}
		};
		
		blueberryBtn = new AtlasActor("blueberryBtn", false, true);
		blueberryBtn.atlasRegionName = "blueberry";
		blueberryBtn.atlasFolder = "mixing";
		blueberryBtn.setUnrotatedPosition(384,145);
		blueberryBtn.addListener(blueberryClickListener);
		rootGroup.addActor(blueberryBtn);
		
		blueberryInBowl = new AtlasActor("blueberryInBowl", false, true);
		blueberryInBowl.atlasFolder = "mixing";
		blueberryInBowl.setUnrotatedPosition(113, 357);
		rootGroup.addActor(blueberryInBowl);
		
		// setNextDoughFrame assigns each of these overlays a stirring-frame region before making
		// it visible.
		mixingNormal = new AtlasActor("mixingNormal", false, true);
		mixingNormal.atlasRegionName = "";
		mixingNormal.atlasFolder = "mixing";
		mixingNormal.setUnrotatedPosition(93, 333);
		rootGroup.addActor(mixingNormal);
		
		mixingStrawberry = new AtlasActor("mixingStrawberry", false, true);
		mixingStrawberry.atlasRegionName = "";
		mixingStrawberry.atlasFolder = "mixing";
		mixingStrawberry.setUnrotatedPosition(90, 332);
		rootGroup.addActor(mixingStrawberry);
		
		mixingBlueBerry = new AtlasActor("mixingBlueBerry", false, true);
		mixingBlueBerry.atlasRegionName = "";
		mixingBlueBerry.atlasFolder = "mixing";
		mixingBlueBerry.setUnrotatedPosition(91, 332);
		rootGroup.addActor(mixingBlueBerry);
		
		mixingChocolate = new AtlasActor("mixingChocolate", false, true);
		mixingChocolate.atlasRegionName = "";
		mixingChocolate.atlasFolder = "mixing";
		mixingChocolate.setUnrotatedPosition(90, 335);
		rootGroup.addActor(mixingChocolate);
		
		// Stirs by dragging the spoon directly. The spoon points at the pointer, measured from its
		// rotation origin, so circling that origin turns it. The same half-turn and wrap rules as
		// the bowl listener add one dough frame per full turn.
		final ClickListener spoonDragListener = new ClickListener(){
			Vector2 dragVec = new Vector2(0,0);
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				spoon.clearActions();
				spoon.getColor().a = 1;
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Enabled only during the stirring step, as with the bowl.
				if(spoon.getTouchable() == Touchable.enabled){
					dragVec.x = Gdx.input.getX();
					dragVec.y = Gdx.input.getY();
					DonutShopGame.gameStage.screenToStageCoordinates(dragVec);
					// Vector from the spoon's pivot, in stage space, to the pointer.
					dragVec.x = dragVec.x-(spoon.getX()+spoon.getOriginX());
					dragVec.y = dragVec.y-(spoon.getY()+spoon.getOriginY());
					// Vector2.angle gives degrees counterclockwise from the x axis. Subtracting 90
					// maps a pointer straight above the pivot to rotation 0 and one to its left to
					// 90; one to its right gives -90, which is wrapped to 270 below.
					spoon_new_angle = dragVec.angle()-90;
					if(spoon_new_angle<0){
						spoon_new_angle+=360;
					}
					// Because the angle follows the pointer, a fast drag can jump. A 180 crossing
					// counts only when the step is under 90 degrees, so a jump across the 0/360
					// seam is never counted as one.
					if(!passed180 && 
					((spoon.getRotation() >= 180 && spoon_new_angle < 180) || 
					(spoon.getRotation() < 180 && spoon_new_angle >= 180)) && 
					Math.abs(spoon_new_angle-spoon.getRotation())<90){
						passed180 = true;
						//finished one mixing full circle, go next step.
						setNextDoughFrame(Public.donutType);
					}else if(passed180 && 
						(
						(spoon.getRotation() >= 0 && spoon_new_angle < 360) || 
						(spoon.getRotation() < 360 && spoon_new_angle >= 0)
						) && 
						Math.abs(spoon_new_angle-spoon.getRotation())>270){
						passed180 = false;
					}
					spoon.setRotation(spoon_new_angle);
				}
			}
		};
		
		// The origin 51,-40 lies below the spoon's lower edge; setRotation turns the spoon around
		// that point, and the spoon listener measures pointer angles from it.
		spoon = new AtlasActor("spoon", false, true);
		spoon.atlasFolder = "mixing";
		spoon.setOrigin(51, -40);
		spoon.setUnrotatedPosition(145, 465);
		spoon.addListener(spoonDragListener);
		rootGroup.addActor(spoon);
		
		txtAddIngredients = new AtlasActor("txtAddIngredients", false, true);
		txtAddIngredients.atlasFolder = "mixing";
		txtAddIngredients.setUnrotatedPosition(16, 30);
		rootGroup.addActor(txtAddIngredients);
		
		txtMixIngredients = new AtlasActor("txtMixIngredients", false, true);
		txtMixIngredients.atlasFolder = "mixing";
		txtMixIngredients.setUnrotatedPosition(16, 30);
		rootGroup.addActor(txtMixIngredients);
		
		// Returns to the main menu; disabling rootGroup blocks further taps on this screen during
		// the transition.
		AtlasActor homeButton = new AtlasActor("homeButton", false, true);
		homeButton.setUnrotatedPosition(380,660);
		homeButton.atlasFolder = "buttons";
		homeButton.setTouchEnabled(true);
		homeButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor actor) {
				Effects.flash(actor, "buttonSound02");
				BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
				rootGroup.setTouchable(Touchable.disabled);
			}
		});
		rootGroup.addActor(homeButton);
		
		// Hidden and untouchable after resetVariables until setFinishedState reveals it at the
		// seventh dough frame.
		nextButton = new AtlasActor("nextButton", false, true);
		nextButton.setUnrotatedPosition(380, 100);
		nextButton.atlasFolder = "buttons";
		nextButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor actor) {
				Effects.flash(actor, "buttonSound02");
				BaseGame.mScreenChangeHelper.changeScreen("rollDough", true);
				rootGroup.setTouchable(Touchable.disabled);
			}
		});
		rootGroup.addActor(nextButton);
		// Attaches the whole screen's actor tree to the shared stage.
		BaseGame.gameStage.addActor(rootGroup);
	}
	//call this after mixing finished and ready for the next step.
	private void setFinishedState(){
		nextButton.setTouchable(Touchable.enabled);
		nextButton.addAction(Actions.fadeIn(0.25f));
		
		txtMixIngredients.clearActions();
		txtMixIngredients.addAction(Actions.fadeOut(0.25f, Interpolation.sine));
	}

	/**
	 * Restores the pre-mixing state. Every button returns to its constructor position, opaque but
	 * untouchable, and every bowl, pour and dough layer becomes transparent. The spoon is hidden
	 * at rotation 0 and both prompts are hidden. Nothing responds to touch until
	 * setActiveIngredient unlocks a step.
	 */
	@Override
	protected void resetVariables() {
		mixingDoughAnimationFrame = 0;
		
		nextButton.setTouchable(Touchable.disabled);
		nextButton.getColor().a = 0;
		
		// clearActions comes first, so a pulse or move left from earlier play cannot overwrite the
		// restored alpha and position.
		milkBtn.clearActions();
		milkBtn.setTouchable(Touchable.disabled);
		milkBtn.getColor().a = 1;
		milkBtn.setUnrotatedPosition(351,476);
		
		sugarBtn.clearActions();
		sugarBtn.setTouchable(Touchable.disabled);
		sugarBtn.getColor().a = 1;
		sugarBtn.setUnrotatedPosition(368,346);
		
		waterBtn.clearActions();
		waterBtn.setTouchable(Touchable.disabled);
		waterBtn.getColor().a = 1;
		waterBtn.setUnrotatedPosition(362,230);
		
		strawberryBtn.clearActions();
		strawberryBtn.setTouchable(Touchable.disabled);
		strawberryBtn.getColor().a = 1;
		strawberryBtn.setUnrotatedPosition(377,145);
		
		chocolateBtn.clearActions();
		chocolateBtn.setTouchable(Touchable.disabled);
		chocolateBtn.getColor().a = 1;
		chocolateBtn.setUnrotatedPosition(361,141);
		
		blueberryBtn.clearActions();
		blueberryBtn.setTouchable(Touchable.disabled);
		blueberryBtn.getColor().a = 1;
		blueberryBtn.setUnrotatedPosition(384,145);
		
		butterBtn.clearActions();
		butterBtn.setTouchable(Touchable.disabled);
		butterBtn.getColor().a = 1;
		butterBtn.setUnrotatedPosition(252,107);
		
		flourBtn.clearActions();
		flourBtn.setTouchable(Touchable.disabled);
		flourBtn.getColor().a = 1;
		flourBtn.setUnrotatedPosition(127,89);
		
		eggBtn.clearActions();
		eggBtn.setTouchable(Touchable.disabled);
		eggBtn.getColor().a = 1;
		eggBtn.setUnrotatedPosition(11,107);
		
		eggInBowl.getColor().a = 0;
		flourInBowl.getColor().a = 0;
		butterInBowl.getColor().a = 0;
		blueberryInBowl.getColor().a = 0;
		chocolateInBowl.getColor().a = 0;
		strawberryInBowl.getColor().a = 0;
		waterInBowl.getColor().a = 0;
		sugarInBowl.getColor().a = 0;
		milkInBowl.getColor().a = 0;
		
		eggFlow.getColor().a = 0;
		flourFlow.getColor().a = 0;
		butterFlow.getColor().a = 0;
		waterFlow.getColor().a = 0;
		sugarFlow.getColor().a = 0;
		milkFlow.getColor().a = 0;
		
		mixingNormal.getColor().a = 0;
		mixingStrawberry.getColor().a = 0;
		mixingBlueBerry.getColor().a = 0;
		mixingChocolate.getColor().a = 0;
		
		spoon.clearActions();
		spoon.getColor().a = 0;
		// Spoon and bowl input stay off until the stirring step enables it.
		spoon.setTouchEnabled(false);
		spoon.setRotation(0);
		bowl.setTouchEnabled(false);
		
		txtAddIngredients.getColor().a = 0;
		txtMixIngredients.getColor().a = 0;
	}
	
	
	/**
	 * Schedules setActiveIngredient after delay seconds; for example, 2.5 becomes a 2500 ms timer
	 * delay. Any change still pending is cancelled first, so at most one ingredient change is
	 * queued.
	 */
	private void setActiveIngredientLater(final DonutIngredients ingredients, float delay)
	{
		if(ingredientChangeTask!= null){
			ingredientChangeTask.cancel();
			// purge removes cancelled tasks from the timer queue, so repeated rescheduling does
			// not leave them behind.
			ingredientChangeTimer.purge();
		}
		ingredientChangeTask = new TimerTask() {
			@Override
		    public void run() {
				// The timer runs on its own thread, so the work is handed to Gdx.app.postRunnable
				// and the actors are changed on the render thread.
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						setActiveIngredient(ingredients);
					}
				});
		    }
		};
		ingredientChangeTimer.schedule(ingredientChangeTask, (long)(1000*delay));	
	}
	
	/**
	 * Unlocks one step. The matching button becomes touchable and pulses its alpha between 0.2 and
	 * 1 every 0.8 seconds until tapped. For SPOON_MIXING the spoon and bowl are enabled instead
	 * and the prompt switches to the mixing text. show calls it directly, and the click listeners
	 * reach it through setActiveIngredientLater.
	 */
	private void setActiveIngredient(DonutIngredients ingredients)
	{
		// A direct call also cancels any queued change, so a step scheduled earlier cannot fire
		// after this one.
		if(ingredientChangeTask!= null){
			ingredientChangeTask.cancel();
			ingredientChangeTimer.purge();
		}
		if(activeDonutIngredients != ingredients)
		{		
			// The add prompt fades in only while it is still nearly invisible, so later ingredient
			// steps do not restart the fade once it is shown.
			if(ingredients != DonutIngredients.SPOON_MIXING && txtAddIngredients.getColor().a<=0.1f){
				txtAddIngredients.clearActions();
				txtAddIngredients.addAction(Actions.fadeIn(0.25f, Interpolation.sine));
			}
			if(ingredients == DonutIngredients.MILK){
				milkBtn.setTouchable(Touchable.enabled);
				milkBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
				
			}else if(ingredients == DonutIngredients.SUGAR){
				sugarBtn.setTouchable(Touchable.enabled);
				sugarBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.WATER){
				waterBtn.setTouchable(Touchable.enabled);
				waterBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.BUTTER){
				butterBtn.setTouchable(Touchable.enabled);
				butterBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.FLOUR){
				flourBtn.setTouchable(Touchable.enabled);
				flourBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.EGGS){
				eggBtn.setTouchable(Touchable.enabled);
				eggBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.STRAWBERRY){
				strawberryBtn.setTouchable(Touchable.enabled);
				strawberryBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.BLUEBERRY){
				blueberryBtn.setTouchable(Touchable.enabled);
				blueberryBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.CHOCOLATE){
				chocolateBtn.setTouchable(Touchable.enabled);
				chocolateBtn.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
			}else if(ingredients == DonutIngredients.SPOON_MIXING){
				spoon.setTouchable(Touchable.enabled);
				bowl.setTouchable(Touchable.enabled);
				spoon.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1, 0.4f)
						)));
				// Cross-fades the prompts at the start of stirring; setFinishedState later fades
				// the mix prompt out.
				txtAddIngredients.addAction(Actions.fadeOut(0.25f, Interpolation.sine));
				txtMixIngredients.addAction(Actions.fadeIn(0.25f, Interpolation.sine));
			}
		}
	}
	
	// advances the stirring animation by one frame; the seventh frame finishes mixing
	private void setNextDoughFrame(DonutType donutType){
		// Once the count reaches 7, further crossings from either drag listener change nothing.
		if(mixingDoughAnimationFrame < 7){
			mixingDoughAnimationFrame++;
			// The dough frame replaces the separate ingredient layers, so all of them are hidden
			// on every step.
			eggInBowl.getColor().a = 0;
			flourInBowl.getColor().a = 0;
			butterInBowl.getColor().a = 0;
			blueberryInBowl.getColor().a = 0;
			chocolateInBowl.getColor().a = 0;
			strawberryInBowl.getColor().a = 0;
			waterInBowl.getColor().a = 0;
			sugarInBowl.getColor().a = 0;
			milkInBowl.getColor().a = 0;
			// At frame 7 both drag sources are disabled, so no further frames can be triggered,
			// and the spoon fades out.
			if(mixingDoughAnimationFrame == 7){
				spoon.setTouchable(Touchable.disabled);
				spoon.addAction(Actions.fadeOut(0.75f));
				bowl.setTouchable(Touchable.disabled);
				setFinishedState();
			}
			if(donutType == DonutType.BLUEBERRY_DONUT){
				// Region names join the flavour letter and the frame number; for example, frame 3
				// of a blueberry donut uses stirringB-f3.
				mixingBlueBerry.atlasRegionName = "stirringB-f"+mixingDoughAnimationFrame;
				mixingBlueBerry.show();
				mixingBlueBerry.getColor().a = 1;
			}else if(donutType == DonutType.CHOCOLATE_DONUT){
				mixingChocolate.atlasRegionName = "stirringC-f"+mixingDoughAnimationFrame;
				mixingChocolate.show();
				mixingChocolate.getColor().a = 1;
			}else if(donutType == DonutType.STRAWBERRY_DONUT){
				mixingStrawberry.atlasRegionName = "stirringS-f"+mixingDoughAnimationFrame;
				mixingStrawberry.show();
				mixingStrawberry.getColor().a = 1;
			}else{
				// OVAL and any other type without a flavour use the plain dough frames.
				mixingNormal.atlasRegionName = "stirringO-f"+mixingDoughAnimationFrame;
				mixingNormal.show();
				mixingNormal.getColor().a = 1;
			}
		}
	}
	
	@Override
    public void onPreLoad()
    {
    }
	
	/**
	 * Defaults the donut type to OVAL when none was chosen, hides every flavour button that does
	 * not match it, then unlocks milk as the first step.
	 */
	@Override
	public void show()
	{
		super.show();
		if(Public.donutType == null)
			Public.donutType = DonutType.OVAL;
		if(Public.donutType != DonutType.BLUEBERRY_DONUT)
			blueberryBtn.getColor().a = 0;
		if(Public.donutType != DonutType.CHOCOLATE_DONUT)
			chocolateBtn.getColor().a = 0;
		if(Public.donutType != DonutType.STRAWBERRY_DONUT)
			strawberryBtn.getColor().a = 0;
		setActiveIngredient(DonutIngredients.MILK);
	}
	
	@Override
    protected String getPrevScreenName(){
		return "selectDonut";
	}
	
	@Override
    public void onScenePlaced()
    {
    }
	
	@Override
    public void onPreUnLoad()
    {
    }

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public int getScreenNumb() {
		return 2;
	}

	@Override
	public void pause() {
		
	}

	/**
	 * Stops the timer thread and discards any pending ingredient change; the timer cannot be
	 * scheduled again afterwards.
	 */
	public void dispose() {
		ingredientChangeTimer.cancel();
	}
	
	/**
	 * Steps of the mixing sequence. The order of play comes from show and the click listeners, not
	 * from declaration order, and NONE is only the initial value of activeDonutIngredients.
	 */
	private static enum DonutIngredients{
		MILK, SUGAR, WATER, BUTTER, FLOUR, EGGS, SPOON_MIXING, STRAWBERRY, BLUEBERRY, CHOCOLATE, NONE
	}
}
