/*
 * Works out the world size a Camera should show for a design resolution on the current screen,
 * then centres the camera on that size. With usePanels one axis keeps the design size and the
 * other grows to fill the screen's extra room; without it the world is exactly the design size.
 */
package com.cyteRa.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ScalingViewport extends Viewport {

    private float worldWidth;
    private float worldHeight;

    public ScalingViewport(int width, int height, boolean usePanels, Camera cam) {
        setCamera(cam);
        updateSize(width, height, usePanels);
    }

    public void updateSize(int width, int height, boolean usePanels) {
        updateViewport(width, height, usePanels, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void updateViewport(int width, int height, boolean usePanels, int x, int y, int screenWidth, int screenHeight) {
        setScreenBounds(x, y, screenWidth, screenHeight);

        // Worked example: screen 1280x720 with a 480x800 design gives 0.5625 < 1.667, so the
        // first branch runs. emptySpace = 1280 - 0.9*480 = 848, and worldWidth = 848*800/720 + 480
        // = 1422, with worldHeight 800.
        if (usePanels) {
            if (((float) screenHeight / screenWidth) < ((float) height / width)) {
            	float emptySpace = screenWidth - ((float) screenHeight / height) * width;
                worldWidth = emptySpace * ((float) height / screenHeight) + width;
                worldHeight = height;
            } else {
            	// Portrait example: a 720x1280 screen with a 480x800 design gives 1.778 >= 1.667,
            	// so this branch runs; emptySpace = 1280 - 1.5*800 = 80, and worldHeight =
            	// 80*480/720 + 800 ≈ 853.3, with worldWidth 480.
            	float emptySpace = screenHeight - ((float) screenWidth / width) * height;
                worldHeight = emptySpace * ((float) width / screenWidth) + height;
                worldWidth = width;
            }
        } else {
            worldWidth = width;
            worldHeight = height;
        }

        // Centring at half the world size puts world point (0,0) at the view's lower-left corner.
        getCamera().position.set(worldWidth / 2f, worldHeight / 2f, 0);

        getCamera().viewportWidth = worldWidth;
        getCamera().viewportHeight = worldHeight;
        // Viewport.apply (run by new Stage(viewport)) sizes and centres the camera from this world size.
        setWorldSize(worldWidth, worldHeight);
    }

}
