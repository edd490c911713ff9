/*
 * Base for game screens that share BaseGame's stage batch and camera. Subclasses supply load
 * hooks, a screen number and the previous screen name. show() resets subclass state, refreshes
 * AtlasActor locks and requests the banner ad. Each render draws the root group, advances its
 * actions and then checks the back keys, which navigate through BaseGame.mScreenChangeHelper.
 */
package com.cyteRa.core2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.objects.AtlasActor;

/**
 * Draws a root group clipped to the virtual game area and returns to getPrevScreenName() on the back
 * key or left Ctrl.
 */
public abstract class BaseScreen implements Screen {
	protected String screenName;
	protected BaseGame game;
	public PlatformServices mActionResolver;

	/**
	 * Set by show() so that a back key still held from the previous screen does not leave this one
	 * at once; render clears it only after both keys are up.
	 */
	protected boolean firstEnterFrame = false;

	protected Group rootGroup;

	protected Rectangle scissors;
	protected Rectangle clipBounds;
	protected Camera camera;

	protected final Batch spriteBatch;

	protected float scX, scY;

	public void cameFromPrevScene() {
	};

	public void cameFromNextScene() {
	};
	public BaseScreen(Game game, String name, PlatformServices actionResolver) {

		this.game = (BaseGame) game;
		this.screenName = name;
		this.mActionResolver = actionResolver;

		System.gc();

		spriteBatch = BaseGame.gameStage.getBatch();

		rootGroup = new Group();
		rootGroup.setName(screenName + "Group");
		rootGroup.setTouchable(Touchable.disabled);

		scissors = new Rectangle();
		// Full-screen start value; render replaces it every frame with the root group's position
		// and the virtual game size.
		clipBounds = new Rectangle(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera = BaseGame.camera;
	}

	public abstract void onPreLoad();

	public abstract void onPreUnLoad();

	protected abstract void resetVariables();

	public abstract void onScenePlaced();

	protected Runnable getAdsCallback() {
		return null;
	}

	@Override
	public void render(float deltaTime) {
		// update clip bounds instead of camera
		clipBounds.set(rootGroup.getX(), rootGroup.getY(),
				BaseGame.VIRTUAL_GAME_WIDTH, BaseGame.VIRTUAL_GAME_HEIGHT);
		ScissorStack.calculateScissors(camera, BaseGame.START_X,
				BaseGame.START_Y, BaseGame.SCREEN_WIDTH, BaseGame.SCREEN_HEIGHT, spriteBatch.getTransformMatrix(),
				clipBounds, scissors);
		// The scissors are popped only when the push succeeded, which keeps the scissor stack
		// balanced; libGDX refuses to push an empty area.
		boolean clipEnabled = ScissorStack.pushScissors(scissors);
		spriteBatch.begin();
		rootGroup.draw(spriteBatch, 1);
		spriteBatch.end();
		if (clipEnabled) {
			ScissorStack.popScissors();
		}

		// Actions advance after drawing, so their changes show on the next frame; any running
		// action also blocks the back keys below.
		rootGroup.act(deltaTime);

		// the back key leaves only when no action is running
		if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.BACK)
				&& rootGroup.getActions().size == 0) {
			BaseGame.mScreenChangeHelper.changeScreen(getPrevScreenName(), false);

		}

		// This follows the same rule as the back key, applied to left Ctrl.
		if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)
				&& rootGroup.getActions().size == 0) {
			BaseGame.mScreenChangeHelper.changeScreen(getPrevScreenName(), false);

		}

		if (firstEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK)
				&& !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
			firstEnterFrame = false;
		}

	}

	public abstract int getScreenNumb();

	public void notifyObjectsOnSceneShow() {
		notifyObjectsOnSceneShow(rootGroup);
		showAds(getAdsCallback());
	}

	/**
	 * Walks the tree depth first; a child that is both a Group and an AtlasActor is descended into
	 * and then refreshed.
	 */
	protected void notifyObjectsOnSceneShow(Group root) {

		for (Actor object : root.getChildren()) {
			if (object != null) {
				if (object instanceof Group) {
					notifyObjectsOnSceneShow((Group) object);
				}
				if (object instanceof AtlasActor) {
					((AtlasActor) object).refreshLock();
				}

			}
		}
	}

	@Override
	public void show() {
		firstEnterFrame = true;
		resetVariables();
		notifyObjectsOnSceneShow();
	}

	@Override
	public void resume() {
		// Repeats only the notification, leaving subclass variables and the back-key guard
		// untouched.
		notifyObjectsOnSceneShow();
	}

	@Override
	public void hide() {
		rootGroup.setTouchable(Touchable.disabled);
	}

	public String getScreenName() {
		return screenName;
	}

	protected abstract String getPrevScreenName();

	protected void showAds(Runnable runnable) {
		if (mActionResolver != null) {
			mActionResolver.showADMob(true, runnable);
			// The ad height is scaled into virtual units and truncated, e.g. 100 with a ratio of
			// 0.5 gives 50, while an invisible banner reports 0.
			onAdsLoad((int) ((mActionResolver.isAdMobVisible() ? mActionResolver
					.getAdsHeight() : 0) * BaseGame.VIRTUAL_Y_RATIO));
			// The callback passes later height reports through the same scaling, so onAdsLoad may
			// run again after this method returns.
			mActionResolver.setAdsLoadCallback(new PlatformServices.IntCallback() {
				@Override
				public void onValue(int adsHeight) {
					BaseScreen.this.onAdsLoad((int) (adsHeight * BaseGame.VIRTUAL_Y_RATIO));
				}
			});

		}
	}

	protected void hideAds() {
		if (mActionResolver != null) {
			mActionResolver.showADMob(false, null);
		}

	}

	protected void onAdsLoad(int h) {

	}

	protected void showInterstitial(int chance) {
		if (mActionResolver != null) {
			mActionResolver.showInterstitial(chance);
		}
	}

	public Group getRootGroup() {
		return rootGroup;
	}

}
