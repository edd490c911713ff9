package com.cyteRa.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.cyteRa.BaseGame;
import com.cyteRa.objects.AtlasActor;

public class GameStage extends Stage {
    public static boolean multiTouchMode = false;

    public GameStage(Viewport viewport) {
        super(viewport);
    }

    /**
     * The vector passed in is changed in place and returned. The letterbox start is removed, y is
     * measured from Gdx.graphics.getHeight(), both axes are scaled to the virtual size, and x is shifted
     * by the camera's page offset.
     */
    @Override
    public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
        int camOffsetX = 0;

        //define the touch adjustments based on camera position
        if (BaseGame.camera.position.x != BaseGame.VIRTUAL_GAME_WIDTH / 2) {
            if (BaseGame.camera.position.x == BaseGame.VIRTUAL_GAME_WIDTH / 2 + BaseGame.VIRTUAL_GAME_WIDTH) {
                camOffsetX = BaseGame.VIRTUAL_GAME_WIDTH;
            } else if (BaseGame.camera.position.x == BaseGame.VIRTUAL_GAME_WIDTH / 2 + BaseGame.VIRTUAL_GAME_WIDTH * 2) {
                camOffsetX = BaseGame.VIRTUAL_GAME_WIDTH * 2;
            }
        }

        float x = screenCoords.x;
        float y = screenCoords.y;
        screenCoords.x = (x - BaseGame.START_X) * BaseGame.VIRTUAL_X_RATIO;
        screenCoords.y = (Gdx.graphics.getHeight() - y - BaseGame.START_Y) * BaseGame.VIRTUAL_Y_RATIO;

        screenCoords.x = camOffsetX + screenCoords.x;

        return screenCoords;
    }

    //handle multi touch
    @Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean ret = true;
        // Only pointer 0 is forwarded, or pointers 0 and 1 in multi-touch mode; other pointers are
        // dropped but still reported as handled.
        if (!((multiTouchMode && pointer > 1) || (!multiTouchMode && pointer > 0))) {
            // Hit testing is on only while the base class handles this touch, and is switched off
            // again right after.
            AtlasActor.setHitTestEnabled(true);
            ret = super.touchDown(screenX, screenY, pointer, button);
            AtlasActor.setHitTestEnabled(false);
        }

		return ret;
	}

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return super.touchDragged(screenX, screenY, pointer);
    }

}
