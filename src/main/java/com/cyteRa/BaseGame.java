/*
 * A libGDX game base that waits until the first frame with a ready GL context before doing its
 * real setup. It then fits a fixed virtual area (480x854 in portrait, 854x480 in landscape) into
 * the display with centred bars, and keeps that drawn rectangle in static fields that other code
 * can read. Subclasses supply the orientation, fonts, sounds and screens, and setup asks the
 * screen transitioner to open "mainMenu". Each frame either draws the splash and loading text
 * while assets load, or renders the current screen, and then draws the side walls across the whole
 * window.
 */
package com.cyteRa;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.cyteRa.actions.PlatformServices;
import com.cyteRa.core.Assets;
import com.cyteRa.core.Base;
import com.cyteRa.core.GameConfig;
import com.cyteRa.core.GameStage;
import com.cyteRa.core.ScalingViewport;
import com.cyteRa.core.ScreenTransitioner;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.enums.SChangeType;
import com.cyteRa.enums.ScreenOrientation;
import com.cyteRa.objects.AtlasActor;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseGame класс предназначен для инкапсуляции общей логики игры, не относящейся к платформе на которой исполняется
 * приложение.
 */
public abstract class BaseGame extends Game {
    /**
     * Static, so every screen reaches the one transitioner, stage and camera; create resets these
     * fields and setup rebuilds them.
     */
    public static ScreenTransitioner mScreenChangeHelper;
    public static GameStage gameStage;
    public static OrthographicCamera camera;
    public AtlasActor loadingTxt;
    /**
     * START_X and START_Y are the pixel offset of the drawn rectangle inside the window, and
     * SCREEN_WIDTH and SCREEN_HEIGHT are its size; setup sets only one of the two offsets, and the
     * other stays 0.
     */
    public static int START_X, START_Y, SCREEN_WIDTH, SCREEN_HEIGHT, VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT;
    /**
     * Virtual units per window pixel inside the drawn rectangle, e.g. 854 / (2400 - 2*240) ≈ 0.445
     * for a 2400-pixel-wide landscape window.
     */
    public static float VIRTUAL_X_RATIO, VIRTUAL_Y_RATIO;

    private ScreenOrientation orientation;
    /**
     * Filled by resize: REAL_GAME_WIDTH always holds the shorter window side and REAL_GAME_HEIGHT
     * the longer.
     */
    private int REAL_GAME_WIDTH, REAL_GAME_HEIGHT;

    /* Don't modify */
    private final FPSLogger logger = new FPSLogger();
    /**
     * Seconds until the next memory report, counted down by frame delta time.
     */
    private float memoryTimer = 0;
    /**
     * True until the first frame that has a GL context; that frame runs setup once.
     */
    private boolean appJustConstructed = true;
    /**
     * While true, the loading overlay may show; the first frame that takes the normal branch
     * clears it, and resume sets it again.
     */
    private boolean disableLoadingTxtOnce = true;
    /* End */

    protected Base fontHelper;
    private Texture splashTex;
    /**
     * Wall positions in virtual units, set in resize.
     */
    protected Vector2 leftWallPos = new Vector2(), rightWallPos = new Vector2();
    protected Texture leftWall, rightWall;

    protected PlatformServices mActionResolver;
    protected List<BaseScreen> gameScreens;
    private BaseScreen currAbsScreen;

    /**
     * getScreenOrientation runs inside this constructor, before any subclass field initializers,
     * so an override should not depend on subclass fields.
     */
    public BaseGame(PlatformServices resolver) {
        mActionResolver = resolver;
        gameScreens = new ArrayList<BaseScreen>();
        orientation = getScreenOrientation();
    }

    public void printMemoryInfo() {
        if (mActionResolver != null) {
            mActionResolver.printMemoryInfo();
        }
    }

    /**
     * Static fields outlive a single game object, so stale values must go; START_X and START_Y
     * must start at 0 because setup assigns only one of them.
     */
    private static void resetStaticFields() {
        camera = null;

        gameStage = null;
        mScreenChangeHelper = null;

        SCREEN_HEIGHT = 0;
        SCREEN_WIDTH = 0;

        START_X = 0;
        START_Y = 0;

        VIRTUAL_X_RATIO = 0;
        VIRTUAL_Y_RATIO = 0;
    }

    @Override
    public void create() {
        // The virtual size has to be known before setup, which builds the camera and viewport from
        // it.
        if (orientation == ScreenOrientation.PORTRAIT) {
            VIRTUAL_GAME_WIDTH = 480;
            VIRTUAL_GAME_HEIGHT = 854;
        } else {
            VIRTUAL_GAME_WIDTH = 854;
            VIRTUAL_GAME_HEIGHT = 480;
        }

        resetStaticFields();

        mScreenChangeHelper = new ScreenTransitioner(getScreenChangeType(), true);
        mScreenChangeHelper.interruptThreads();

        Assets.dispose();
        SoundManager.init();
    }

    /**
     * Called once from render; the transitioner gets this game before any screen exists, and
     * assets and sounds are ready before initScreens runs.
     */
    protected void setup() {
        initFonts();
        mScreenChangeHelper.setGame(this);
        Assets.init();
        loadSounds();

        camera = new OrthographicCamera(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT);
        // Centres the camera on the virtual area so that (0,0) is its bottom-left corner (240, 427
        // in portrait).
        camera.position.set(VIRTUAL_GAME_WIDTH / 2, VIRTUAL_GAME_HEIGHT / 2, 0);

        ScalingViewport viewport = new ScalingViewport(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, true, camera);
        gameStage = new GameStage(viewport);

        int displayHeight = Gdx.graphics.getHeight();
        int displayWidth = Gdx.graphics.getWidth();
        switch (orientation) {
            case PORTRAIT:
                // displayWidth holds the longer side from here on
                if (displayWidth <= displayHeight) {
                    int temp = displayWidth;
                    displayWidth = displayHeight;
                    displayHeight = temp;
                }

                // Portrait case: a display no taller than 854/480 relative to its width gets side
                // bars, otherwise top and bottom bars. For example, 1536x2048 gives SCREEN_HEIGHT
                // 2048, SCREEN_WIDTH 1152 and START_X 192, while 1080x2400 gives 1080x1920 with
                // START_Y 240.
                if (((float) displayWidth / (float) displayHeight) <= ((float) VIRTUAL_GAME_HEIGHT /
                        (float) VIRTUAL_GAME_WIDTH)) {
                    SCREEN_HEIGHT = displayWidth;
                    SCREEN_WIDTH = (int) (SCREEN_HEIGHT * 0.5625);
                    START_X = (displayHeight - SCREEN_WIDTH) / 2;
                } else {
                    SCREEN_WIDTH = displayHeight;
                    SCREEN_HEIGHT = (int) (SCREEN_WIDTH / 0.5625);
                    START_Y = (displayWidth - SCREEN_HEIGHT) / 2;
                }
                break;
            case LANDSCAPE:
                // displayWidth holds the shorter side from here on
                if (displayWidth >= displayHeight) {
                    int temp = displayWidth;
                    displayWidth = displayHeight;
                    displayHeight = temp;
                }

                // Landscape case: a display wider than 854/480 relative to its height gets side
                // bars. For example, 2400x1080 gives 1920x1080 with START_X 240, while 2048x1536
                // gives 2048x1152 with START_Y 192.
                if (((float) displayHeight / (float) displayWidth) > ((float) VIRTUAL_GAME_WIDTH /
                        (float) VIRTUAL_GAME_HEIGHT)) {
                    SCREEN_HEIGHT = displayWidth;
                    SCREEN_WIDTH = (int) (SCREEN_HEIGHT / 0.5625);
                    START_X = (displayHeight - SCREEN_WIDTH) / 2;
                } else {
                    SCREEN_WIDTH = displayHeight;
                    SCREEN_HEIGHT = (int) (SCREEN_WIDTH * 0.5625);
                    START_Y = (displayWidth - SCREEN_HEIGHT) / 2;
                }
                break;
        }

        Gdx.input.setInputProcessor(gameStage);
        // On Android, the back key is then delivered to the stage instead of closing the app.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        /** Init screens */
        initScreens();

        // After this, managed textures are reloaded through the shared AssetManager when the GL
        // context is lost.
        Texture.setAssetManager(Assets.getManager());

        TextureAtlas atlas = new TextureAtlas("data/atlas/loading/loading.pack");
        loadingTxt = new AtlasActor("loading", false, true);
        loadingTxt.atlasFolder = "loading";
        loadingTxt.region = atlas.findRegion("loading");
        loadingTxt.setWidth(loadingTxt.region.getRegionWidth());
        loadingTxt.setHeight(loadingTxt.region.getRegionHeight());
        // Starts fully transparent, so the text draws invisibly until its alpha is raised.
        loadingTxt.getColor().a = 0;

        splashTex = new Texture(Gdx.files.internal("data/atlas/splash/splash.png"));
        splashTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        initImageCache();
        loadScene();

        VIRTUAL_X_RATIO = (float) VIRTUAL_GAME_WIDTH / (float) (Gdx.graphics.getWidth() - START_X * 2);
        VIRTUAL_Y_RATIO = (float) VIRTUAL_GAME_HEIGHT / (float) (Gdx.graphics.getHeight() - START_Y * 2);

        // Walls are loaded only when the drawn rectangle has side bars.
        if (START_X != 0) {
            try {
                leftWall = new Texture(Gdx.files.internal("data/atlas/main/left-wall.png"));
                leftWall.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                rightWall = new Texture(Gdx.files.internal("data/atlas/main/left-wall.png"));
                rightWall.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            } catch (Exception e) {
            }
        }
    }

    protected void loadScene() {
        mScreenChangeHelper.changeScreen("mainMenu");
    }

    protected void initImageCache() {
        Assets.loadAtlas("main");
        Assets.loadAtlas("nav_bar");
        Assets.loadAtlas("particles");
    }

    @Override
    public void dispose() {

    }

    @Override
    public void render() {
        // Until the extension string is available, each frame sleeps 10 ms and returns without
        // drawing.
        if (appJustConstructed) {
            if (Gdx.gl.glGetString(GL20.GL_EXTENSIONS) == null) {
                System.out.println("render: GL Context not fully initialized yet!");
                // GL context is not ready yet: wait a little and retry on the next frame
                try {
                    Thread.sleep(10);
                    return;
                } catch (InterruptedException ex) {
                    return;
                }
            }

            setup();

            appJustConstructed = false;
            // Any resize call made before setup was skipped because gameStage was still null, so
            // the current size is applied here.
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // All scene drawing is clipped to the letterboxed rectangle; drawWalls later widens the
        // viewport again.
        Gdx.gl.glViewport(START_X, START_Y, SCREEN_WIDTH, SCREEN_HEIGHT);

        camera.update();
        gameStage.getBatch().setProjectionMatrix(camera.combined);

        Assets.update();

        mScreenChangeHelper.update();

        currAbsScreen = (BaseScreen) getScreen();

        // Because && binds tighter than ||, the overlay shows when there is no screen yet and the
        // main menu atlas is not loaded, or when a screen exists, assets are still loading and the
        // overlay has not been switched off.
        if (currAbsScreen == null && !Assets.getManager().isLoaded("data/atlas/mainMenu/mainMenu.pack") ||
                (currAbsScreen != null && !Assets.loaded && disableLoadingTxtOnce)) {

            try {
                // The batch may have been left open; an exception from ending a batch that was not
                // begun is ignored.
                gameStage.getBatch().end();
            } catch (Exception ex) {
            }

            mScreenChangeHelper.pulseLoadingText();
            gameStage.getBatch().begin();

            if (splashTex != null) {
                gameStage.getBatch().setColor(1f, 1f, 1f, 1f);
                gameStage.getBatch().draw(splashTex, 0, 0, VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT);
            }

            // The loading text is centred horizontally and sits 25 virtual units above the bottom.
            loadingTxt.setPosition((VIRTUAL_GAME_WIDTH - loadingTxt.getWidth()) * 0.5f, 25);
            loadingTxt.draw(gameStage.getBatch(), 1f);

            gameStage.getBatch().end();

            drawWalls();
        } else {
            if (disableLoadingTxtOnce) {
                disableLoadingTxtOnce = false;
                mScreenChangeHelper.loadingTextActive = false;
            }

            // Between loading and the first screen being set, the splash stays on screen.
            if (currAbsScreen == null && splashTex != null) {
                try {
                    gameStage.getBatch().end();
                } catch (Exception ex) {
                }

                gameStage.getBatch().begin();
                gameStage.getBatch().setColor(1f, 1f, 1f, 1f);
                gameStage.getBatch().draw(splashTex, 0, 0, VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT);
                gameStage.getBatch().end();
            }

            mScreenChangeHelper.render();
            super.render();

            gameStage.getBatch().begin();
            loadingTxt.draw(gameStage.getBatch(), 1f);
            gameStage.getBatch().end();

            if (GameConfig.musicMuted) {
                // While GameConfig.musicMuted is set, memory info is printed about every 5 seconds
                // of frame time.
                if (memoryTimer <= 0) {
                    printMemoryInfo();
                    memoryTimer = 5;
                } else {
                    memoryTimer -= Gdx.graphics.getDeltaTime();
                }
            }

            drawWalls();
        }
    }

    /**
     * Draws after the scene, using the full window as the viewport and the camera projection, with
     * the right wall mirrored horizontally.
     */
    private void drawWalls() {
        if (leftWall != null && rightWall != null) {
            // The full window: a landscape window's width is the longer side.
            if (orientation == ScreenOrientation.LANDSCAPE) {
                Gdx.gl.glViewport(0, 0, REAL_GAME_HEIGHT, REAL_GAME_WIDTH);
            } else {
                Gdx.gl.glViewport(0, 0, REAL_GAME_WIDTH, REAL_GAME_HEIGHT);
            }

            gameStage.getBatch().begin();

            gameStage.getBatch().setColor(1f, 1f, 1f, 1f);
            gameStage.getBatch().draw(leftWall, leftWallPos.x, leftWallPos.y);
            gameStage.getBatch().draw(rightWall, rightWallPos.x, rightWallPos.y, rightWall.getWidth(), rightWall.getHeight(), 0, 0,
                    rightWall.getWidth(), rightWall.getHeight(), true, false);

            gameStage.getBatch().end();
        }
    }

    @Override
    public void resize(int width, int height) {

        if (gameStage != null) {
            if (width < height) {
                REAL_GAME_WIDTH = width;
                REAL_GAME_HEIGHT = height;
            } else {
                REAL_GAME_WIDTH = height;
                REAL_GAME_HEIGHT = width;
            }

            ((ScalingViewport) gameStage.getViewport()).updateSize(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, false);

            // Uses the offsets computed in setup; they are not recomputed for the new size.
            VIRTUAL_X_RATIO = (float) VIRTUAL_GAME_WIDTH / (float) (width - START_X * 2);
            VIRTUAL_Y_RATIO = (float) VIRTUAL_GAME_HEIGHT / (float) (height - START_Y * 2);

            float w_ratio = (float) VIRTUAL_GAME_WIDTH / (float) width;
            float h_ratio = (float) VIRTUAL_GAME_HEIGHT / (float) height;

            if (leftWall != null) {
                // Both walls move in from the edges by the bar width converted to virtual units.
                // For example, a 2400-pixel-wide landscape window with START_X 240 gives w_ratio ≈
                // 0.356, so leftWallPos.x ≈ 5.4 and rightWallPos.x ≈ 737.6.
                leftWallPos.x = -80 + START_X * w_ratio;
            }

            if (rightWall != null) {
                rightWallPos.x = VIRTUAL_GAME_WIDTH - 31 - w_ratio * START_X;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();

        try {
            splashTex.dispose();
        } catch (Exception ex) {
        }
    }

    @Override
    public void resume() {
        super.resume();

        // Re-enables the loading overlay so that it shows again until Assets.loaded is true.
        disableLoadingTxtOnce = true;
        splashTex = new Texture(Gdx.files.internal("data/atlas/splash/splash.png"));
        splashTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        mScreenChangeHelper.startLoadingText();
    }

    // ============= Abstract Methods ==================

    protected abstract ScreenOrientation getScreenOrientation();

    protected abstract void initFonts();

    protected abstract void loadSounds();

    /**
     * Read once in create; subclasses may override it to pick another transition.
     */
    protected SChangeType getScreenChangeType() {
        return SChangeType.SWIPE;
    }

    protected abstract void initScreens();

    // ============= Common functions ==================

    public boolean isWallsVisible() {
        return leftWall != null && rightWall != null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BaseScreen> getGameScreens() {
        return gameScreens;
    }

    /**
     * Linear scan that returns the first screen with an equal name, or null if none matches; every
     * registered screen needs a non-null name, or equals throws.
     */
    public BaseScreen findScreen(String name) {
        for (BaseScreen s : gameScreens) {
            if (s.getScreenName().equals(name)) {
                return s;
            }
        }
        return null;
    }
}
