package com.cyteRa.objects;

/**
 * Plain scene object: an AtlasActor under the name the game screens use.
 */
public class GameObject extends AtlasActor {

    public GameObject() {
        super();
    }

    public GameObject(String name, boolean addToStage, boolean useSeparateBatch) {
        super(name, addToStage, useSeparateBatch);
    }
}
