/*
 * Builds a horizontal strip of item slots inside a background actor, which can be scrolled by
 * dragging, by a fast flick that moves a page, or by two buttons that move one slot. The
 * constructor puts a drag listener on the background and makes an inner slots group plus next and
 * prev buttons its children. Each addSlot call appends one slot and computes slotWidth from the
 * background's current size, so it needs the background sized first. Every draw runs
 * updateSlotLayout, which reads the strip's X to fade and scale nearby slots and to show or hide
 * the buttons. A tap on an unblocked item is passed to the screen, which must implement
 * CategorySelectionListener.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.Identifiable;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.actions.CategorySelectionListener;

public class SlotCarousel extends AtlasActor {
	
	/**
	 * slotWidth and slotHeight stay 0 until the first addSlot, and updateSlotLayout does nothing
	 * while slotWidth is 0.
	 */
	private int visibleSlots = 0, sidePadding = 0, verticalPadding = 0, slotWidth, slotHeight, slotMargin = 0; 
	 
	/**
	 * pageAnimating is set by a flick page move and cleared only on the next touchDown; dragged is
	 * set once a drag passes a fifth of a slot; both block item taps.
	 */
	private boolean pageAnimating = false, scaleToFit = false, dragged = false; 
	
	/**
	 * Sum of the per-event X deltas since touchDown; its sign gives the drag direction.
	 */
	private float dragDistance = 0;
	
	private CategorySelectionListener selectionListener;
	
	private BaseScreen screen; 
	
	private String objectGroup, slotTag; 
	
	private AtlasActor background, slots, nextButton, prevButton; 
	
	/**
	 * Static, so one value is shared by every SlotCarousel; it is applied only in addSlot, so it
	 * affects slots added afterwards by any instance.
	 */
	private static BlockedGameObject.LockAlign lockAlign = null; 
	
	/**
	 * A disabled background is skipped by scene2d hit detection together with its children (slots,
	 * items, buttons), so new touches are ignored while a move runs; a listener already holding
	 * touch focus still gets its events.
	 */
	private void setBackgroundTouchable(Touchable t) {
		this.background.setTouchable(t);
	}
	
	public SlotCarousel(String name, float x, float y, String backGround, float width, float height, String nextButtonRegion, String prevButtonRegion, String slotTag, String objectGroup, 
		final BaseScreen screen, int visibleSlots, int sidePadding, int verticalPadding, int slotMargin, boolean scaleToFit) {
		super(screen.getScreenName()+"-navBar-"+name, false, true);
		
		// Throws ClassCastException if the screen does not implement CategorySelectionListener.
		selectionListener = (CategorySelectionListener) screen;
		
		this.screen = screen;
		
		setPosition(x, y);
		
		setTouchable(Touchable.childrenOnly);
		
		this.objectGroup = objectGroup;
		
		this.atlasRegionName = "";
		
		this.scaleToFit = scaleToFit;
		
		this.slotTag = slotTag;
		
		// The carousel adds itself to the screen's root group, so callers need not.
		screen.getRootGroup().addActor(this);
		
		this.sidePadding = sidePadding;
		this.verticalPadding = verticalPadding;
		
		this.visibleSlots = visibleSlots;
		this.slotMargin = slotMargin; 
		
		ClickListener clickManager = new ClickListener() {
		    
			@Override
		    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Item listeners do not stop their touchDown, so a touch that starts on an item
				// bubbles up here too and resets this gesture state before the item's touchUp
				// reads it.
				pageAnimating = false;
				event.stop();
				
				dragDistance = 0; 
				
				dragged = false; 
				
        		return true; 
            }
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// vel is the movement of one event in virtual units, not the total drag, so the
				// page branches below fire only when a single event moves more than one slot
				// width.
				float vel = Gdx.input.getDeltaX() * BaseGame.VIRTUAL_X_RATIO;
				
				dragDistance += vel;
				
                if (!pageAnimating && vel > slotWidth) {
                    
                	SoundManager.play("buttonSound01", 0.25f);
                	
                    pageAnimating = true;
                	
                	setBackgroundTouchable(Touchable.disabled);
                   
                    // A flick to the right moves back a page: the slot index at the left edge
                    // minus visibleSlots, clamped at 0; with slotWidth 300, X -1500 and
                    // visibleSlots 3, the index is 5-3=2 and the target is -600.
                    int startingIndex = Math.round((slots.getX() / slotWidth) * -1f) - visibleSlots;
                    
                    startingIndex = (startingIndex < 0)?0:startingIndex;
                    
                    final int target = Math.round(startingIndex * slotWidth * -1);
                    
                    // The run step re-enables the background only after the move ends and sets X
                    // to the exact integer target.
                    slots.addAction(Actions.sequence(Actions.moveTo(target, slots.getY(),  .25f, Interpolation.swingOut), Actions.run(new Runnable() {
						@Override
						public void run() {
							setBackgroundTouchable(Touchable.enabled);
							slots.setX(target);
						}
                    })));
                    
                } else if (!pageAnimating && vel < slotWidth * -1) {
                    
                	SoundManager.play("buttonSound01", 0.25f);
                    
                    pageAnimating = true;
                    
                    setBackgroundTouchable(Touchable.disabled);
                    
                    // Moving forward is clamped so the last page shows the final visibleSlots
                    // slots: with 7 slots, 3 visible and X -900, the index 3+3=6 clamps to 4 and
                    // the target is -1200.
                    int startingIndex = Math.round((slots.getX() / slotWidth) * -1) + visibleSlots;
                    startingIndex = (startingIndex > slots.getChildren().size - visibleSlots)?slots.getChildren().size - visibleSlots:startingIndex;
                    
                    final int target = Math.round(startingIndex * slotWidth * -1);
                    
                    slots.addAction(Actions.sequence(Actions.moveTo(target, slots.getY(),  .25f, Interpolation.swingOut), Actions.run(new Runnable() {
						@Override
						public void run() {
							setBackgroundTouchable(Touchable.enabled);
							slots.setX(target);
						}
                    })));
                } else if (!pageAnimating) {
                	
                	// Stays disabled until the snap started in touchUp finishes and re-enables it.
                	setBackgroundTouchable(Touchable.disabled);
                	
                	// slotWidth / 5 is integer division, so a slotWidth of 302 gives 60.
                	if (Math.abs(dragDistance) >= slotWidth / 5)
                		dragged = true; 
                	
                	// scroll counts how many slots the strip has moved left, so X -450 with
                	// slotWidth 300 gives 1.5, and it goes negative past the start. Because the
                	// slots width is 2*sidePadding + n*slotWidth, the right-end clamp below works
                	// out to scroll = n - visibleSlots + 0.4.
                	float scroll = (slots.getX() / slotWidth) * -1;
                	
                	// Past either end the strip only follows the finger with resistance, up to 0.4 of a slot
                	if (scroll <= 0 && scroll > -.4f && vel > 0)
                		slots.setX(vel / 15 + slots.getX());
                	else if (scroll <= -.4f && vel > 0 )
                		slots.setX(slotWidth * .4f);
                	else if (scroll >= slots.getChildren().size - visibleSlots && scroll < slots.getChildren().size - visibleSlots + .4f && vel < 0)
                		slots.setX(vel /15 + slots.getX());
                	else if (scroll >= slots.getChildren().size - visibleSlots + .4f && vel < 0)
                		slots.setX(slots.getWidth() * -1 + visibleSlots * slotWidth + (sidePadding * 2) - (slotWidth * .4f));
                	else 
                		slots.setX(vel + slots.getX());
                	
                }
            }
 
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	super.touchUp(event, x, y, pointer, button);
            	
            	if (!pageAnimating) {
            		
                	// Snaps to the nearest slot boundary, so X -430 with slotWidth 300 becomes
                	// -300. This is skipped after a page move, because pageAnimating stays set until
                	// the next touchDown.
                	final int target = Math.round(Math.round((slots.getX() / slotWidth) * -1) * slotWidth * -1); 
                	
                	setBackgroundTouchable(Touchable.disabled);
            		
					slots.addAction(Actions.sequence(Actions.moveTo(target, slots.getY(),  .15f, Interpolation.swingOut), Actions.run(new Runnable() {
						@Override
						public void run() {
							setBackgroundTouchable(Touchable.enabled);
							slots.setX(target);
						}
                    })));
            	}
            }
        };
		
        // The background owns the drag listener, and the slots and buttons are its children, so
        // disabling it blocks all of them.
        background = new AtlasActor(backGround, false, true);
        background.setTouchable(Touchable.enabled);
        background.atlasFolder = "main";
        
        background.addListener(clickManager);
        addActor(background);
        
        // width and height are applied only when no background region is given.
        if (backGround.isEmpty()) {
            background.setName("background");
            background.setWidth(width);
            background.setHeight(height);
        }
		
		slots = new AtlasActor("slots", false, true);
		slots.atlasRegionName = ""; 
		slots.setTouchable(Touchable.childrenOnly);
		// Starts at both paddings; each addSlot adds slotWidth, giving 2*sidePadding +
		// n*slotWidth, which the drag clamp and the slot positions rely on.
		slots.setWidth(sidePadding * 2);
		background.addActor(slots);
		
		ClickListener nextListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				SoundManager.play("buttonSound01", 0.25f);
				// Clearing and resetting the scale makes each tap start the pulse from normal
				// size.
				nextButton.clearActions();
				nextButton.setScale(1f);
				nextButton.addAction(Actions.sequence(Actions.scaleTo(
						1.1f, 1.1f, .15f),
					Actions.scaleTo(
						1f, 1f, .15f)));
				setBackgroundTouchable(Touchable.disabled);
				event.stop();
				// Moves the strip one slot left (scroll +1) from its current X; there is no end
				// clamp here, and updateSlotLayout disables this button near the last page.
				final int target = Math.round(slots.getUnrotatedX() - slotWidth); 
				slots.addAction(Actions.sequence(Actions.moveTo(target, slots.getY(),  .25f, Interpolation.swingOut), Actions.run(new Runnable() {
					@Override
					public void run() {
						setBackgroundTouchable(Touchable.enabled);
						slots.setX(target);
					}
	            })));
				return true; 
	        }
		};
		
		nextButton = new AtlasActor(nextButtonRegion, false, true);
		nextButton.setTouchable(Touchable.enabled);
		nextButton.atlasFolder = "main";
		nextButton.addListener(nextListener);
		background.addActor(nextButton);
		
		ClickListener prevListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				SoundManager.play("buttonSound01", 0.25f);
				prevButton.clearActions();
				prevButton.setScale(1f);
				prevButton.addAction(Actions.sequence(Actions.scaleTo(
						1.1f, 1.1f, .1f),
					Actions.scaleTo(
						1f, 1f, .1f)));
				setBackgroundTouchable(Touchable.disabled);
				event.stop();
				// Moves the strip one slot right (scroll -1) from its current X; updateSlotLayout
				// disables this button at the start.
				final int target = Math.round(slots.getUnrotatedX() + slotWidth); 
				slots.addAction(Actions.sequence(Actions.moveTo(target, slots.getY(),  .25f, Interpolation.swingOut), Actions.run(new Runnable() {
					@Override
					public void run() {
						setBackgroundTouchable(Touchable.enabled);
						slots.setX(target);
					}
	            })));
				return true; 
	        }
		};
		
		prevButton = new AtlasActor(prevButtonRegion, false, true);
		prevButton.setTouchable(Touchable.enabled);
		prevButton.atlasFolder = "main";
		prevButton.addListener(prevListener);
		background.addActor(prevButton);

	}
	
	public SlotCarousel(String name, float x, float y, float width, float height, String nextButtonRegion, String prevButtonRegion, String objectGroup, 
			BaseScreen screen, int visibleSlots, int sidePadding, int verticalPadding, int slotMargin, boolean scaleToFit) {
		
		// Passes an empty background region and slot tag, so width and height size the background.
		this(name, x, y, "", width, height, nextButtonRegion, prevButtonRegion, "", objectGroup, screen, visibleSlots, sidePadding, verticalPadding, slotMargin, scaleToFit);

	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The layout is recomputed every frame before the children draw, so the fades track X
		// while actions move the strip.
		updateSlotLayout();
		
		super.draw(batch, parentAlpha);
	}
	
	/**
	 * At 60 fps the step is about 0.067, so a full fade takes about 15 frames.
	 */
	private void fadeActor(AtlasActor actor, boolean in) {
		if (in) {
			if (actor.getColor().a < 1) {
				actor.setVisible(true);
				// The value steps by four times Gdx.graphics.getDeltaTime() per draw call. When fading out, the
				// actor is hidden only on the call after the value reaches zero or below.
				actor.setColor(1,1,1,actor.getColor().a + Gdx.graphics.getDeltaTime() * 4);
			}
		} else {
			if (actor.getColor().a > 0)
				actor.setColor(1,1,1,actor.getColor().a - Gdx.graphics.getDeltaTime() * 4);
			else 
				actor.setVisible(false);
		}
	}
	
	private void updateSlotLayout() {
		// Before the first addSlot, slotWidth is 0 and the scroll division below would be invalid.
		if (slotWidth!=0 && visibleSlots!=0) {
			float scroll = (slots.getX() / slotWidth) * -1;
			
			// For scroll between 0 and 0.5 neither branch runs, so the prev button's alpha and
			// touchability stay as they were.
			if (scroll <= 0) {
				fadeActor(prevButton, false);
				prevButton.setTouchable(Touchable.disabled);
			} else if (scroll >= .5f) {
				fadeActor(prevButton, true);
				prevButton.setTouchable(Touchable.enabled);
			}
			
			// Next fades out within half a slot of the last page; with 7 slots and 3 visible, that
			// is from scroll 3.5.
			if (scroll >= slots.getChildren().size - visibleSlots - .5f) {
				fadeActor(nextButton, false);
				nextButton.setTouchable(Touchable.disabled);
			} else {
				fadeActor(nextButton, true);
				nextButton.setTouchable(Touchable.enabled);
			}
			
			// Extra slots on each side cover what a full virtual screen width could show beyond
			// visibleSlots; a ratio of 6 with 3 visible gives ceil(1.5)=2, so the loop runs from
			// i-2 to i+5.
			int extraSlots = MathUtils.ceil(((BaseGame.VIRTUAL_GAME_WIDTH/slotWidth) - visibleSlots)/2f);
			
			// i is the first slot at least partly in view; slots outside the loop range are not
			// changed this frame.
			int i = (int) Math.floor(scroll);
			for (int j = i - extraSlots; j <= i + visibleSlots + extraSlots; j++) {
				if (j >= 0 && j < slots.getChildren().size) {
					AtlasActor slot = (AtlasActor) slots.getChildren().get(j);
					
					// Relies on addSlot adding the BlockedGameObject as the slot's first child.
					BlockedGameObject item = (BlockedGameObject)slot.getChildren().get(0);
					
					slot.setVisible(true);
					item.setVisible(true);
					
					// hScale leaves out slotMargin; both ratios are used only when scaleToFit is
					// set.
					float hScale = (float)(slotWidth - slotMargin) / item.getWidth();
					float vScale = (float)slotHeight / item.getHeight();

					// getSlotScale is read every frame, even when scaleToFit replaces its result.
					float scale = item.getSlotScale();

					if (scaleToFit) {
						scale = Math.min(hScale, vScale);
					}
					
					if (j >= i && j < i + visibleSlots) {
						slot.setScale(scale);
						item.setTouchable(Touchable.enabled);
						item.setScale(scale);
						// A slot's X inside slots is sidePadding + k*slotWidth, so pos is slots X
						// + k*slotWidth, the slot's left edge relative to the first visible
						// position.
						float pos = slots.getUnrotatedX() + slot.getUnrotatedX() - this.sidePadding;
						
						// Slot leaving on the left: fade and shrink it with its offset
						if (pos < 0 && pos > slotWidth * -1) { 
							item.setTouchable(Touchable.disabled);
							// With pos -75 and slotWidth 300, p is 0.75 and s is 0.75*scale.
							float p = 1 - ((pos / slotWidth) * -1);
							float s = scale - (pos / slotWidth) * -1 * scale ;
							slot.getColor().a = p;
							slot.setScale(s);
							item.getColor().a = p;
							item.setScale(s);
						} else {
							slot.getColor().a = 1;
							slot.setScale(scale);
							// Items drawn double, with additive blend or with gray blend keep
							// their own alpha and scale here.
							if (!item.isDoubleDraw() && !item.isAdditiveBlend() && !item.isGrayBlend()) {
								item.getColor().a = 1;
								item.setScale(scale);
							}
						}
						
					} else {
						item.setTouchable(Touchable.disabled);
						float pos = slots.getUnrotatedX() + slot.getUnrotatedX() - this.sidePadding;
						// max is the left edge of the last visible position: with 3 visible and
						// slotWidth 300 it is 600, so pos 675 gives p 0.25. Slots before i have
						// pos at or below -slotWidth and are hidden by the else branch.
						float max = slotWidth * (visibleSlots - 1); 
						// Slot just past the right edge of the visible range fades out
						if (pos > max && pos < max + slotWidth) {
							float p = 1 - ((pos - max) / slotWidth);
							float s = scale - ((pos - max)  / slotWidth) * scale ;
							slot.getColor().a = p;
							slot.setScale(s);
							if (!item.isDoubleDraw() && !item.isAdditiveBlend() && !item.isGrayBlend()) {
								item.getColor().a = p;
								item.setScale(s);
							}
						} else {
							slot.setVisible(false);
							item.setVisible(false);
						}
					}
				}
			}
		}
	}
	
	public void addSlot(String name, Identifiable item, final float scale) {
		
		// A name that is already present is ignored; the check scans the names of every existing
		// item.
		for (int i=0; i<slots.getChildren().size; i++) {
			if (((BlockedGameObject)((AtlasActor)slots.getChildren().get(i)).getChildren().get(0)).getName().equals(name))
				return; 
		}
		
		// Recomputed on each call from the current background size: width 1000, sidePadding 50 and
		// 3 visible give 300.
		slotWidth = (int) ((background.getWidth() - (sidePadding * 2)) / visibleSlots);
		
		slotHeight = (int) (background.getHeight() - (verticalPadding * 2));
		
		AtlasActor slot = new AtlasActor("slot-"+name, false, true);
		slot.atlasRegionName = slotTag;
		slot.atlasFolder = screen.getScreenName();
		slot.setTouchable(Touchable.childrenOnly);
		slot.setWidth(slotWidth);
		slot.setHeight(slotHeight);
		
		final BlockedGameObject gameObject = new BlockedGameObject(name, false, screen);
		gameObject.setSceneObject(item);
		gameObject.atlasFolder = objectGroup; 
		// The item starts hidden with scale 0 and alpha 0; updateSlotLayout shows and scales it
		// once the slot is in range.
		gameObject.setVisible(false);
		gameObject.setSlotScale(scale);
		gameObject.setScale(0);
		gameObject.setColor(1, 1, 1, 0);
		gameObject.show();
		// A center origin makes scaling shrink the item around its middle.
		gameObject.setOrigin(gameObject.getWidth() / 2, gameObject.getHeight() / 2);
		
		if (lockAlign!=null)
			gameObject.lockAlign = lockAlign;
		
		// The position below reduces to (slotWidth - width)/2, which centers the unscaled box, so
		// with the center origin the item stays centered at any scale; with slotWidth 300, width
		// 200 and s 0.5: 100 - 50 = 50.
		float s = Math.min(slotWidth / gameObject.getWidth(), slotHeight / gameObject.getHeight());
		
		float xPos = (slotWidth - (gameObject.getWidth() * s)) / 2;
		float yPos = (slotHeight - (gameObject.getHeight() * s)) / 2;
		
		gameObject.setPosition(xPos - (gameObject.getWidth() * (1-s))/2, yPos - (gameObject.getHeight() * (1-s))/2);
		
		slot.addActor(gameObject);
		
		// The first slot lands at sidePadding because slots starts 2*sidePadding wide; each later
		// slot sits slotWidth further right.
		slot.setPosition(slots.getWidth() - this.sidePadding, this.verticalPadding);
		
		slots.addActor(slot);
		
		slots.setWidth(slots.getWidth() + slotWidth);
		slots.setHeight(slotHeight);
		
		// The child count after adding, so it is 1-based: the first slot gets 1.
		final int index = slots.getChildren().size; 
		
		gameObject.addListener(new ClickListener() {
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
	        	
	        	// Returning true makes this listener receive touchUp; the event is not stopped, so
	        	// the background drag listener sees it too.
	        	return true; 
	        }
	        
	        @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	        	// The tap is ignored during a page animation, after a drag, or when released
	        	// outside the vertical bounds of event.getListenerActor().
	        	if (pageAnimating || dragged || y < 0 || y > event.getListenerActor().getHeight())
            		return; 
	        	
            	if (gameObject.isBlocked())
            		gameObject.showBuyDialog();
            	else {
            		AtlasActor slot = (AtlasActor) event.getListenerActor();
            		// The listener actor is gameObject; it is passed along with the slot's 1-based
            		// index.
            		selectionListener.onCategorySelected(slot, index);
            	}
            	event.stop();
            }
	    });
	}
	
	public void updateAnimation() {
		layoutButtons(0);
	}
	
	public void layoutButtons(int y) { 
		
		// Next sits at the left edge and prev at the right, both vertically centered and then
		// offset by y.
		nextButton.setPosition(0, y + background.getHeight() / 2 - nextButton.getHeight() / 2);
		nextButton.setOrigin(nextButton.getWidth() / 2, nextButton.getHeight() / 2);
		nextButton.setVisible(true);
		nextButton.setColor(1, 1, 1, 1);
		
		prevButton.setPosition(background.getWidth() - prevButton.getWidth(), y + background.getHeight() / 2 - prevButton.getHeight() / 2);
		prevButton.setOrigin(prevButton.getWidth() / 2, prevButton.getHeight() / 2);
		prevButton.clearActions();
		// The strip returns to the start below, so prev begins hidden and next shown.
		prevButton.setVisible(false);
		prevButton.setColor(1, 1, 1, 0);
		
		setBackgroundTouchable(Touchable.enabled);
		
		// Cleared moves never reach their run step that re-enables the background, which is why it
		// is enabled just above.
		slots.clearActions();
		
		slots.setX(0);
		
	}
	
	public void setLockAlign(BlockedGameObject.LockAlign align) {
		lockAlign = align; 
	}

}
