package com.cyteRa.actions;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Interface for view controllers that manage their own show/hide state and root group.
 */
public interface ViewController {

    /** Show the view */
    void show();

    /** Hide the view */
    void hide();

    /** Get the root group containing all view elements */
    Group getRootGroup();
}
