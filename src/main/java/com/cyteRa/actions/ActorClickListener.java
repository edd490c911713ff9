package com.cyteRa.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Listener interface for actor click events.
 */
public interface ActorClickListener {
    /**
     * Called when the actor is clicked.
     * @param actor the clicked actor
     */
    void onClick(Actor actor);
}
