/*
 * Builds the main menu: a background, a bobbing donut, a pulsing play button, a row of bottom
 * buttons and a shop panel, all placed in rootGroup, which the constructor adds to the game stage.
 * Each button click flashes the actor with a sound and then does one thing: changes to the
 * "selectDonut" screen, calls platform services when mActionResolver is non-null, or opens or
 * closes the shop panel. show() starts the music and calls resetVariables(), which hides the shop
 * panel. render() draws rootGroup inside a scissor clip, runs its actions and exits the app on the
 * back key, using firstEnterFrame to ignore a back press carried over from another screen.
 */
package com.pridavik.mydonutshop.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ActorClickListener;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Effects;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.pridavik.mydonutshop.enums.DonutPurchase;

public class MainMenuScreen extends BaseScreen
{
    /**
     * Timing for both shop animations: scale and fade run for animTime, then a further animTime
     * delay runs the final step, so with 0.25 the end step fires 0.5 seconds after the click.
     */
    float animTime = 0.25f;    
    /**
     * Kept as a field because showShop, hideShop and resetVariables all change this panel after
     * the constructor has built it.
     */
    private AtlasActor shopBackground;
    
    public MainMenuScreen(Game game, String screenName,
	    PlatformServices actionResolver)
    {
	super(game, screenName, actionResolver);

	AtlasActor background = new AtlasActor("background", false, false);
	background.setUnrotatedPosition(0,0);
	background.atlasFolder = screenName;
	rootGroup.addActor(background);
	
	// || donutMaker
	AtlasActor donutMaker = new AtlasActor("donutMaker", false, true);
	donutMaker.setUnrotatedPosition(0, 580);
	donutMaker.atlasFolder = screenName;
	rootGroup.addActor(donutMaker);
	
	// || Donut
	AtlasActor donut = new AtlasActor("donut", false, true);
	donut.setUnrotatedPosition(76, 300);
	donut.atlasFolder = screenName;
	// Moves the donut 20 units up and back down, so one full bob lasts 6 seconds and repeats
	// forever.
	donut.addAction(Actions.forever(Actions.sequence(
		Actions.moveBy(0, 20, 3.0f, Interpolation.sine), Actions.moveBy(0, -20, 3.0f, Interpolation.sine))));
	rootGroup.addActor(donut);

	// || Play
	AtlasActor play = new AtlasActor("play", false, true);
	play.setUnrotatedPosition(120, 207);
	// The origin is the pivot for the scale pulse below, which swings between 1.05 and 0.95 over 2
	// seconds per cycle.
	play.setOrigin(122, 58);
	play.atlasFolder = screenName;
	play.setTouchEnabled(true);
	play.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f,
		1.0f, Interpolation.sine), Actions.scaleTo(0.95f, 0.95f, 1.0f,
		Interpolation.sine))));
	play.addClickHandler(new ActorClickListener()
	{
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound01");
		// Without platform services the play count is skipped, but the screen change below still
		// happens.
		if (mActionResolver != null)
		{
		    mActionResolver.incrementPlays();
		}
		BaseGame.mScreenChangeHelper.changeScreen("selectDonut", true);
	    }
	});
	rootGroup.addActor(play);
	
	
	// || moreGamesButton
	AtlasActor moreButton = new AtlasActor("moreButton", false, true);
	moreButton.setUnrotatedPosition(240, 0);
	moreButton.atlasFolder = screenName;
	moreButton.setTouchEnabled(true);
	moreButton.addClickHandler(new ActorClickListener(){
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound02");
		if (mActionResolver != null)
		{
		    mActionResolver.showMoreGames();
		}		
	    }
	});
	rootGroup.addActor(moreButton);

	// || Shop
	AtlasActor shop = new AtlasActor("shop", false, true);
	shop.setUnrotatedPosition(160, 100);
	shop.setOrigin(80, 49);
	shop.atlasFolder = screenName;
	shop.setTouchEnabled(true);
	// The shop button stays still for 3 seconds, then bumps to 1.05 and back within 0.4 seconds,
	// so each cycle takes 3.4 seconds.
	shop.addAction(Actions.forever(Actions.sequence(
		Actions.delay(3),
		Actions.scaleTo(1.05f, 1.05f, 0.2f, Interpolation.sine),
		Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.sine))));
	shop.addClickHandler(new ActorClickListener()
	{
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound02");		
		showShop();
	    }
	});
	rootGroup.addActor(shop);
	
	// || myDonuts Button
	AtlasActor myDonuts = new AtlasActor("myDonuts", false, true);
	myDonuts.setUnrotatedPosition(80, 0);
	myDonuts.atlasFolder = screenName;
	myDonuts.setTouchEnabled(true);
	myDonuts.addClickHandler(new ActorClickListener()
	{
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound02");
		if (mActionResolver != null)
		{
		    mActionResolver.showMyCakes();
		}		
	    }
	});
	rootGroup.addActor(myDonuts);
	
	// || Trophies
	AtlasActor trophies = new AtlasActor("trophies", false, true);
	trophies.setUnrotatedPosition(321, 0);
	trophies.atlasFolder = screenName;
	// Added hidden and with no click handler, so it shows nothing and does nothing on this screen.
	trophies.setVisible(false);
	rootGroup.addActor(trophies);
	
	//create a background group for shop menu
	shopBackground = new AtlasActor("storeBackground", false, true);
	shopBackground.setUnrotatedPosition(15, 70);
	
	shopBackground.setOrigin(236, 312);
	shopBackground.atlasFolder = screenName;
	// With childrenOnly the panel's own area takes no touches; only its child buttons can be hit.
	shopBackground.setTouchable(Touchable.childrenOnly);

	// || unlockAll
	AtlasActor unlockAll = new AtlasActor("unlockAll", false, true);
	unlockAll.setUnrotatedPosition(80, 295);
	unlockAll.atlasFolder = screenName;
	unlockAll.setTouchEnabled( true );
	unlockAll.addClickHandler(new ActorClickListener(){
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound02");
		if(mActionResolver != null)
		{
		    mActionResolver.purchaseItem(DonutPurchase.UNLOCK_ALL_ITEMS, null);
		}
		
	    }	    
	});

	// || unlock Fillings
	AtlasActor unlockFillings = new AtlasActor("unlockFillings", false, true);
	unlockFillings.setUnrotatedPosition(80, 160);
	unlockFillings.atlasFolder = screenName;
	unlockFillings.setTouchEnabled( true );
	unlockFillings.addClickHandler(new ActorClickListener(){
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound02");
		if(mActionResolver != null)
		{
		    mActionResolver.purchaseItem(DonutPurchase.UNLOCK_FILLINGS, null);
		}
		
	    }	    
	});
	// || un Glazes
	AtlasActor unlockGlazes = new AtlasActor("unlockGlazes", false, true);
	unlockGlazes.setUnrotatedPosition(80, 35);
	unlockGlazes.atlasFolder = screenName;
	unlockGlazes.setTouchEnabled( true );
	unlockGlazes.addClickHandler(new ActorClickListener(){
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound02");
		if(mActionResolver != null)
		{
		    mActionResolver.purchaseItem(DonutPurchase.UNLOCK_DECORATIONS, null);
		}
		
	    }	    
	});
	// || Close
	AtlasActor closeShop = new AtlasActor("closeShop", false, true);
	closeShop.setUnrotatedPosition(405, 535);
	// The explicit 60 by 60 size sets the area that draws and receives the close button's clicks.
	closeShop.setSize(60, 60);
	closeShop.atlasFolder = screenName;
	closeShop.setTouchEnabled( true );
	closeShop.addClickHandler(new ActorClickListener()
	{
	    @Override
	    public void onClick(Actor actor)
	    {
		Effects.flash(actor, "buttonSound02");		
		hideShop();
	    }	    
	});

	//add tools to background group
	shopBackground.addActor(unlockAll);
	shopBackground.addActor(unlockFillings);
	shopBackground.addActor(unlockGlazes);
	shopBackground.addActor(closeShop);
	
	// Added last, so the panel draws above the other menu actors and is hit-tested before them.
	rootGroup.addActor(shopBackground);
	

	BaseGame.gameStage.addActor(rootGroup);

    }

    @Override
    public int getScreenNumb()
    {
	return 0;
    }

    @Override
    public void onPreLoad()
    {
    }

    @Override
    public void onPreUnLoad()
    {
    }

    @Override
    public void onScenePlaced()
    {
	// Asks for interstitial 0 only when platform services exist; FinalScreen.clearAll() runs
	// either way.
	if (mActionResolver != null)
	{
	    mActionResolver.showInterstitial(0);
	}
	FinalScreen.clearAll();
    }

    @Override
    public void show()
    {	
	SoundManager.playMusic("bgMusic", 0.25f);
        // Set on every show so that a back key still held from the previous screen cannot exit the
        // app; render clears the flag after the first frame in which back is not pressed.
        firstEnterFrame = true;
	hideAds();
	// Hides the shop panel right away, so returning to this screen never shows the shop left open.
	resetVariables();
    }

    @Override
    public void resume()
    {
    }
    
    @Override
    protected void resetVariables()
    {
	shopBackground.setVisible(false);
    }

    @Override
    protected String getPrevScreenName()
    {
	return null;
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void pause()
    {
    }

    public void dispose()
    {
    }

    @Override
    public void render(float delta)
    {
	// The clip rectangle is one virtual game size placed at rootGroup's position;
	// calculateScissors turns it into screen pixels within the viewport starting at START_X and
	// START_Y.
	clipBounds.set(rootGroup.getX(), rootGroup.getY(), BaseGame.VIRTUAL_GAME_WIDTH, BaseGame.VIRTUAL_GAME_HEIGHT);
	ScissorStack.calculateScissors(camera, BaseGame.START_X, BaseGame.START_Y, BaseGame.SCREEN_WIDTH, BaseGame.SCREEN_HEIGHT, spriteBatch.getTransformMatrix(), clipBounds, scissors);
	// The matching ScissorStack.popScissors() below runs only when this call returned true.
	boolean hadScissor = ScissorStack.pushScissors(scissors);
	spriteBatch.begin();
	rootGroup.draw(spriteBatch, 1);
	spriteBatch.end();
	if (hadScissor)
	    ScissorStack.popScissors();

	// Actions advance after drawing, so their changes show on the next frame.
	rootGroup.act(delta);
	
	if (!firstEnterFrame &&
		Gdx.input.isKeyPressed( Input.Keys.BACK ))
	{
	    // While rootGroup has any action running, back is ignored for that frame. It is checked
	    // again on every frame while the key is held, so exit happens once the actions finish.
	    if (rootGroup.getActions().size == 0)
	    {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		BaseGame.mScreenChangeHelper.interruptThreads();
		dispose();
		Gdx.app.exit();
	    }
	}
	// For example, if back is still held on entry, frames pass without exiting until a frame where
	// it is released; only then does a new press reach the exit branch.
	if (firstEnterFrame &&
		!Gdx.input.isKeyPressed( Input.Keys.BACK ))
	{
	    firstEnterFrame = false;
	}
    }
    
    private void showShop()
    {
	// Clearing actions stops a running hide, so opening midway through a close restarts from half
	// scale and zero alpha.
	shopBackground.clearActions();
	shopBackground.setVisible(true);
	shopBackground.getColor().a = 0;
	shopBackground.setScale(0.5f);
	// Touch is off while the panel grows, so the purchase buttons cannot be clicked until the run
	// step restores childrenOnly 0.5 seconds later.
	shopBackground.setTouchable(Touchable.disabled);
	shopBackground.addAction(Actions.sequence(
		Actions.parallel(Actions.scaleTo(1,1, animTime),Actions.fadeIn(animTime)),
		Actions.delay(animTime,
		Actions.run(new Runnable()
		{		    
		    @Override
		    public void run()
		    {
			shopBackground.setTouchable(Touchable.childrenOnly);			
		    }
		}))));
    }
    private void hideShop()
    {
	shopBackground.clearActions();
	// Forcing visible, full alpha and full scale makes a close started during an opening animation
	// begin from the fully open state.
	shopBackground.setVisible(true);
	shopBackground.getColor().a = 1;
	shopBackground.setScale(1);
	shopBackground.setTouchable(Touchable.disabled);
	shopBackground.addAction(Actions.sequence(
		Actions.parallel(Actions.scaleTo(0.5f,0.5f, animTime),Actions.fadeOut(animTime)),
		Actions.delay(animTime,
		Actions.run(new Runnable()
		{		    
		    @Override
		    public void run()
		    {
			// Hiding after the fade-out leaves touch disabled until the next showShop() turns it
			// back on.
			shopBackground.setVisible(false);
		    }
		}))));
    }

}
