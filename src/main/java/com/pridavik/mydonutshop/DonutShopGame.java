/*
 * Wires the donut game into the BaseGame framework: the constructor sets the shared base path, and
 * the overridden hooks register eleven named screens, queue seven sound files and three texture
 * atlases, fix the orientation to portrait and open the first screen. loadScene switches by the
 * same string name given to MainMenuScreen in initScreens, so the two must match.
 */
package com.pridavik.mydonutshop;

import com.badlogic.gdx.audio.Sound;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Assets;
import com.cyteRa.core.GameConfig;
import com.cyteRa.enums.ScreenOrientation;
import com.pridavik.mydonutshop.screens.CuttingScreen;
import com.pridavik.mydonutshop.screens.DecoratingScreen;
import com.pridavik.mydonutshop.screens.FinalScreen;
import com.pridavik.mydonutshop.screens.FryingScreen;
import com.pridavik.mydonutshop.screens.JellyFillingScreen;
import com.pridavik.mydonutshop.screens.MainMenuScreen;
import com.pridavik.mydonutshop.screens.MakingCoffeeScreen;
import com.pridavik.mydonutshop.screens.MixingScreen;
import com.pridavik.mydonutshop.screens.PuttingScreen;
import com.pridavik.mydonutshop.screens.RollDoughScreen;
import com.pridavik.mydonutshop.screens.SelectDonutScreen;

public class DonutShopGame extends BaseGame {
	public DonutShopGame (PlatformServices actionResolver) {
		super(actionResolver);
		// This is a static field, so every reader of GameConfig.basePath sees this value once a
		// DonutShopGame has been built.
		GameConfig.basePath = "/DonutShop";
	}

	/**
	 * Left empty, so this game sets up no fonts of its own.
	 */
	@Override
	protected void initFonts() {

	}

	/**
	 * Screens are added in list order from the main menu to the final screen, and each receives
	 * the game, the name it is switched to by, and the platform services.
	 */
	@Override
	protected void initScreens() {
		gameScreens.add(new MainMenuScreen(this, "mainMenu", mActionResolver));
		gameScreens.add(new SelectDonutScreen(this, "selectDonut", mActionResolver));
		gameScreens.add(new MixingScreen(this, "mixing", mActionResolver));
		gameScreens.add(new RollDoughScreen(this, "rollDough", mActionResolver));
		gameScreens.add(new CuttingScreen(this, "cutting", mActionResolver));
		gameScreens.add(new PuttingScreen(this, "putting", mActionResolver));
		gameScreens.add(new FryingScreen(this, "frying", mActionResolver));
		gameScreens.add(new JellyFillingScreen(this, "jellyFilling", mActionResolver));
		gameScreens.add(new DecoratingScreen(this, "decorating", mActionResolver));
		gameScreens.add(new MakingCoffeeScreen(this, "makingCoffee", mActionResolver));
		gameScreens.add(new FinalScreen(this, "final", mActionResolver));
	}

	@Override
	protected void loadSounds() {
		Assets.loadAsset("data/sounds/buttonSound01.mp3", Sound.class);
		Assets.loadAsset("data/sounds/buttonSound02.mp3", Sound.class);
		Assets.loadAsset("data/sounds/fillingUpJelly.mp3", Sound.class);
		Assets.loadAsset("data/sounds/jellyExplode.mp3", Sound.class);
		Assets.loadAsset("data/sounds/rollingPin.mp3", Sound.class);
		Assets.loadAsset("data/sounds/camera.mp3", Sound.class);
		Assets.loadAsset("data/sounds/final.mp3", Sound.class);
	}

	@Override
	protected ScreenOrientation getScreenOrientation() {
		return ScreenOrientation.PORTRAIT;
	}

	@Override
	protected void initImageCache() {
		Assets.loadAtlas("buttons");
		Assets.loadAtlas("particles");
		Assets.loadAtlas("main");
	}

	@Override
	protected void loadScene() {
		mScreenChangeHelper.changeScreen("mainMenu");
	}
}
