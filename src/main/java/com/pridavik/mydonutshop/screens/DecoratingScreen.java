/*
 * Runs the donut decorating step: one dough actor matching Public.donutType is shown, and four
 * category buttons set decorType, which decides which of four carousels is visible and how a pick
 * in it is handled. A glaze pick swaps the single visible glaze actor. A fun, sprinkle or topping
 * pick makes a fresh copy of a hidden template actor, and the next first-finger touch on
 * drawElementsGroup places that copy. The capture zoom listener and each element's move listener
 * share activeGameObject and isZoomStarted, so one finger drags and two fingers scale. The Done
 * button renders dough, glaze and placed elements into the frame buffer, reads a 480x500 region
 * back as a pixmap for FinalScreen and moves on; the buffer is created in onPreLoad, cleared in
 * resetVariables and disposed in onPreUnLoad, so it must exist before resetVariables or a Done
 * click runs.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ScreenUtils;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.CategorySelectionListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Assets;
import com.cyteRa.core.Effects;
import com.cyteRa.core.GameStage;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.cyteRa.objects.SlotCarousel;
import com.pridavik.mydonutshop.DonutShopGame;
import com.pridavik.mydonutshop.enums.DecorType;
import com.pridavik.mydonutshop.enums.DonutBlockTypes;
import com.pridavik.mydonutshop.helper.Public;

import java.util.ArrayList;
import java.util.List;

public class DecoratingScreen extends BaseScreen implements CategorySelectionListener {

	/**
	 * Open category; NULL means every carousel is hidden and a carousel pick only changes the
	 * highlight.
	 */
	private DecorType decorType = DecorType.NULL;
	/**
	 * Shared by both anonymous listeners: the zoom listener sets it while two fingers are down on
	 * an active element, and the move listener skips dragging while it is true.
	 */
	private boolean isZoomStarted = false;

	private AtlasActor zoomClickArea;

	/**
	 * Carousel item that currently pulses as selected; cleared by passing null to setNavElement.
	 */
	private AtlasActor selectedNavElement;
	/**
	 * Copy made by createElement that is not yet on the donut; the next pointer-0 touch on
	 * drawElementsGroup places it, and the field is cleared after that touch.
	 */
	private AtlasActor selectedDrawElement;
	/**
	 * Placed element that is highlighted, scaled by pinching and removed by the trash can; the
	 * trash can is visible only while this is set.
	 */
	private AtlasActor activeGameObject;

	/**
	 * Nine glaze actors per dough shape, where index i - 1 holds glaze i, so a carousel category n
	 * reads index n - 1.
	 */
	private List<AtlasActor> ovalGlazeList;
	private List<AtlasActor> roundGlazeList;
	private List<AtlasActor> donutGlazeList;
	/**
	 * At most one glaze is visible at a time; it is also the glaze drawn into the frame buffer on
	 * Done.
	 */
	private AtlasActor selectedGlaze;
	/**
	 * Template actors stay hidden under background; createElement copies only their name and size.
	 */
	private List<AtlasActor> funList;
	private List<AtlasActor> sprinkleList;
	private List<AtlasActor> toppingList;

	/**
	 * Also serves as parent of the hidden template elements made in generateElements.
	 */
	private AtlasActor background = new AtlasActor("background", false, false);
	private AtlasActor doughOriginal;
	private AtlasActor doughBlueberry;
	private AtlasActor doughChocolate;
	private AtlasActor doughStrawberry;
	private AtlasActor doughOval;
	private AtlasActor doughRound;
	/**
	 * Holds every element placed on the donut; it is drawn as one layer when the donut is baked.
	 */
	private Group drawElementsGroup;
	private AtlasActor btnGlazePress;
	private AtlasActor btnFunPress;
	private AtlasActor btnSprinklesPress;
	private AtlasActor btnToppingsPress;
	private AtlasActor trashCan;
	private AtlasActor txtDecoratingTime;

	/**
	 * Created on the render thread by onPreLoad and disposed by onPreUnLoad; it is reused across
	 * visits in between.
	 */
	private FrameBuffer fbo;

	/**
	 * The four carousels share one position and size; setDecorType makes at most one of them
	 * visible.
	 */
	private SlotCarousel navBarGlaze;
	private SlotCarousel navBarFun;
	private SlotCarousel navBarSprinkles;
	private SlotCarousel navBarToppings;

	public DecoratingScreen(Game game, String screenName, PlatformServices services) {
		super(game, screenName, services);

		// --- Background
		background.setUnrotatedPosition(0, 0);
		background.atlasFolder = this.screenName;
		rootGroup.addActor(background);

		// --- Donut Original
		doughOriginal = new AtlasActor("doughOriginal", false, true);
		// Each flavour has its own offset; all doughs start hidden, and resetVariables shows the
		// one matching Public.donutType.
		doughOriginal.setUnrotatedPosition(33, 185);
		// The folders donut, bar and jelly are the three atlases that onPreLoad switches between
		// according to Public.donutType.
		doughOriginal.atlasFolder = "donut";
		doughOriginal.loadRegion(this.screenName);
		doughOriginal.setVisible(false);
		rootGroup.addActor(doughOriginal);

		// --- Donut Blueberry
		doughBlueberry = new AtlasActor("doughBlueberry", false, true);
		doughBlueberry.setUnrotatedPosition(42, 185);
		doughBlueberry.atlasFolder = "donut";
		doughBlueberry.loadRegion(this.screenName);
		doughBlueberry.setVisible(false);
		rootGroup.addActor(doughBlueberry);

		// --- Donut Chocolate
		doughChocolate = new AtlasActor("doughChocolate", false, true);
		doughChocolate.setUnrotatedPosition(33, 190);
		doughChocolate.atlasFolder = "donut";
		doughChocolate.loadRegion(this.screenName);
		doughChocolate.setVisible(false);
		rootGroup.addActor(doughChocolate);

		// --- Donut Strawberry
		doughStrawberry = new AtlasActor("doughStrawberry", false, true);
		doughStrawberry.setUnrotatedPosition(22, 190);
		doughStrawberry.atlasFolder = "donut";
		doughStrawberry.loadRegion(this.screenName);
		doughStrawberry.setVisible(false);
		rootGroup.addActor(doughStrawberry);

		// --- Oval Dough
		doughOval = new AtlasActor("doughOval", false, true);
		doughOval.setUnrotatedPosition(0, 151);
		doughOval.atlasFolder = "bar";
		doughOval.loadRegion(this.screenName);
		doughOval.setVisible(false);
		rootGroup.addActor(doughOval);

		// --- Round Dough
		doughRound = new AtlasActor("doughRound", false, true);
		doughRound.setUnrotatedPosition(23, 190);
		doughRound.atlasFolder = "jelly";
		doughRound.loadRegion(this.screenName);
		doughRound.setVisible(false);
		rootGroup.addActor(doughRound);

		// --- Glaze Elements
		initGlazeElements();

		// --- Fun Elements
		initFunElements();

		// --- Sprinkle Elements
		initSprinkleElements();

		// --- Topping Elements
		initToppingElements();

		// --- Draw Elements
		drawElementsGroup = new Group();
		// Added after the dough and glaze actors, so placed elements draw above them. Its
		// 0,100,480,500 bounds are the same rectangle the Done handler reads back from the frame
		// buffer.
		drawElementsGroup.setPosition(0, 100);
		drawElementsGroup.setSize(480, 500);
		drawElementsGroup.setName("drawElementsGroup");
		rootGroup.addActor(drawElementsGroup);

		// --- Main Buttons
		// * Glaze *
		AtlasActor glazeButtonNormal = new AtlasActor("glazeButtonNormal", false, true);
		glazeButtonNormal.setUnrotatedPosition(50, 660);
		glazeButtonNormal.atlasFolder = this.screenName;
		rootGroup.addActor(glazeButtonNormal);

		// The pressed overlay sits on the normal art with alpha 0, so it is invisible but still
		// receives taps; setDecorType raises the alpha to 1 for the open category.
		btnGlazePress = new AtlasActor("glazeButtonPressed", false, true);
		btnGlazePress.setUnrotatedPosition(50, 660);
		btnGlazePress.atlasFolder = this.screenName;
		btnGlazePress.getColor().a = 0f;
		btnGlazePress.setTouchEnabled(true);
		btnGlazePress.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor source) {
				// Tapping the open category closes it: with GLAZE open this sets NULL, and with
				// FUN open it switches to GLAZE.
				setDecorType((decorType == DecorType.GLAZE ? DecorType.NULL : DecorType.GLAZE));
			}
		});
		rootGroup.addActor(btnGlazePress);

		// * Fun *
		AtlasActor funButtonNormal = new AtlasActor("funButtonNormal", false, true);
		funButtonNormal.setUnrotatedPosition(210, 660);
		funButtonNormal.atlasFolder = this.screenName;
		rootGroup.addActor(funButtonNormal);

		btnFunPress = new AtlasActor("funButtonPressed", false, true);
		btnFunPress.setUnrotatedPosition(210, 660);
		btnFunPress.atlasFolder = this.screenName;
		btnFunPress.getColor().a = 0f;
		btnFunPress.setTouchEnabled(true);
		btnFunPress.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor source) {
				setDecorType((decorType == DecorType.FUN ? DecorType.NULL : DecorType.FUN));
			}
		});
		rootGroup.addActor(btnFunPress);

		// * Sprinkles *
		AtlasActor sprinklesButtonNormal = new AtlasActor("sprinklesButtonNormal", false, true);
		sprinklesButtonNormal.setUnrotatedPosition(42, 570);
		sprinklesButtonNormal.atlasFolder = this.screenName;
		rootGroup.addActor(sprinklesButtonNormal);

		btnSprinklesPress = new AtlasActor("sprinklesButtonPressed", false, true);
		btnSprinklesPress.setUnrotatedPosition(42, 570);
		btnSprinklesPress.atlasFolder = this.screenName;
		btnSprinklesPress.getColor().a = 0f;
		btnSprinklesPress.setTouchEnabled(true);
		btnSprinklesPress.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor source) {
				setDecorType((decorType == DecorType.SPRINKLES ? DecorType.NULL : DecorType.SPRINKLES));
			}
		});
		rootGroup.addActor(btnSprinklesPress);

		// * Toppings *
		AtlasActor toppingButtonNormal = new AtlasActor("toppingButtonNormal", false, true);
		toppingButtonNormal.setUnrotatedPosition(210, 570);
		toppingButtonNormal.atlasFolder = this.screenName;
		rootGroup.addActor(toppingButtonNormal);

		btnToppingsPress = new AtlasActor("toppingButtonPressed", false, true);
		btnToppingsPress.setUnrotatedPosition(210, 570);
		btnToppingsPress.atlasFolder = this.screenName;
		btnToppingsPress.getColor().a = 0f;
		btnToppingsPress.setTouchEnabled(true);
		btnToppingsPress.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor source) {
				setDecorType((decorType == DecorType.TOPPINGS ? DecorType.NULL : DecorType.TOPPINGS));
			}
		});
		rootGroup.addActor(btnToppingsPress);

		// --- Trash can
		trashCan = new AtlasActor("trashCan", false, true);
		// Hidden by resetVariables and shown by setActiveElement whenever an element is
		// highlighted.
		trashCan.setUnrotatedPosition(393, 164);
		trashCan.centerOrigin();
		trashCan.atlasFolder = this.screenName;
		trashCan.setTouchEnabled(true);
		trashCan.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor source) {
				// Only the highlighted element leaves drawElementsGroup, so it is not baked; the
				// other placed elements stay.
				if (activeGameObject != null) {
					activeGameObject.remove();
					activeGameObject = null;
					trashCan.setVisible(false);
				}
			}
		});
		rootGroup.addActor(trashCan);

		// --- Text Decorating Time
		txtDecoratingTime = new AtlasActor("txtDecorating", false, true);
		// Its fade-in and fade-out are queued on every visit by resetVariables.
		txtDecoratingTime.setUnrotatedPosition(30, 400);
		txtDecoratingTime.centerOrigin();
		txtDecoratingTime.atlasFolder = this.screenName;
		rootGroup.addActor(txtDecoratingTime);

		// --- Home Button
		AtlasActor homeButton = new AtlasActor("homeButton", false, true);
		homeButton.setUnrotatedPosition(380, 660);
		homeButton.atlasFolder = "buttons";
		homeButton.setTouchEnabled(true);
		homeButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor source) {
				Effects.flash(source, "buttonSound02");
				BaseGame.mScreenChangeHelper.changeScreen("mainMenu", true);
			}
		});
		rootGroup.addActor(homeButton);

		// --- Done Button
		AtlasActor doneButton = new AtlasActor("done", false, true);
		doneButton.setUnrotatedPosition(380, 580);
		doneButton.atlasFolder = this.screenName;
		doneButton.setTouchEnabled(true);
		doneButton.addClickHandler(new ActorClickListener() {
			@Override
			public void onClick(Actor source) {
				// Bakes the finished donut into the frame buffer in a fixed layer order: dough at
				// the bottom, then the glaze, then the placed elements on top. Alternate blending
				// is switched on only for these three draws and must be switched back off before
				// the batch call that follows. The active element is let go first, so it is baked
				// at full opacity instead of in its pulsing highlight.
				setActiveElement(null);
				fbo.begin();

				spriteBatch.begin();
				AtlasActor.setAltBlend(true);

				// Dough
				switch (Public.donutType) {
					case ORIGINAL_DONUT:
						doughOriginal.draw(spriteBatch, 1);
						break;
					case BLUEBERRY_DONUT:
						doughBlueberry.draw(spriteBatch, 1);
						break;
					case CHOCOLATE_DONUT:
						doughChocolate.draw(spriteBatch, 1);
						break;
					case STRAWBERRY_DONUT:
						doughStrawberry.draw(spriteBatch, 1);
						break;
					case OVAL:
						doughOval.draw(spriteBatch, 1);
						break;
					case ROUND:
						doughRound.draw(spriteBatch, 1);
						break;
				}
				// Glaze
				if (selectedGlaze != null) {
					selectedGlaze.draw(spriteBatch, 1);
				}
				// DrawElements
				drawElementsGroup.draw(spriteBatch, 1);

				AtlasActor.setAltBlend(false);
				spriteBatch.end();

				fbo.end();

				// The buffer is bound a second time only for the read, so the pixels come from the
				// baked donut and not from the screen. The region x=0, y=100, 480 wide and 500
				// high matches drawElementsGroup's bounds.
				fbo.begin();

				FinalScreen.initDecPixmap(ScreenUtils.getFrameBufferPixmap(0, 100, 480, 500));

				fbo.end();

				// Runs only after the pixmap has been handed to FinalScreen.
				FinalScreen.initDonutTexture();

				BaseGame.mScreenChangeHelper.changeScreen("makingCoffee", true);

				// After the screen change starts, no further taps reach this screen's actors, so a
				// second Done cannot bake again.
				rootGroup.setTouchable(Touchable.disabled);
				Effects.flash(source, "buttonSound02");
			}
		});
		rootGroup.addActor(doneButton);

		BaseGame.gameStage.addActor(rootGroup);

		// * Button Bar *
		navBarGlaze = new SlotCarousel("navBarGlaze", 25, 50, 430, 95, "button-arrow-l", "button-arrow-r", "decorating", this, 4, 40, 0, 0,
				false);
		// Every carousel passes this screen as its listener, so a pick in any of them arrives at
		// onCategorySelected, and decorType decides which list it indexes.
		navBarFun = new SlotCarousel("navBarFun", 25, 50, 430, 95, "button-arrow-l", "button-arrow-r", "decorating", this, 4, 40, 0, 0, false);
		navBarSprinkles = new SlotCarousel("navBarSprinkles", 25, 50, 430, 95, "button-arrow-l", "button-arrow-r", "decorating", this, 4, 40, 0,
				0, false);
		navBarToppings = new SlotCarousel("navBarToppings", 25, 50, 430, 95, "button-arrow-l", "button-arrow-r", "decorating", this, 4, 40, 0, 0,
				false);
	}

	@Override
	public void hide() {
		super.hide();
		// Multi-touch is on only while this screen is shown, which the two-finger scaling in the
		// zoom listener relies on.
		GameStage.multiTouchMode = false;
	}

	@Override
	public void show() {
		super.show();
		// Enabled here and turned off again in hide.
		GameStage.multiTouchMode = true;

		// --- Setup NavBar Items
		// * Glaze *
		navBarGlaze.addSlot("color1", DonutBlockTypes.FREE, 1f);
		navBarGlaze.addSlot("color2", DonutBlockTypes.FREE, 1f);
		navBarGlaze.addSlot("color3", DonutBlockTypes.FREE, 1f);
		navBarGlaze.addSlot("color4", DonutBlockTypes.DECORATIONS, 1f);
		navBarGlaze.addSlot("color5", DonutBlockTypes.DECORATIONS, 1f);
		navBarGlaze.addSlot("color6", DonutBlockTypes.DECORATIONS, 1f);
		navBarGlaze.addSlot("color7", DonutBlockTypes.DECORATIONS, 1f);
		navBarGlaze.addSlot("color8", DonutBlockTypes.DECORATIONS, 1f);
		navBarGlaze.addSlot("color9", DonutBlockTypes.DECORATIONS, 1f);

		// * Fun *
		navBarFun.addSlot("catFace1", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("catFace2", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("catFace3", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("catFace4", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("dogFace1", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("dogFace2", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("dogFace3", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("dogFace4", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("eyes1", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("eyes2", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("eyes3", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("eyes4", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("eyes5", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("eyes6", DonutBlockTypes.FREE, 1f);
		navBarFun.addSlot("eyes7", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("eyes8", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("mouth1", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("mouth2", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("mouth3", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("mouth4", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("mouth5", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("mouth6", DonutBlockTypes.DECORATIONS, 1f);
		navBarFun.addSlot("mouth7", DonutBlockTypes.DECORATIONS, 1f);

		// * Sprinkles *
		navBarSprinkles.addSlot("blueDots", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("blueHearts", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("blueSprinkle", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("blueStar", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("chocolateDots", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("chocolateHeart", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("chocolateSprinkle", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("chocolateStar", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("pinkDots", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("pinkHearts", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("pinkSprinkles", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("pinkStar", DonutBlockTypes.FREE, 1f);
		navBarSprinkles.addSlot("rainbowDots", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("rainbowHearts", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("rainbowSprinkle", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("rainbowStar", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("redDots", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("redHearts", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("redSprinkles", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("redStars", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("whiteDots", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("whiteHearts", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("whiteSprinkles", DonutBlockTypes.DECORATIONS, 1f);
		navBarSprinkles.addSlot("whiteStars", DonutBlockTypes.DECORATIONS, 1f);

		// * Toppings *
		navBarToppings.addSlot("blueberry", DonutBlockTypes.FREE, 1f);
		navBarToppings.addSlot("strawberry", DonutBlockTypes.FREE, 1f);
		navBarToppings.addSlot("chocolate", DonutBlockTypes.FREE, 1f);
		navBarToppings.addSlot("captainCrunch", DonutBlockTypes.FREE, 1f);
		navBarToppings.addSlot("coloredMarshmellow", DonutBlockTypes.FREE, 1f);
		navBarToppings.addSlot("fruityLoops", DonutBlockTypes.FREE, 1f);
		navBarToppings.addSlot("gummyBear", DonutBlockTypes.DECORATIONS, 1f);
		navBarToppings.addSlot("sugarTopping", DonutBlockTypes.DECORATIONS, 1f);
		navBarToppings.addSlot("luckyCharms", DonutBlockTypes.DECORATIONS, 1f);
		navBarToppings.addSlot("marshmellows", DonutBlockTypes.DECORATIONS, 1f);
		navBarToppings.addSlot("MM", DonutBlockTypes.DECORATIONS, 1f);
		navBarToppings.addSlot("peanutBits", DonutBlockTypes.DECORATIONS, 1f);
	}

	@Override
	public int getScreenNumb() {
		return 8;
	}

	@Override
	public void onPreLoad() {
		// Posted so the atlas loads and the FrameBuffer creation run on the render thread, where
		// libGDX GL resources must be made.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Load the atlas of the current donut type, unload the others
				switch (Public.donutType) {
					case ORIGINAL_DONUT:
					case BLUEBERRY_DONUT:
					case CHOCOLATE_DONUT:
					case STRAWBERRY_DONUT:
						Assets.loadAtlas("decorating", "donut");
						Assets.unloadAtlas("decorating", "bar");
						Assets.unloadAtlas("decorating", "jelly");
						break;
					case OVAL:
						Assets.unloadAtlas("decorating", "donut");
						Assets.loadAtlas("decorating", "bar");
						Assets.unloadAtlas("decorating", "jelly");
						break;
					case ROUND:
						Assets.unloadAtlas("decorating", "donut");
						Assets.unloadAtlas("decorating", "bar");
						Assets.loadAtlas("decorating", "jelly");
						break;
				}

				// Created once and kept until onPreUnLoad, sized to the full virtual game area.
				if (fbo == null) {
					fbo = new FrameBuffer(Pixmap.Format.RGBA8888, DonutShopGame.VIRTUAL_GAME_WIDTH, DonutShopGame.VIRTUAL_GAME_HEIGHT, false);
				}
			}
		});
	}

	@Override
	public void onPreUnLoad() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Unload assets
				Assets.unloadAtlas("decorating", "donut");
				Assets.unloadAtlas("decorating", "bar");
				Assets.unloadAtlas("decorating", "jelly");

				// A failed dispose is only logged; in that case fbo keeps its reference.
				try {
					if (fbo != null) {
						fbo.dispose();
						fbo = null;
					}
				} catch (Exception e) {
					Gdx.app.log("Decoration FBO", "fbo dispose failed");
				}
			}
		});
	}

	@Override
	public void onScenePlaced() {
	}

	@Override
	protected void resetVariables() {
		// FBO
		fbo.begin();
		// Clearing to fully transparent black means the previous bake does not show through, and
		// pixels outside the donut read back with alpha 0.
		Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Passing the screen rectangle restores the viewport for normal drawing after the buffer
		// is unbound.
		fbo.end(BaseGame.START_X, BaseGame.START_Y, BaseGame.SCREEN_WIDTH, BaseGame.SCREEN_HEIGHT);

		// Text Decorating Time
		txtDecoratingTime.getColor().a = 0f;
		// The timeline runs 0.5 s wait, 0.5 s fade in, 1 s hold and 0.5 s fade out, for 2.5 s in
		// total.
		txtDecoratingTime.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeIn(0.5f), Actions.delay(1f), Actions.fadeOut(0.5f)));

		// Nav Bars
		navBarGlaze.updateAnimation();
		navBarFun.updateAnimation();
		navBarSprinkles.updateAnimation();
		navBarToppings.updateAnimation();

		// Trash can
		trashCan.setVisible(false);

		// --- Reset Variables
		setDecorType(DecorType.NULL, false);

		// --- Show proper donut
		doughOriginal.setVisible(false);
		// Every dough is hidden first, so a type not listed below leaves none of them shown.
		doughBlueberry.setVisible(false);
		doughChocolate.setVisible(false);
		doughStrawberry.setVisible(false);

		doughOval.setVisible(false);
		doughRound.setVisible(false);

		switch (Public.donutType) {
			case ORIGINAL_DONUT:
				doughOriginal.setVisible(true);
				break;
			case BLUEBERRY_DONUT:
				doughBlueberry.setVisible(true);
				break;
			case CHOCOLATE_DONUT:
				doughChocolate.setVisible(true);
				break;
			case STRAWBERRY_DONUT:
				doughStrawberry.setVisible(true);
				break;

			case OVAL:
				doughOval.setVisible(true);
				break;
			case ROUND:
				doughRound.setVisible(true);
				break;
		}

		// --- Draw Elements
		drawElementsGroup.clear();
		drawElementsGroup.setTouchable(Touchable.enabled);
		// A capture listener sees touches before the element under the finger does. This lets it
		// place a pending element, or deselect, before the element's own move listener runs, and
		// lets it stop the event once a pinch starts.
		drawElementsGroup.addCaptureListener(getElementsZoomListener());

		selectedDrawElement = null;
		activeGameObject = null;
		// The last visit's glaze is hidden, so the new donut starts unglazed.
		if (selectedGlaze != null) {
			selectedGlaze.setVisible(false);
		}
		selectedGlaze = null;
	}

	@Override
	protected String getPrevScreenName() {
		String prevScreename;
		// OVAL and ROUND map to jellyFilling; every other type maps to frying.
		switch (Public.donutType) {
			case OVAL:
			case ROUND:
				prevScreename = "jellyFilling";
				break;
			default:
				prevScreename = "frying";
				break;
		}
		return prevScreename;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	public void dispose() {
	}

	private void initGlazeElements() {
		// Glaze actors for each dough shape
		ovalGlazeList = new ArrayList<>(9);
		roundGlazeList = new ArrayList<>(9);
		donutGlazeList = new ArrayList<>(9);

		// i runs from 1 to 9, so the actor named with suffix i lands at list index i - 1.
		for (int i = 1; i < 10; i++) {
			AtlasActor barGlaze = new AtlasActor("barGlaze" + i, false, true);
			barGlaze.setPosition(10, 240);
			// The origins sit near each glaze's centre, so the pop animation in onGlazeClick
			// scales it about its middle.
			barGlaze.setOrigin(207, 141);
			barGlaze.atlasFolder = "bar";
			barGlaze.loadRegion(screenName);
			barGlaze.setVisible(false);
			rootGroup.addActor(barGlaze);
			ovalGlazeList.add(barGlaze);

			AtlasActor jellyGlaze = new AtlasActor("jellyGlaze" + i, false, true);
			jellyGlaze.setPosition(40, 275);
			jellyGlaze.setOrigin(165, 132);
			jellyGlaze.atlasFolder = "jelly";
			jellyGlaze.loadRegion(screenName);
			jellyGlaze.setVisible(false);
			rootGroup.addActor(jellyGlaze);
			roundGlazeList.add(jellyGlaze);

			AtlasActor originalGlaze = new AtlasActor("originalGlaze" + i, false, true);
			originalGlaze.setPosition(44, 283);
			originalGlaze.atlasFolder = "donut";
			originalGlaze.loadRegion(screenName);
			originalGlaze.setOrigin(162, 134);
			originalGlaze.setVisible(false);
			rootGroup.addActor(originalGlaze);
			donutGlazeList.add(originalGlaze);
		}
	}

	private void initFunElements() {
		// Elements TextureRegions
		String[] regionNames = new String[]{// Cat Face
				"itemCatface1", "itemCatface2", "itemCatface3", "itemCatface4",
				// Dog Face
				"itemDogface1", "itemDogface2", "itemDogface3", "itemDogface4",
				// Eyes
				"itemEyes1", "itemEyes2", "itemEyes3", "itemEyes4", "itemEyes5", "itemEyes6", "itemEyes7", "itemEyes8",
				// Mouth
				"itemMouth1", "itemMouth2", "itemMouth3", "itemMouth4", "itemMouth5", "itemMouth6", "itemMouth7",};

		// Filled in the same order as the navBarFun slots in show.
		funList = new ArrayList<>(regionNames.length);
		generateElements(regionNames, funList);
	}

	private void initSprinkleElements() {
		// Elements TextureRegions
		String[] regionNames = new String[]{// Blue
				"itemBlueDots", "itemBlueHearts", "itemBlueSprinkles", "itemBlueStars",
				// Chocolate
				"itemChocolateDots", "itemChocolateHearts", "itemChocolateSprinkles", "itemChocolateStars",
				// Pink
				"itemPinkDots", "itemPinkHearts", "itemPinkSprinkles", "itemPinkStars",
				// Rainbow
				"itemRainbowDots", "itemRainbowHearts", "itemRainbowSprinkles", "itemRainbowStars",
				// Red
				"itemRedDots", "itemRedHearts", "itemRedSprinkles", "itemRedStars",
				// White
				"itemWhiteDots", "itemWhiteHearts", "itemWhiteSprinkles", "itemWhiteStars",};

		sprinkleList = new ArrayList<>(regionNames.length);
		generateElements(regionNames, sprinkleList);
	}

	private void initToppingElements() {
		// Elements TextureRegions
		String[] regionNames = new String[]{
				"itemBlueberry", "itemStrawberry", "itemChocolate", "itemCaptainCrunch",
				"itemColoredMarshmellows", "itemFruityLoops", "itemGummyBears", "itemSugar",
				"itemLuckyCharms", "itemMarshmellows", "itemMMs", "itemPeanutBits",};

		toppingList = new ArrayList<>(regionNames.length);
		generateElements(regionNames, toppingList);
	}

	// Generate given elements list
	private void generateElements(String[] regionNames, List<AtlasActor> elementList) {
		// Each template is hidden and never placed; createElement builds a new actor from its name
		// and size instead of moving it.
		for (int i = 0; i < regionNames.length; i++) {
			AtlasActor element = new AtlasActor(regionNames[i], false, true);
			element.atlasFolder = this.screenName;
			element.setVisible(false);
			background.addActor(element);
			elementList.add(element);
		}
	}

	private void setDecorType(DecorType decorType) {
		setDecorType(decorType, true);
	}

	/**
	 * Every pressed overlay is reset to alpha 0 first, then only the chosen one is lit. For
	 * example, SPRINKLES lights btnSprinklesPress and shows only navBarSprinkles, and NULL lights
	 * none and hides all four.
	 */
	private void setDecorType(DecorType decorType, boolean playSound) {
		if (playSound) {
			SoundManager.play("buttonSound02");
		}

		this.decorType = decorType;

		btnGlazePress.getColor().a = 0f;
		btnFunPress.getColor().a = 0f;
		btnSprinklesPress.getColor().a = 0f;
		btnToppingsPress.getColor().a = 0f;

		switch (this.decorType) {
			case GLAZE:
				btnGlazePress.getColor().a = 1f;
				navBarGlaze.setVisible(true);
				navBarFun.setVisible(false);
				navBarSprinkles.setVisible(false);
				navBarToppings.setVisible(false);
				break;
			case FUN:
				btnFunPress.getColor().a = 1f;
				navBarGlaze.setVisible(false);
				navBarFun.setVisible(true);
				navBarSprinkles.setVisible(false);
				navBarToppings.setVisible(false);
				break;
			case SPRINKLES:
				btnSprinklesPress.getColor().a = 1f;
				navBarGlaze.setVisible(false);
				navBarFun.setVisible(false);
				navBarSprinkles.setVisible(true);
				navBarToppings.setVisible(false);
				break;
			case TOPPINGS:
				btnToppingsPress.getColor().a = 1f;
				navBarGlaze.setVisible(false);
				navBarFun.setVisible(false);
				navBarSprinkles.setVisible(false);
				navBarToppings.setVisible(true);
				break;
			case NULL:
				navBarGlaze.setVisible(false);
				navBarFun.setVisible(false);
				navBarSprinkles.setVisible(false);
				navBarToppings.setVisible(false);
				break;
		}
	}

	@Override
	public void onCategorySelected(AtlasActor selectedNavElement, int selectedCategory) {
		SoundManager.play("buttonSound01");

		setNavElement(selectedNavElement);

		switch (decorType) {
			case GLAZE:
				onGlazeClick(selectedCategory);
				break;
			case FUN:
				onFunClick(selectedCategory);
				break;
			case SPRINKLES:
				onSprinklesClick(selectedCategory);
				break;
			case TOPPINGS:
				onToppingsClick(selectedCategory);
				break;
		}
	}

	private void setNavElement(AtlasActor selectedNavElement) {
		// Picking the element that is already highlighted changes nothing, so its pulse keeps
		// running; null clears the highlight.
		if (selectedNavElement == null || !selectedNavElement.equals(this.selectedNavElement)) {
			// Reset Selected Element
			if (this.selectedNavElement != null) {
				this.selectedNavElement.clearActions();
				this.selectedNavElement.setColor(1, 1, 1, 1);
				this.selectedNavElement.setDoubleDraw(false);
				this.selectedNavElement = null;
			}

			if (selectedNavElement != null) {
				// A new carousel pick deselects the placed element, which also hides the trash
				// can.
				setActiveElement(null);

				this.selectedNavElement = selectedNavElement;
				this.selectedNavElement.setDoubleDraw(true);
				this.selectedNavElement.setColor(1, 1, 1, 0.4f);
				// The pulse loops forever, 0.5 s to white at 0.55 alpha and 0.5 s to dark grey at
				// 0.4 alpha, until clearActions stops it.
				this.selectedNavElement.addAction(Actions.forever(Actions.sequence(Actions.color(new Color(1, 1, 1, 0.55f), 0.5f), Actions.color(new Color(0.25f, 0.25f, 0.25f, 0.4f), 0.5f))));
			}
		}
	}

	private void setActiveElement(AtlasActor activeGameObject) {
		// The same element again is a no-op; null deselects and hides the trash can.
		if (activeGameObject == null || !activeGameObject.equals(this.activeGameObject)) {
			// Reset Selected Element
			if (this.activeGameObject != null) {
				// The previous element gets full colour back and loses its double draw before the
				// new one is highlighted.
				this.activeGameObject.clearActions();
				this.activeGameObject.setColor(1, 1, 1, 1);
				this.activeGameObject.setDoubleDraw(false);
				this.activeGameObject = null;
			}

			if (activeGameObject != null) {
				SoundManager.play("buttonSound02", 0.25f);

				this.activeGameObject = activeGameObject;
				this.activeGameObject.setDoubleDraw(true);
				this.activeGameObject.setColor(1, 1, 1, 0.1f);
				this.activeGameObject.addAction(Actions.forever(Actions.sequence(Actions.color(new Color(1, 1, 1, 0.25f), 0.5f), Actions.color(new Color(0.75f, 0.75f, 0.75f, 0.1f), 0.5f))));

				// For a new copy, this is where it joins the group. For an element already there,
				// re-adding moves it to the end of the group, so it draws above the others.
				drawElementsGroup.addActor(this.activeGameObject);

				trashCan.setVisible(true);
			} else {
				trashCan.setVisible(false);
			}
		}
	}

	private void onGlazeClick(int selectedElement) {
		// The outgoing glaze is hidden with its scale and rotation reset, so it starts clean if
		// picked again.
		if (selectedGlaze != null) {
			selectedGlaze.clearActions();
			selectedGlaze.setVisible(false);
			selectedGlaze.setScale(1f, 1f);
			selectedGlaze.setRotation(0);
		}
		switch (Public.donutType) {
			case OVAL:
				selectedGlaze = ovalGlazeList.get(selectedElement - 1);
				break;
			case ROUND:
				selectedGlaze = roundGlazeList.get(selectedElement - 1);
				break;
			case ORIGINAL_DONUT:
			case BLUEBERRY_DONUT:
			case CHOCOLATE_DONUT:
			case STRAWBERRY_DONUT:
				selectedGlaze = donutGlazeList.get(selectedElement - 1);
				break;
		}

		// The pop runs from 0.8 to 1.2 wide by 1 high in 0.2 s, then back to 1 by 1 in 0.2 s.
		selectedGlaze.setScale(0.8f);
		selectedGlaze.setVisible(true);
		selectedGlaze.addAction(Actions.sequence(Actions.sequence(Actions.scaleTo(1.2f, 1f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f))));
	}

	private void onFunClick(int selectedElement) {
		// Only prepares a copy; it appears on the donut at the next first-finger touch.
		createElement(funList.get(selectedElement - 1));
	}

	private void onSprinklesClick(int selectedElement) {
		createElement(sprinkleList.get(selectedElement - 1));
	}

	private void onToppingsClick(int selectedElement) {
		createElement(toppingList.get(selectedElement - 1));
	}

	private void createElement(AtlasActor prefab) {
		// A new actor for each pick, so the same item can be placed many times. Picking again
		// before touching replaces the pending copy, which was never added anywhere.
		selectedDrawElement = new AtlasActor(prefab.getName(), false, true);
		selectedDrawElement.setWidth(prefab.getWidth());
		selectedDrawElement.setHeight(prefab.getHeight());
		selectedDrawElement.centerOrigin();
		selectedDrawElement.atlasFolder = screenName;
		selectedDrawElement.setTouchable(Touchable.enabled);
		// Each placed copy gets its own move listener for one-finger dragging.
		selectedDrawElement.addListener(getMoveListener());
	}

	private ClickListener getElementsZoomListener() {
		return new ClickListener() {
			private boolean isFinger1 = false;
			private boolean isFinger2 = false;
			private Vector2 firstFingerVect = new Vector2();
			private Vector2 secondFingerVect = new Vector2();
			private Vector2 fingersDistanceVect = new Vector2();
			private float prevFingersDist = 0f;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (pointer == 0) {
					// The pending copy is centred on the touch in group coordinates. For example,
					// a touch at 240,250 with an element 100 wide and 80 high places it at
					// 190,210.
					if (selectedDrawElement != null) {
						setActiveElement(selectedDrawElement);
						setNavElement(null);
						selectedDrawElement.setPosition(x - selectedDrawElement.getWidth() * 0.5f, y - selectedDrawElement.getHeight() * 0.5f);
					} else {
						// A first-finger touch with nothing pending deselects. If the touch lands
						// on an element, that element's move listener then makes it active again.
						setActiveElement(null);
					}
					selectedDrawElement = null;
				}
				if (pointer == 0) {
					isFinger1 = true;
				}
				if (activeGameObject != null) {
					if (pointer > 0) {
						isFinger2 = true;
					}
					// Scaling starts only when an element is active and both fingers are down.
					// Stopping the event keeps the second finger away from the element's move
					// listener.
					if (isFinger1 && isFinger2) {
						isZoomStarted = true;
						event.stop();
					}
				}
				// Returning true keeps drag and up events coming to this listener.
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				super.touchDragged(event, x, y, pointer);
				if (activeGameObject != null && isZoomStarted) {
					if (pointer > 0) {
						// Each finger's stage position is refreshed only by its own drag events.
						secondFingerVect.x = Gdx.input.getX(pointer);
						secondFingerVect.y = Gdx.input.getY(pointer);
						DonutShopGame.gameStage.screenToStageCoordinates(secondFingerVect);
					} else {
						firstFingerVect.x = Gdx.input.getX(pointer);
						firstFingerVect.y = Gdx.input.getY(pointer);
						DonutShopGame.gameStage.screenToStageCoordinates(firstFingerVect);
					}
					// A zero vector means that finger has not moved since the last lift, so no
					// distance is taken until both have moved.
					if (isZoomStarted && firstFingerVect.len() > 0 && secondFingerVect.len() > 0) {
						fingersDistanceVect.x = secondFingerVect.x - firstFingerVect.x;
						fingersDistanceVect.y = secondFingerVect.y - firstFingerVect.y;
						float length = fingersDistanceVect.len();
						// The first measured distance is only recorded. Each later move then steps
						// scale by 0.025 toward bigger or smaller, clamped to the range 0.75 to 2.
						// The bound is checked before the step, so from 0.76 a shrink gives 0.735
						// and the next shrink sets 0.75.
						if (prevFingersDist != 0) {
							if (length > prevFingersDist) {

								if (activeGameObject.getScaleX() < 2) {
									activeGameObject.setScale(activeGameObject.getScaleX() + 0.025f);
								} else if (activeGameObject.getScaleX() >= 2) {
									activeGameObject.setScale(2f);
								}
							} else if (length < prevFingersDist) {
								if (activeGameObject.getScaleX() > 0.75f) {
									activeGameObject.setScale(activeGameObject.getScaleX() - 0.025f);
								} else if (activeGameObject.getScaleX() <= 0.75f) {
									activeGameObject.setScale(0.75f);
								}
							}
						}
						prevFingersDist = length;
					}
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if (pointer == 0) {
					// Pointer 0 clears the first finger and any other pointer clears the second.
					// Scaling, and the block on dragging, end only when both are up.
					isFinger1 = false;
				}
				if (pointer > 0) {
					isFinger2 = false;
				}
				if (!isFinger1 && !isFinger2) {
					isZoomStarted = false;
				}

				// Any lift resets all vectors and the recorded distance, so the next pinch
				// measures from scratch.
				firstFingerVect.x = 0;
				firstFingerVect.y = 0;
				secondFingerVect.x = 0;
				secondFingerVect.y = 0;
				fingersDistanceVect.x = 0;
				fingersDistanceVect.y = 0;
				prevFingersDist = 0f;
			}
		};
	}

	private ClickListener getMoveListener() {
		return new ClickListener() {
			private Vector2 startDrag = new Vector2();
			private Vector2 draggingVec = new Vector2();

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only the first finger grabs an element; returning false lets other pointers pass
				// by.
				if (pointer > 0) {
					return false;
				}

				// Tapping a placed element highlights it and brings it to the front of the group.
				setActiveElement((AtlasActor) event.getListenerActor());

				// Offset between the touch point and the element position
				startDrag.x = Gdx.input.getX();
				startDrag.y = Gdx.input.getY();
				DonutShopGame.gameStage.screenToStageCoordinates(startDrag);

				startDrag.x = (startDrag.x - activeGameObject.getX());
				startDrag.y = (startDrag.y - activeGameObject.getY());

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				super.touchDragged(event, x, y, pointer);

				if (pointer != 0) {
					return;
				}
				// While two fingers are scaling, one-finger moves are ignored.
				if (isZoomStarted) {
					return;
				}

				AtlasActor draggedObject = (AtlasActor) event.getListenerActor();

				// Reads pointer 0, the same finger that started the drag in touchDown.
				draggingVec.x = Gdx.input.getX();
				draggingVec.y = Gdx.input.getY();
				DonutShopGame.gameStage.screenToStageCoordinates(draggingVec);

				draggedObject.setUnrotatedPosition((draggingVec.x - startDrag.x), (draggingVec.y - startDrag.y));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
			}
		};
	}
}
