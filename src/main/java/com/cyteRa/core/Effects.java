/*
 * Gives an actor a short grey pulse: an optional sound at volume 0.25, then a tint to 0.6 grey and
 * back, each half taking 0.25 s, with an optional callback at the end.
 */
package com.cyteRa.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class Effects {
    public static void flash(Actor actor, String sound) {
    	flash(actor, sound, null);
    }
    
    public static void flash(Actor actor, String sound, Runnable onComplete) {
    	if (sound != null) {
    		SoundManager.play(sound, 0.25f);
    	}
    	
        //flash the clicked actor
    	if (actor != null) {
    		// Clearing earlier actions and resetting to white stops a repeated tap from starting
    		// the pulse from an already grey colour; with a null actor only the sound plays and
    		// onComplete never runs.
    		actor.clearActions();
	        actor.setColor(1, 1, 1, 1);
	        
	        if (onComplete == null) {
		        actor.addAction(Actions.sequence(
		                Actions.color(new Color(0.6f, 0.6f, 0.6f, 1), 0.25f),
		                Actions.color(new Color(1, 1, 1, 1), 0.25f)
		        ));
	        } else {
		        actor.addAction(Actions.sequence(
		                Actions.color(new Color(0.6f, 0.6f, 0.6f, 1), 0.25f),
		                Actions.color(new Color(1, 1, 1, 1), 0.25f),
		                Actions.run(onComplete)
		        ));	        	
	        }
    	}
    }
}
