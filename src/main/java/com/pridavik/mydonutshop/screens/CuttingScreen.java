/*
 * Runs the dough-cutting step. The player taps a pulsing cutter, then taps the rolled dough to
 * stamp cut marks, and the third accepted cut fades in the next button and the "nice job" text.
 * The constructor builds every actor once into rootGroup and wires the listeners. show and resume
 * rebuild the dough texture from the pixmap of the "rollDough" screen, and show also resets alpha,
 * touchability, cutsCount and the cuts group. Public.donutType, read in show and in each touch,
 * chooses which cutter, cutter top and cut model are used.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.GameObject;
import com.pridavik.mydonutshop.DonutShopGame;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;

public class CuttingScreen extends BaseScreen {
		
	/**
	 * Texture made from the roll-dough pixmap. It is disposed before each rebuild and on
	 * pre-unload, and it is null until the first show or resume.
	 */
	private Texture drawTexture = null;
	/**
	 * Counts accepted cuts since the last show. Only reaching exactly 3 triggers the finished
	 * state, so later cuts still count but never retrigger it.
	 */
	private int cutsCount = 0;

	// Screen Actors
	private GameObject wrapObject = new GameObject("wrapObject", false, true),
			txtPickUpCutter, txtMakeCuts, txtNiceJob, cutterOval, cutter, cuttingArea,
			rootGroupCuts, cutsDonut, cutsOval, cutsRound, cutterOvalTop, cutterTop,
			nextButton;
	
	public CuttingScreen(Game game, String screenName, PlatformServices services){
		super(game, screenName, services);
		
		// Rolled dough object
		wrapObject.atlasRegionName = "";
		wrapObject.setUnrotatedPosition(0, 0);
		wrapObject.atlasFolder = "main";
		// With the origin set on the next line to the virtual screen centre, the -1 Y scale flips
		// the dough image vertically about the middle of the screen.
		wrapObject.setScaleY(-1);
		wrapObject.setOrigin(DonutShopGame.VIRTUAL_GAME_WIDTH / 2, DonutShopGame.VIRTUAL_GAME_HEIGHT / 2);
		rootGroup.addActor(wrapObject);

		// "Pick up the cutter" text
		txtPickUpCutter = new GameObject("txtPickUpCutter", false, true);
		txtPickUpCutter.setUnrotatedPosition(25, 420);
		txtPickUpCutter.atlasFolder = "cutting";
		rootGroup.addActor(txtPickUpCutter);

		// "Make cuts" text
		txtMakeCuts = new GameObject("txtMakeCuts", false, true);
		txtMakeCuts.setUnrotatedPosition(19, 30);
		txtMakeCuts.atlasFolder = "cutting";
		rootGroup.addActor(txtMakeCuts);

		// "Nice job" text
		txtNiceJob = new GameObject("txtNiceJob", false, true);
		txtNiceJob.setUnrotatedPosition(150, 30);
		txtNiceJob.atlasFolder = "cutting";
		rootGroup.addActor(txtNiceJob);

		// Oval Cutter Object
		cutterOval = new GameObject("cutterOval", false, true);
		cutterOval.setUnrotatedPosition(20, 20);
		cutterOval.atlasFolder = "cutting";
		cutterOval.setTouchable(Touchable.enabled);
		cutterOval.addClickHandler(new ActorClickListener() {
					
			@Override
			public void onClick(Actor selfActor) {
				SoundManager.play("buttonSound01");

				txtPickUpCutter.addAction(Actions.fadeOut(0.25f, Interpolation.sine));
				txtMakeCuts.addAction(Actions.fadeIn(0.25f, Interpolation.sine));
				
				// Clearing actions stops the endless alpha pulse started in show; otherwise the
				// pulse would keep fighting this fade-out.
				cutterOval.clearActions();
				cutterOval.addAction(Actions.fadeOut(0.25f, Interpolation.sine));
				
				// Disabling the cutter stops repeat clicks, and enabling cuttingArea is what
				// allows cuts at all, since show leaves it disabled.
				cutterOval.setTouchable(Touchable.disabled);
				
				cuttingArea.setTouchable(Touchable.enabled);
			}
		});
		rootGroup.addActor(cutterOval);

		// Donut Cutter Object
		cutter = new GameObject("cutter", false, true);
		cutter.setUnrotatedPosition(20, 20);
		cutter.atlasFolder = "cutting";
		cutter.setTouchable(Touchable.enabled);
		cutter.addClickHandler(new ActorClickListener() {
					
			@Override
			public void onClick(Actor selfActor) {
				SoundManager.play("buttonSound01");
				
				txtPickUpCutter.addAction(Actions.fadeOut(0.25f, Interpolation.sine));
				txtMakeCuts.addAction(Actions.fadeIn(0.25f, Interpolation.sine));

				cutter.clearActions();
				cutter.addAction(Actions.fadeOut(0.25f, Interpolation.sine));
				
				cutter.setTouchable(Touchable.disabled);
				
				cuttingArea.setTouchable(Touchable.enabled);
			}
		});
		rootGroup.addActor(cutter);
		
		// Dough Cutting Area Object
		ClickListener cuttingAreaListener = new ClickListener(){

			// Adding cuttingArea's position to the local touch point gives rootGroup coordinates,
			// and the model's bounds are centred there. For example, the area at (59,178), a touch
			// at local (100,200) and a 120x100 model give bounds starting at (99,328).
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
				SoundManager.play("buttonSound01");

				GameObject activeCutModel, activeCutterTop;
				
				// Determine active cutting object and cut model according to selected donut type
				if(Public.donutType == DonutType.OVAL){
					activeCutterTop = (GameObject)rootGroup.findActor("cutterOvalTop");
					activeCutModel = (GameObject)rootGroup.findActor("cutsOval");
				}else if(Public.donutType == DonutType.ROUND){
					activeCutModel = (GameObject)rootGroup.findActor("cutsRound");
					activeCutterTop = (GameObject)rootGroup.findActor("cutterTop");
				}else{
					activeCutModel = (GameObject)rootGroup.findActor("cutsDonut");
					activeCutterTop = (GameObject)rootGroup.findActor("cutterTop");
				}
				
				if(cuttingAllowed(cuttingArea.getX() + x - activeCutModel.getWidth() / 2, cuttingArea.getY() + y - activeCutModel.getHeight() / 2,
						activeCutModel.getWidth(), activeCutModel.getHeight())){
					cutsCount++;
							
					animateCut(cuttingArea.getX() + x, cuttingArea.getY() + y, activeCutterTop, activeCutModel);
					
					// The count grows only for an accepted cut, so taps that are refused for
					// leaving the area or for overlapping never advance progress.
					if(cutsCount == 3){
						txtMakeCuts.addAction(Actions.fadeOut(0.25f, Interpolation.sine));
						setFinishedState();
					}
				}
				
				// Returns true even when the cut is refused, so the touch is claimed by this
				// listener either way.
				return true;
			}
		};
		// The explicit 362x416 size defines both the touch target and the bounds that
		// cuttingAllowed tests against.
		cuttingArea = new GameObject("cuttingArea", false, true);
		cuttingArea.setUnrotatedPosition(59, 178);
		cuttingArea.setWidth(362);
		cuttingArea.setHeight(416);
		cuttingArea.atlasRegionName = "";
		cuttingArea.atlasFolder = "cutting";
		cuttingArea.addListener(cuttingAreaListener);
		rootGroup.addActor(cuttingArea);
		
		// Holds one actor per placed cut. cuttingAllowed tests overlap against its children, and
		// show clears it.
		rootGroupCuts = new GameObject("rootGroupCuts", false, true);
		rootGroupCuts.atlasRegionName = "";
		rootGroupCuts.setUnrotatedPosition(0, 0);
		rootGroup.addActor(rootGroupCuts);

		// Donut Cuts
		cutsDonut = new GameObject("cutsDonut", false, true);
		cutsDonut.setUnrotatedPosition(150, 20);
		cutsDonut.atlasFolder = "cutting";
		cutsDonut.setVisible(false);
		rootGroup.addActor(cutsDonut);
		
		// Oval Cuts
		cutsOval = new GameObject("cutsOval", false, true);
		cutsOval.setUnrotatedPosition(150, 20);
		cutsOval.atlasFolder = "cutting";
		cutsOval.setVisible(false);
		rootGroup.addActor(cutsOval);
		
		// Round Cuts
		cutsRound = new GameObject("cutsRound", false, true);
		cutsRound.setUnrotatedPosition(150, 20);
		cutsRound.atlasFolder = "cutting";
		cutsRound.setVisible(false);
		rootGroup.addActor(cutsRound);

		// Oval Cutter Top
		cutterOvalTop = new GameObject("cutterOvalTop", false, true);
		cutterOvalTop.setUnrotatedPosition(75, 80);
		// The (74,74) origin is the pivot for the scale-from-2 animation in animateCut.
		cutterOvalTop.setOrigin(74, 74);
		cutterOvalTop.atlasFolder = "cutting";
		rootGroup.addActor(cutterOvalTop);

		// Cutter Top Object
		cutterTop = new GameObject("cutterTop", false, true);
		cutterTop.setUnrotatedPosition(150, 20);
		cutterTop.setOrigin(74, 74);
		cutterTop.atlasFolder = "cutting";
		rootGroup.addActor(cutterTop);

		// Home Button Object
		GameObject homeButton = new GameObject("homeButton", false, true);
		homeButton.setUnrotatedPosition(380, 660);
		homeButton.atlasFolder = "buttons";
		homeButton.setTouchEnabled(true);
		homeButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor selfActor) {
				BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
				Effects.flash(selfActor, "buttonSound02");
			}
		});
		rootGroup.addActor(homeButton);
		
		// Next Button Object
		nextButton = new GameObject("nextButton", false, true);
		nextButton.setUnrotatedPosition(380, 100);
		nextButton.setOrigin(36, 36);
		nextButton.atlasFolder = "buttons";
		nextButton.setTouchEnabled(true);
		nextButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor selfActor) {
				BaseGame.mScreenChangeHelper.changeScreen("putting", true);
				Effects.flash(selfActor, "buttonSound02");
			}
		});
		rootGroup.addActor(nextButton);
		
		// rootGroup is attached to the shared stage once, at construction.
		BaseGame.gameStage.addActor(rootGroup);
	}
	
	/**
	 * Reverses the hidden, untouchable state that show gives the next button and the "nice job"
	 * text.
	 */
	private void setFinishedState(){
		nextButton.setTouchable(Touchable.enabled);
		nextButton.addAction(Actions.fadeIn(0.25f));
		
		txtNiceJob.addAction(Actions.fadeIn(0.25f));
	}
	
	// Determine if a cut of the given bounds fits inside the cutting area without overlapping earlier cuts
	private boolean cuttingAllowed(float posX, float posY, float width, float height){		
		// Strict comparisons require the cut to lie wholly inside the area, so a cut touching an
		// edge is refused.
		if(posX > cuttingArea.getX() &&
				posX + width < cuttingArea.getX() + cuttingArea.getWidth() &&
				posY > cuttingArea.getY() &&
				posY + height < cuttingArea.getY() + cuttingArea.getHeight()){
			
			// Each rectangle is inset 15% per side to 70% of its size, so neighbouring cuts may
			// touch at their rims. For two 100x100 cuts, the insets are 70 wide, so a cut passes
			// once its corner is at least 70 units from the other's on either axis.
			Rectangle donutRect = new Rectangle(posX + width * .15f, posY + height * .15f, width * .7f, height * .7f);
			
			for(Actor actor: rootGroupCuts.getChildren()){
				Rectangle actorRect = new Rectangle(actor.getX() + actor.getWidth() * .15f, actor.getY() + actor.getHeight() * .15f,
						actor.getWidth() * .7f, actor.getHeight() * .7f);
				
				if(Intersector.overlaps(donutRect, actorRect))
					return false;
			}
			
			return true;
		}

		return false;
	}
	
	// Performs cut animation and cutter mark on the dough
	private void animateCut(final float centerX, final float centerY,
			GameObject cutterTopActor,
			final GameObject activeCutModel){

		// The area stays untouchable until the fade-out ends at 0.85 s, so a second cut cannot
		// start mid-animation.
		cuttingArea.setTouchable(Touchable.disabled);

		cutterTopActor.clearActions();
		// The cutter top is centred on the touch, starting at double size and invisible. It fades
		// in over 0.15 s while shrinking to normal size over 0.6 s.
		cutterTopActor.setPosition(centerX - cutterTopActor.getWidth() / 2, centerY - cutterTopActor.getHeight() / 2);
		cutterTopActor.setScale(2);
		cutterTopActor.getColor().a = 0;

		cutterTopActor.addAction(Actions.parallel(
			Actions.fadeIn(0.15f),
			Actions.scaleTo(1, 1, 0.6f, Interpolation.sine)
		));

		// The 0.6 s delay starts the fade-out when the shrink ends, and the runnable re-enables
		// cutting only after the fade.
		cutterTopActor.addAction(Actions.delay(0.6f, Actions.sequence(
			Actions.fadeOut(0.25f, Interpolation.sine),
			Actions.run(new Runnable(){

				@Override
				public void run() {
					cuttingArea.setTouchable(Touchable.enabled);
				}
			})
		)));
		
		// The mark is added at 0.6 s, when the cutter lands and before cutting is re-enabled, so
		// the next overlap check already sees it.
		activeCutModel.addAction(Actions.delay(0.6f, Actions.run(new Runnable(){

			@Override
			public void run() {
				GameObject cutObject = new GameObject();
				
				// Name the cut by its index in the cuts group
				cutObject.setName("tmpCutObject" + String.valueOf(rootGroupCuts.getChildren().size));
				
				cutObject.atlasRegionName = "cut";
				// The mark shares the template's region and takes its size from it, so it matches
				// the cut model's art.
				cutObject.region = activeCutModel.region;
				cutObject.setWidth(cutObject.region.getRegionWidth());
				cutObject.setHeight(cutObject.region.getRegionHeight());
				
				// Cut in the cutter center position
				cutObject.setPosition(centerX - cutObject.getWidth() / 2 + 5, centerY - cutObject.getHeight() / 2);
				
				// Add cut to present cuts group
				rootGroupCuts.addActor(cutObject);
			}
			
		})));
	}

	@Override
	public void dispose() {}

	@Override
	protected void resetVariables() {}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void pause() {}

	@Override
	public void resume() {
		// Rebuilds the dough texture as show does but resets no progress, so cuts and counts made
		// before the pause remain.
		super.resume();
		
		// Frees the previous texture before replacing it; the empty catch absorbs the exception
		// thrown while drawTexture is still null.
		try {
			drawTexture.dispose();
		} catch (Exception e) {
		}
		
		RollDoughScreen rollDoughScreen = (RollDoughScreen)game.findScreen("rollDough");
		
		drawTexture = new Texture(rollDoughScreen.getDoughPixmap());
		drawTexture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		wrapObject.region = new TextureRegion(drawTexture);
		// Sizing from the region makes the dough actor match the pixmap's dimensions.
		wrapObject.setWidth(wrapObject.region.getRegionWidth());
		wrapObject.setHeight(wrapObject.region.getRegionHeight());
	}

	@Override
	public void show() {
		super.show();
		
		try {
			drawTexture.dispose();
		} catch (Exception e) {
		}
		
		RollDoughScreen rollDoughScreen = (RollDoughScreen)game.findScreen("rollDough");
		
		drawTexture = new Texture(rollDoughScreen.getDoughPixmap());
		drawTexture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		wrapObject.region = new TextureRegion(drawTexture);
		wrapObject.setWidth(wrapObject.region.getRegionWidth());
		wrapObject.setHeight(wrapObject.region.getRegionHeight());
		
		// Only the cutter for the chosen shape is shown, reset to opaque and clickable, and it
		// pulses its alpha between 0.2 and 1 every 0.4 s until clicked.
		if(Public.donutType == DonutType.OVAL){
			cutterOval.setVisible(true);
			cutterOval.getColor().a = 1;
			cutterOval.clearActions();
			cutterOval.setTouchable(Touchable.enabled);
			cutterOval.addAction(Actions.forever(
				Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1, 0.4f))
			));
			cutter.setVisible(false);
		}else{
			cutter.setVisible(true);
			cutter.getColor().a = 1;
			cutter.clearActions();
			cutter.setTouchable(Touchable.enabled);
			cutter.addAction(Actions.forever(
				Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1, 0.4f))
			));
			cutterOval.setVisible(false);
		}
		
		// Puts the prompts back to their start: "pick up" visible, "make cuts" and "nice job"
		// hidden.
		txtPickUpCutter.clearActions();
		txtPickUpCutter.getColor().a = 1;
		txtMakeCuts.clearActions();
		txtMakeCuts.getColor().a = 0;
		txtNiceJob.clearActions();
		txtNiceJob.getColor().a = 0;
		
		// Cutting stays disabled until a cutter is clicked, and the next button stays hidden and
		// untouchable until the third cut.
		cuttingArea.setTouchable(Touchable.disabled);
		nextButton.setTouchable(Touchable.disabled);
		nextButton.getColor().a = 0;
		
		cutterOvalTop.getColor().a = 0;
		cutterTop.getColor().a = 0;
		
		// Clearing the count and the old marks lets a replay start with an empty overlap check and
		// a fresh count toward three.
		cutsCount = 0;
		rootGroupCuts.clearChildren();
	}

	@Override
	protected String getPrevScreenName() {
		return "rollDough";
	}

	@Override
	public int getScreenNumb() {
		return 4;
	}

	@Override
	public void onPreLoad() {
	}

	@Override
	public void onPreUnLoad() {
		// Posting the dispose to the render thread keeps the GL texture release on the thread that
		// owns the GL context.
		Gdx.app.postRunnable(new Runnable(){

			@Override
			public void run() {
				try {
					drawTexture.dispose();
				} catch (Exception e) {}
			}});
	}

	@Override
	public void onScenePlaced() {
	}
}
