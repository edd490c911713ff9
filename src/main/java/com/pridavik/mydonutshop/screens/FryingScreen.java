/*
 * Runs a frying minigame: six raw doughs of the current donut type are scattered in a drag area,
 * and the player first taps the thermostat switch, which turns and then stretches the red
 * temperature bar. Near the end of heating every dough gets the shared drag listener. A dough
 * dropped inside the drop rectangle runs a timed chain START, FRY, READY, BURNT, back to START.
 * Tapping a READY dough marks it DONE, and the sixth DONE reveals the next button. The constructor
 * builds the templates once; resetVariables rebuilds the doughs from them each round.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.enums.FryingDonutState;
import com.pridavik.mydonutshop.helper.Public;

import java.util.Random;

public class FryingScreen extends BaseScreen {
	/**
	 * Actors are added to rootGroup in the constructor's order, which is their drawing order, so
	 * fryOil is drawn over the doughs in dragGroup.
	 */
	private AtlasActor redBar, thermSwitch, txtTurnFryer, txtDragDough;
	private Group dragGroup;
	private AtlasActor fryOil, nextButton;
	private CloneableGroup dragTarget, original, blueberry, strawberry, chocolate, round, oval;
	/**
	 * Compared with a dough's own x/y, which are local to dragGroup, so this area is in dragGroup
	 * coordinates: x from -20 to 410, y from -20 to 250.
	 */
	private Rectangle dropRect = new Rectangle(-20, -20, 430, 270);
	/**
	 * Counts doughs that reached DONE in this round; resetVariables sets it back to 0.
	 */
	private int friedDonuts = 0;

	public FryingScreen(Game game, String screenName, PlatformServices platform) {
		super(game, screenName, platform);

		AtlasActor bg = new AtlasActor("background", false, false);
		bg.setUnrotatedPosition(0, 0);
		bg.atlasFolder = this.screenName;
		rootGroup.addActor(bg);

		redBar = new AtlasActor("red", false, true);
		redBar.setUnrotatedPosition(100, 351);
		// Origin at the left edge, so the x scaling in increaseTemperature grows the bar rightward
		// from the thermometer instead of from its centre.
		redBar.setOrigin(0, 17);
		redBar.atlasFolder = this.screenName;
		rootGroup.addActor(redBar);

		AtlasActor thermTop = new AtlasActor("thermTop", false, true);
		thermTop.setUnrotatedPosition(70, 334);
		thermTop.atlasFolder = this.screenName;
		rootGroup.addActor(thermTop);

		dragGroup = new Group();
		dragGroup.setName("dragGroup");
		dragGroup.setSize(390, 550);
		dragGroup.setPosition(45, 70);
		rootGroup.addActor(dragGroup);
		// Must run before any resetVariables call, because getDough clones the template groups
		// built here.
		initDough();

		fryOil = new AtlasActor("fryOil", false, true);
		fryOil.setUnrotatedPosition(33, 50);
		fryOil.atlasFolder = this.screenName;
		rootGroup.addActor(fryOil);

		thermSwitch = new AtlasActor("thermSwitch", false, true);
		thermSwitch.setUnrotatedPosition(316, 330);
		thermSwitch.setOrigin(30, 28);
		thermSwitch.atlasFolder = this.screenName;
		thermSwitch.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor actor) {
				// Stops the pulsing loop from resetVariables, blocks further taps until the next
				// reset, and undoes any mid-pulse scale before turning.
				thermSwitch.clearActions();
				thermSwitch.setTouchEnabled(false);
				thermSwitch.setScale(1f, 1f);
				// The switch turns a quarter turn over one second, and only then does heating
				// start.
				thermSwitch.addAction(Actions.sequence(
						Actions.rotateTo(-90f, 1f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								increaseTemperature();
							}
						})
				));
				// The field is read when the click happens, after the constructor has assigned it
				// further down.
				txtTurnFryer.addAction(Actions.fadeOut(.25f));

			}
		});
		rootGroup.addActor(thermSwitch);

		txtTurnFryer = new AtlasActor("txtTurnFryer", false, true);
		txtTurnFryer.setUnrotatedPosition(44, 500);
		txtTurnFryer.atlasFolder = this.screenName;
		rootGroup.addActor(txtTurnFryer);

		txtDragDough = new AtlasActor("txtDragDough", false, true);
		txtDragDough.setUnrotatedPosition(24, 124);
		txtDragDough.atlasFolder = this.screenName;
		rootGroup.addActor(txtDragDough);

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

		nextButton = new AtlasActor("nextButton", false, true);
		nextButton.setUnrotatedPosition(380, 500);
		nextButton.setOrigin(36, 36);
		nextButton.atlasFolder = "buttons";
		// Stays hidden until incrementFriedDonuts counts six finished doughs.
		nextButton.setVisible(false);
		nextButton.setTouchEnabled(true);
		nextButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor actor) {
				Effects.flash(actor, "buttonSound02");
				// Oval and round doughs go on to jelly filling; every other type goes straight to
				// decorating.
				if (Public.donutType == DonutType.OVAL || Public.donutType == DonutType.ROUND) {
					BaseGame.mScreenChangeHelper.changeScreen("jellyFilling", true);
				} else {
					BaseGame.mScreenChangeHelper.changeScreen("decorating", true);
				}
			}
		});
		rootGroup.addActor(nextButton);

		BaseGame.gameStage.addActor(rootGroup);
	}

	@Override
	public int getScreenNumb() {
		return 6;
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void onPreLoad() {

	}

	@Override
	public void onScenePlaced() {

	}

	@Override
	public void onPreUnLoad() {

	}

	@Override
	public void hide() {
		super.hide();
		SoundManager.playMusic("bgMusic", 0.25f);
	}

	@Override
	protected void resetVariables() {
		FinalScreen.clearAll();
		friedDonuts = 0;
		nextButton.setVisible(false);

		// One pulse cycle takes 1.5 s: alpha to 0.5 and back in 0.5 s, then scale to 1.05 and back
		// in 1 s, repeated until the switch is tapped.
		thermSwitch.addAction(Actions.forever(
				Actions.sequence(Actions.sequence(Actions.alpha(.5f, .25f),
								Actions.alpha(1f, .25f),
								Actions.sequence(Actions.scaleTo(1.05f, 1.05f, .5f),
										Actions.scaleTo(1f, 1f, .5f))
						)
				)
		));
		thermSwitch.setTouchEnabled(true);
		// Undoes the -90 degree turn left by the previous round's tap.
		thermSwitch.setRotation(0);

		// Returns the bar to its cold length so the 3 s stretch to 4x starts over.
		redBar.setScale(1f, 1f);

		txtTurnFryer.clearActions();
		txtDragDough.clearActions();
		txtTurnFryer.setVisible(true);
		txtTurnFryer.getColor().a = 1;
		txtDragDough.setVisible(false);
		// Alpha 0 lets the later fadeIn in increaseTemperature run visibly from transparent.
		txtDragDough.getColor().a = 0;

		// Removes the previous round's doughs before six new clones are added.
		dragGroup.clearChildren();

		// Six doughs, each at a random x in 50..299 and y in 350..499 inside dragGroup. Only the
		// raw image (child 0) is shown, and touch stays off until heating nearly ends.
		for (int i = 0; i < 6; i++) {
			Random random = new Random();
			CloneableGroup dough = getDough();
			dough.setOrigin(62, 62);
			dough.setPosition(random.nextInt(250) + 50, random.nextInt(150) + 350);
			dough.setTouchable(Touchable.disabled);
			dough.getChildren().get(0).getColor().a = 1;
			dough.getChildren().get(1).getColor().a = 0;
			dough.getChildren().get(2).getColor().a = 0;
			dragGroup.addActor(dough);
		}
	}

	/**
	 * One listener instance serves every dough, so dragTarget and prevX/prevY describe whichever
	 * dough is being dragged. Every handler acts only in START, so doughs that are frying, ready,
	 * burnt or done cannot be moved.
	 */
	private DragListener dragListener = new DragListener() {
		private float prevX, prevY;

		@Override
		public void dragStart(InputEvent event, float x, float y, int pointer) {
			dragTarget = (CloneableGroup) event.getListenerActor();
			if (dragTarget.getState() == FryingDonutState.START) {
				// The position before dragging is saved so a dough dropped outside the oil, or
				// later burnt, can return here.
				prevX = dragTarget.getX();
				prevY = dragTarget.getY();
				dragTarget.setStartX(prevX);
				dragTarget.setStartY(prevY);
				if (txtDragDough.getColor().a == 1) {
					txtDragDough.addAction(Actions.fadeOut(.5f));
				}
			}
		}

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			if (dragTarget.getState() == FryingDonutState.START) {
				// x and y are local to the dough, so subtracting half its size centres it under
				// the pointer. Example: a 124-wide dough at x=100 touched at local x=80 moves to
				// 100 + 80 - 62 = 118.
				prevX += x - dragTarget.getWidth() * .5f;
				prevY += y - dragTarget.getHeight() * .5f;
				dragTarget.setPosition(prevX, prevY);
			}
		}

		@Override
		public void dragStop(InputEvent event, float x, float y, int pointer) {
			if (dragTarget.getState() == FryingDonutState.START) {
				prevX += x - dragTarget.getWidth() * .5f;
				prevY += y - dragTarget.getHeight() * .5f;
				// canPlaceDough tests the position set by the last drag event; the final offset is
				// applied only when the drop succeeds.
				if (canPlaceDough()) {
					dragTarget.setPosition(prevX, prevY);
					dragTarget.setState(FryingDonutState.FRY);
				} else {
					// Setting START again restores the raw image and keeps the dough touchable for
					// another try.
					dragTarget.returnToStart();
					dragTarget.setState(FryingDonutState.START);
				}
			}
		}

		// The dough has to lie completely inside the drop area.
		private boolean canPlaceDough() {
			// Example with a 124x124 dough: any x from -20 to 286 and any y from -20 to 126
			// passes, and the edges are inclusive.
			return (dropRect.getX() <= dragTarget.getX() &&
					dropRect.getX() + dropRect.getWidth() - dragTarget.getWidth() >= dragTarget.getX() &&
					dropRect.getY() + dropRect.getHeight() - dragTarget.getHeight() >= dragTarget.getY() &&
					dropRect.getY() <= dragTarget.getY());
		}
	};


	@Override
	protected String getPrevScreenName() {
		// Going back leads to the "putting" screen.
		return "putting";
	}

	@Override
	public void dispose() {

	}

	/**
	 * Each image is added to rootGroup and then to a template group, and libgdx moves an actor to
	 * its new parent. The templates are never put on the stage. In every group the child order is
	 * raw, perfect, burnt, and resetVariables, clone and setState all depend on indexes 0, 1 and
	 * 2.
	 */
	private void initDough() {
		AtlasActor rawO = new AtlasActor("rawO", false, true);
		rawO.atlasFolder = screenName;
		rootGroup.addActor(rawO);

		AtlasActor rawB = new AtlasActor("rawB", false, true);
		rawB.atlasFolder = screenName;
		rootGroup.addActor(rawB);

		AtlasActor rawS = new AtlasActor("rawS", false, true);
		rawS.atlasFolder = screenName;
		rootGroup.addActor(rawS);

		AtlasActor rawC = new AtlasActor("rawC", false, true);
		rawC.atlasFolder = screenName;
		rootGroup.addActor(rawC);

		AtlasActor rawJelly = new AtlasActor("rawJelly", false, true);
		rawJelly.atlasFolder = screenName;
		rootGroup.addActor(rawJelly);

		AtlasActor rawBar = new AtlasActor("rawBar", false, true);
		rawBar.atlasFolder = screenName;
		rootGroup.addActor(rawBar);

		AtlasActor perfectO = new AtlasActor("perfectO", false, true);
		perfectO.atlasFolder = screenName;
		rootGroup.addActor(perfectO);

		AtlasActor perfectB = new AtlasActor("perfectB", false, true);
		perfectB.atlasFolder = screenName;
		rootGroup.addActor(perfectB);

		AtlasActor perfectS = new AtlasActor("perfectS", false, true);
		perfectS.atlasFolder = screenName;
		rootGroup.addActor(perfectS);

		AtlasActor perfectC = new AtlasActor("perfectC", false, true);
		perfectC.atlasFolder = screenName;
		rootGroup.addActor(perfectC);

		AtlasActor perfectJelly = new AtlasActor("perfectJelly", false, true);
		perfectJelly.atlasFolder = screenName;
		rootGroup.addActor(perfectJelly);

		AtlasActor perfectBar = new AtlasActor("perfectBar", false, true);
		perfectBar.atlasFolder = screenName;
		rootGroup.addActor(perfectBar);

		AtlasActor burntO = new AtlasActor("burntO", false, true);
		burntO.atlasFolder = screenName;
		rootGroup.addActor(burntO);

		AtlasActor burntB = new AtlasActor("burntB", false, true);
		burntB.atlasFolder = screenName;
		rootGroup.addActor(burntB);

		AtlasActor burntS = new AtlasActor("burntS", false, true);
		burntS.atlasFolder = screenName;
		rootGroup.addActor(burntS);

		AtlasActor burntC = new AtlasActor("burntC", false, true);
		burntC.atlasFolder = screenName;
		rootGroup.addActor(burntC);

		AtlasActor burntJelly = new AtlasActor("burntJelly", false, true);
		burntJelly.atlasFolder = screenName;
		rootGroup.addActor(burntJelly);

		AtlasActor burntBar = new AtlasActor("burntBar", false, true);
		burntBar.atlasFolder = screenName;
		rootGroup.addActor(burntBar);

		original = new CloneableGroup();
		original.setSize(98, 98);
		original.addActor(rawO);
		original.addActor(perfectO);
		original.addActor(burntO);

		chocolate = new CloneableGroup();
		chocolate.setSize(124, 124);
		chocolate.addActor(rawC);
		chocolate.addActor(perfectC);
		chocolate.addActor(burntC);

		blueberry = new CloneableGroup();
		blueberry.setSize(124, 124);
		blueberry.addActor(rawB);
		blueberry.addActor(perfectB);
		blueberry.addActor(burntB);

		strawberry = new CloneableGroup();
		strawberry.setSize(124, 124);
		strawberry.addActor(rawS);
		strawberry.addActor(perfectS);
		strawberry.addActor(burntS);

		round = new CloneableGroup();
		round.setSize(101, 101);
		round.addActor(rawJelly);
		round.addActor(perfectJelly);
		round.addActor(burntJelly);

		oval = new CloneableGroup();
		oval.setSize(98, 95);
		oval.addActor(rawBar);
		oval.addActor(perfectBar);
		oval.addActor(burntBar);

	}

	/**
	 * Returns a fresh copy of the template for Public.donutType, or null when the type matches no
	 * case or cloning throws, in which case the exception is logged.
	 */
	private CloneableGroup getDough() {
		try {
			switch (Public.donutType) {
				case BLUEBERRY_DONUT:
					return blueberry.clone();
				case CHOCOLATE_DONUT:
					return chocolate.clone();
				case ORIGINAL_DONUT:
					return original.clone();
				case STRAWBERRY_DONUT:
					return strawberry.clone();
				case OVAL:
					return oval.clone();
				case ROUND:
					return round.clone();
			}
		} catch (Exception e) {
			Gdx.app.log("ERROR", e.toString());
		}


		return null;
	}

	/**
	 * The bar stretches to 4x width over 3 s. In parallel, after 2.5 s, the frying sound starts,
	 * the drag prompt fades in and every current dough becomes touchable with the drag listener.
	 */
	private void increaseTemperature() {
		redBar.addAction(
				Actions.parallel(
						Actions.scaleTo(4f, 1f, 3f),
						Actions.delay(2.5f,
								Actions.run(new Runnable() {
									@Override
									public void run() {
										SoundManager.playMusic("frying", 0.45f);
										txtDragDough.setVisible(true);
										txtDragDough.addAction(Actions.fadeIn(.5f));
										for (Actor child : dragGroup.getChildren()) {
											child.setTouchable(Touchable.enabled);
											child.addListener(dragListener);
										}
									}
								})
						)
				)

		);
	}

	/**
	 * Called once for each dough that reaches DONE, so the sixth call shows the interstitial (when
	 * a resolver exists) and fades the next button in from alpha 0.
	 */
	private void incrementFriedDonuts() {
		friedDonuts++;
		if (friedDonuts >= 6) {
			if (mActionResolver != null) {
				mActionResolver.showInterstitial(1);
			}
			nextButton.getColor().a = 0;
			nextButton.setVisible(true);
			nextButton.addAction(Actions.fadeIn(.25f));
		}
	}

	/**
	 * Dough made of three stacked images with its own frying state and drag start point. clone
	 * builds a new group with copies of the three children and a tap listener, so each copy starts
	 * in START with a zero start point.
	 */
	private class CloneableGroup extends Group implements Cloneable {
		private FryingDonutState state = FryingDonutState.START;
		private float startX, startY;

		@Override
		public CloneableGroup clone() throws CloneNotSupportedException {
			final CloneableGroup cg = new CloneableGroup();
			cg.setSize(super.getWidth(), super.getHeight());
			try {
				// The children are cast to AtlasActor. If cloneAs throws, the trace is only
				// printed and the copy ends up with fewer than three children.
				cg.addActor(((AtlasActor) super.getChildren().get(0)).cloneAs(AtlasActor.class));
				cg.addActor(((AtlasActor) super.getChildren().get(1)).cloneAs(AtlasActor.class));
				cg.addActor(((AtlasActor) super.getChildren().get(2)).cloneAs(AtlasActor.class));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// Only a READY dough reacts. It stops the shake on the group, pops and fades over 0.25
			// s, becomes DONE and is counted. Returning true claims the touch for this dough.
			cg.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					if (cg.getState() == FryingDonutState.READY) {
						cg.clearActions();
						// The burn timer runs on the burnt image (set in READY); stop it too.
						cg.getChildren().get(2).clearActions();
						cg.addAction(Actions.sequence(
										Actions.parallel(
												Actions.scaleTo(1.1f, 1.1f, .25f),
												Actions.fadeOut(.25f)
										),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												// Clearing first removes the endless shake so it
												// cannot nudge the dough after the scale reset. The
												// dough stays faded out as DONE.
												cg.clearActions();
												cg.setScale(1, 1);
												cg.setState(FryingDonutState.DONE);
												incrementFriedDonuts();
											}
										})
								)
						);
					}
					return true;
				}
			});
			return cg;
		}

		public float getStartX() {
			return startX;
		}

		public void setStartX(float startX) {
			this.startX = startX;
		}

		public float getStartY() {
			return startY;
		}

		public void setStartY(float startY) {
			this.startY = startY;
		}

		public FryingDonutState getState() {
			return state;
		}

		public void returnToStart() {
			this.setPosition(startX, startY);
		}

		/**
		 * The timers started here call setState themselves, forming the chain FRY, 5 s, READY, 1 s
		 * delay plus 2 s fade, BURNT, 0.25 s, START.
		 */
		public void setState(FryingDonutState state) {
			this.state = state;
			switch (state) {
				case START:
					// Clears the children's fade timers, including a pending burn, and shows only
					// the raw image. Bubbles on the perfect image stop.
					this.setTouchable(Touchable.enabled);
					for (Actor actor : getChildren()) {
						actor.clearActions();
					}
					getChildren().get(0).getColor().a = 1;
					getChildren().get(1).getColor().a = 0;
					getChildren().get(2).getColor().a = 0;
					((AtlasActor) getChildren().get(1)).clearParticles();
					break;
				case FRY:
					// Untouchable while frying. The perfect image fades in over the raw one for 5
					// s, then the dough becomes READY.
					this.setTouchable(Touchable.disabled);
					final AtlasActor perfectActor = (AtlasActor) getChildren().get(1);
					perfectActor.clearActions();
					perfectActor.addAction(Actions.sequence(
									Actions.fadeIn(5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											setState(FryingDonutState.READY);
										}
									})
							)
					);
					perfectActor.addParticleEffect("bubbles", true);
					break;
				case READY:
					// Touchable so it can be tapped. The player has 3 s before the burn finishes:
					// 1 s delay plus a 2 s fade of the burnt image.
					this.setTouchable(Touchable.enabled);
					final AtlasActor burntActor = (AtlasActor) getChildren().get(2);
					burntActor.clearActions();
					burntActor.addAction(Actions.sequence(
									Actions.delay(1f),
									Actions.fadeIn(2f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											setState(FryingDonutState.BURNT);
										}
									})
							)
					);
					// Each cycle moves +1, -2, +1 on both axes, so the shake nets zero and leaves
					// the position unchanged every 0.15 s.
					this.addAction(
							Actions.forever(
									Actions.sequence(
											Actions.moveBy(1f, 1f, .05f),
											Actions.moveBy(-2f, -2f, .05f),
											Actions.moveBy(1f, 1f, .05f)
									)
							)
					);
					break;
				case BURNT:
					// Pops and fades, then goes back to the point saved at drag start, fades in
					// and restarts as raw dough.
					this.setTouchable(Touchable.disabled);
					this.addAction(Actions.sequence(
							Actions.parallel(
									Actions.scaleTo(1.1f, 1.1f, .25f),
									Actions.fadeOut(.25f)
							),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									CloneableGroup.this.clearActions();
									CloneableGroup.this.returnToStart();
									CloneableGroup.this.setScale(1, 1);
									CloneableGroup.this.addAction(Actions.fadeIn(.2f));
									CloneableGroup.this.setState(FryingDonutState.START);
								}
							})
					));
					break;
				case DONE:
					// Stays untouchable and invisible after the tap's fade-out; only the bubbles
					// need stopping.
					this.setTouchable(Touchable.disabled);
					((AtlasActor) getChildren().get(1)).clearParticles();
					break;
			}
		}

	}
}
