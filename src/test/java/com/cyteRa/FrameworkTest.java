/*
 * Drives the BaseGame framework inside a Robolectric activity. start builds Host, whose onCreate
 * initializes a two-page Shell game, then sizes the GL surface through GdxStandIn and runs the
 * first frame. Each test then advances the game frame by frame, and framesUntil polls for work
 * that finishes later, such as atlas loading and screen transitions. The stage, camera,
 * screen-change helper and START_X/START_Y are static on BaseGame and multiTouchMode is static on
 * GameStage, so everything in a run shares them. Tests that change Shell.orientation,
 * GameStage.multiTouchMode or Gdx.gl put the old value back, and Gdx.gl and Gdx.audio are wrapped
 * in reflection proxies that record calls while forwarding them.
 */
package com.cyteRa;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyteRa.core.Assets;
import com.cyteRa.core.GameConfig;
import com.cyteRa.core.GameStage;
import com.cyteRa.core.ScalingViewport;
import com.cyteRa.core.ScreenshotSaver;
import com.cyteRa.core.SoundManager;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.enums.ScreenOrientation;
import com.cyteRa.objects.AnimationData;
import com.cyteRa.objects.AtlasActor;
import device.GdxStandIn;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The framework's jobs (BaseGame, ScreenTransitioner, Assets, GameStage, ScalingViewport, ScreenshotSaver, SoundManager)
 *  under a test-only host; the atlases are tiny test assets in src/test/resources/data/atlas. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /** Test-only host. Internal files that the apk lacks are read from the test class path. */
    public static class Host extends AndroidApplication {
        /**
         * Created with the activity and handed to initialize in onCreate, so start(...).game is
         * the game the frames actually run.
         */
        final Shell game = new Shell();
        @Override protected void onCreate(Bundle state) { super.onCreate(state); initialize(game); }
        /**
         * Internal lookups that find nothing in the apk's assets fall back to the class path,
         * which is how files under src/test/resources such as the atlases are read.
         */
        @Override protected AndroidFiles createFiles() {
            return new DefaultAndroidFiles(getAssets(), this, true) {
                @Override public FileHandle internal(String path) { FileHandle h = super.internal(path); return h.exists() ? h : classpath(path); }
                // Handles requested by type Internal go through internal as well, so they get the
                // same fallback; every other type uses the default lookup.
                @Override public FileHandle getFileHandle(String path, FileType type) { return type == FileType.Internal ? internal(path) : super.getFileHandle(path, type); }
            };
        }
    }

    /**
     * A BaseGame with no fonts, sounds or image cache set up, holding two pages, with the first
     * page opened by loadScene.
     */
    static class Shell extends BaseGame {
        /**
         * Static so a test can choose the orientation before start builds the game; because it
         * outlives the test, the landscape test restores PORTRAIT.
         */
        static ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
        Page first, second;
        Shell() { super(null); }
        @Override protected ScreenOrientation getScreenOrientation() { return orientation; }
        @Override protected void initFonts() {}
        @Override protected void loadSounds() {}
        @Override protected void initImageCache() {}
        /**
         * Screen numbers 0 and 1 make second the neighbour of first, which the first test expects
         * to be loaded ahead.
         */
        @Override protected void initScreens() { gameScreens.add(first = new Page(this, "first", 0)); gameScreens.add(second = new Page(this, "second", 1)); }
        @Override protected void loadScene() { mScreenChangeHelper.changeScreen("first"); }
    }

    /** A screen with one actor "dot" from its own atlas, at virtual (100, 200), 60x60. */
    static class Page extends BaseScreen {
        final AtlasActor dot = new AtlasActor("dot", false, true);
        final int numb;
        /**
         * placed counts onScenePlaced calls; clicks, clickX and clickY record each touchDown on
         * the dot in the dot's own coordinates, so a tap at virtual (130, 230) gives (30, 30).
         */
        int placed, clicks;
        float clickX, clickY;
        Page(Game game, String name, int numb) {
            super(game, name, null);
            this.numb = numb;
            // Each page's dot reads from the atlas folder named after the page, so first needs
            // data/atlas/first/first.pack.
            dot.atlasFolder = name;
            dot.setBounds(100, 200, 60, 60);
            dot.setTouchEnabled(true);
            dot.addListener(new InputListener() {
                // Returning true claims the touch for the dot.
                @Override public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) { clicks++; clickX = x; clickY = y; return true; }
            });
            rootGroup.addActor(dot);
            // Both roots are on the one shared stage from construction on; their Touchable state,
            // switched by the transition, decides which one receives touches.
            BaseGame.gameStage.addActor(rootGroup);
        }
        @Override public void onPreLoad() {}
        @Override public void onPreUnLoad() {}
        @Override protected void resetVariables() {}
        /**
         * Counts arrivals so tests can wait until a screen has been placed.
         */
        @Override public void onScenePlaced() { placed++; }
        @Override public int getScreenNumb() { return numb; }
        @Override protected String getPrevScreenName() { return "first"; }
        @Override public void resize(int width, int height) {}
        @Override public void pause() {}
        @Override public void dispose() {}
    }

    /**
     * The order matters: setup runs onCreate and therefore initialize, and the surface size must
     * be set before the first frame, because setup reads it for the letterbox and the camera.
     */
    private static Host start(int width, int height) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GdxStandIn.surface(width, height);
        GdxStandIn.frame(); // the first frame runs BaseGame.setup
        return host;
    }

    /**
     * Runs at most 400 frames with a 10 ms sleep after each, so at least about four seconds, and
     * stops as soon as done holds; the final assert turns a timeout into a failure instead of
     * letting the test go on.
     */
    private static void framesUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) { GdxStandIn.frame(); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends DOWN, then UP 50 ms later, at window pixel coordinates to the GL view; the frame
     * afterwards lets libGDX process the queued input.
     */
    private static void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        ((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        GdxStandIn.frame();
    }

    /**
     * The first screen and its atlas load, the neighbour is preloaded, and changeScreen slides the
     * second page in, making only that page touchable.
     */
    @Test public void changeScreenLoadsTheScreensAtlasAndSwipesToIt() throws Exception {
        Shell game = start(480, 854).game;
        framesUntil(() -> game.getScreen() == game.first && game.first.placed == 1);
        assertTrue(Assets.getManager().isLoaded("data/atlas/first/first.pack"));
        assertNotNull(game.first.dot.region); // shown from the screen's atlas by the loader thread
        GdxStandIn.frame(); // runs the end of the transition that onScenePlaced's timer task posted
        // the neighbour (screen number 1) is loaded ahead
        framesUntil(() -> Assets.getManager().isLoaded("data/atlas/second/second.pack") && game.second.dot.region != null);

        // changeScreen switches getScreen at once; the incoming root starts one virtual width
        // (480) to the right and slides in over later frames.
        BaseGame.mScreenChangeHelper.changeScreen("second");
        assertSame(game.second, game.getScreen());
        assertEquals(480, game.second.getRootGroup().getX(), 0); // comes in from the right
        GdxStandIn.frame();
        // After one frame the outgoing root has already moved left.
        assertTrue(game.first.getRootGroup().getX() < 0);
        // Waits until second has been placed and its root is within half a unit of 0.
        framesUntil(() -> game.second.placed == 1 && Math.abs(game.second.getRootGroup().getX()) < 0.5f);
        // When the slide is over, only the incoming root takes touches.
        assertEquals(Touchable.enabled, game.second.getRootGroup().getTouchable());
        assertEquals(Touchable.disabled, game.first.getRootGroup().getTouchable());
    }

    @Test public void touchIsMappedThroughTheLetterboxAndTheCameraStaysVirtual() throws Exception {
        // The 854-high virtual world fills the 1280 window height at a scale of 1280 / 854 ≈ 1.5,
        // so 480 virtual units take about 720 pixels and (1000 - 720) / 2 = 140 is left on each
        // side.
        Shell game = start(1000, 1280).game; // game area 720x1280 between side bars of 140
        assertEquals(140, BaseGame.START_X);
        assertEquals(0, BaseGame.START_Y);
        assertEquals(480, BaseGame.camera.viewportWidth, 0);
        assertEquals(854, BaseGame.camera.viewportHeight, 0);
        // The camera centres on half of the virtual 480x854 world, (240, 427), not on the
        // 1000x1280 window.
        assertEquals(240, BaseGame.camera.position.x, 0);
        assertEquals(427, BaseGame.camera.position.y, 0);
        framesUntil(() -> game.first.placed == 1);

        // x: (335 - 140) / 720 * 480 = 130; y from the bottom: (1280 - 935) / 1280 * 854 ≈ 230;
        // the dot spans 100..160 by 200..260, so the local point is (30, 30).
        tap(335, 935); // virtual (130, 230): inside the dot
        // x 100 lies inside the 140-wide left bar, so this tap reaches no actor and clicks stays
        // 1.
        tap(100, 935); // in the left bar
        assertEquals(1, game.first.clicks);
        assertEquals(30, game.first.clickX, 1);
        assertEquals(30, game.first.clickY, 1);

        GameStage.multiTouchMode = false;             // as in a new process (a test may end on decorating, which sets it)
        // Pointer 1 is the second finger, at the same window point that hit the dot before.
        BaseGame.gameStage.touchDown(335, 935, 1, 0); // a second finger is dropped...
        assertEquals(1, game.first.clicks);
        GameStage.multiTouchMode = true;              // ...unless multi-touch mode is on
        BaseGame.gameStage.touchDown(335, 935, 1, 0);
        // Reset so later tests start without multi-touch.
        GameStage.multiTouchMode = false;
        assertEquals(2, game.first.clicks);
    }

    /**
     * In landscape with side bars, the last glViewport of a frame covers the whole 1280x480
     * window, not only the letterboxed area.
     */
    @Test public void landscapeWallsAreDrawnOverTheWholeWindow() throws Exception {
        Shell.orientation = ScreenOrientation.LANDSCAPE;
        try {
            start(1280, 480); // side bars of 213, so the walls are loaded
            GL20 gl = Gdx.gl;
            List<String> viewports = new ArrayList<>();
            // The proxy records the arguments of each glViewport and forwards every GL call to the
            // real object, so drawing is unchanged.
            Gdx.gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
                if (m.getName().equals("glViewport")) viewports.add(Arrays.toString(a));
                return m.invoke(gl, a);
            });
            // Only this one frame is recorded, and Gdx.gl is restored even if the frame throws.
            try { GdxStandIn.frame(); } finally { Gdx.gl = gl; }
            assertEquals("[0, 0, 1280, 480]", viewports.get(viewports.size() - 1)); // drawWalls' viewport
        } finally {
            // Restored because orientation is static and the next test's start reads it.
            Shell.orientation = ScreenOrientation.PORTRAIT;
        }
    }

    /**
     * The viewport keeps one side of the virtual size and stretches the other to the screen's
     * aspect ratio.
     */
    @Test public void panelsWidenTheWorldToTheScreensShape() {
        start(1280, 720);
        ScalingViewport viewport = new ScalingViewport(480, 800, true, new OrthographicCamera());
        // On a 1280x720 screen the height stays 800 and the width becomes 800 * 1280 / 720 =
        // 1422.2.
        assertEquals(1422.2f, viewport.getWorldWidth(), 0.1f);
        assertEquals(800, viewport.getWorldHeight(), 0);
        // On a 720x1280 screen the width stays 480 and the height becomes 480 * 1280 / 720 =
        // 853.3.
        viewport.updateViewport(480, 800, true, 0, 0, 720, 1280);
        assertEquals(480, viewport.getWorldWidth(), 0);
        assertEquals(853.3f, viewport.getWorldHeight(), 0.1f);
    }

    /** A timed animation ends cleared or on its last frame as asked; a released one loads all its frames again. */
    @Test public void timedAnimationClearsOrKeepsItsFrameAndReloadsAfterRelease() throws Exception {
        Shell game = start(480, 854).game;
        framesUntil(() -> game.first.placed == 1);
        // The mixing atlas is loaded synchronously, so both actors find milkAnim's frames at once.
        Assets.loadAtlas("mixing");
        Assets.getManager().finishLoading();
        // Two identical timed animations on the first page: one clears its region when done, the
        // other keeps its last frame.
        AtlasActor cleared = flow(game.first, true), kept = flow(game.first, false);
        framesUntil(() -> !cleared.animating && !kept.animating);
        assertNull(cleared.region);
        assertNotNull(kept.region);
        // Both actors read the one shared Assets.animations entry, so the duration is checked
        // again after one of them releases and reloads; the same 0.4 shows the reload found all
        // four frames again.
        assertEquals(0.4f, Assets.animations.get("milkAnim").getAnimationDuration(), 0.001f); // milkAnim-f1 to f4, 0.1 s each
        cleared.releaseAnimation(); // the actor that counted the frames first
        cleared.loadAnimation();
        assertEquals(0.4f, Assets.animations.get("milkAnim").getAnimationDuration(), 0.001f);
    }

    /**
     * Builds an actor on the mixing atlas and starts milkAnim on it before adding it to the page's
     * root group.
     */
    private static AtlasActor flow(Page page, boolean clearOnFinish) {
        AtlasActor flow = new AtlasActor("flow", false, true);
        flow.atlasFolder = "mixing";
        flow.atlasRegionName = "";
        flow.startAnimation(new AnimationData.Info("milkAnim", 0.1f, 0, false, 0.3f, clearOnFinish));
        page.getRootGroup().addActor(flow);
        return flow;
    }

    /**
     * A screenshot saved as PNG is read back with ImageIO and compared pixel by pixel.
     */
    @Test public void screenshotIsSavedAsAPngWithTheSamePixels() throws Exception {
        start(480, 854);
        // 40 rows of 61 * 4 = 244 bytes, plus one filter byte each: 40 * 245 = 9800.
        Pixmap pixmap = new Pixmap(61, 40, Pixmap.Format.RGBA8888); // 9800 bytes of rows: two stored zlib blocks
        pixmap.setBlending(Pixmap.Blending.None);
        int[][] rgba = new int[61][40];
        // Channels: R = x * 4 (at most 240), G = y * 6 (at most 234), B = x ^ y (at most 63), A =
        // 40 + x + y (40..139). Each fits in a byte and alpha is never 0, so with blending off
        // every pixel is stored exactly.
        for (int x = 0; x < 61; x++) for (int y = 0; y < 40; y++) pixmap.drawPixel(x, y, rgba[x][y] = x * 4 << 24 | y * 6 << 16 | (x ^ y) << 8 | 40 + x + y);

        String path = ScreenshotSaver.saveScreenshot(pixmap, false);
        // The returned path is the file written, inside GameConfig.basePath.
        assertTrue(path, path.contains(GameConfig.basePath + "/") && path.endsWith(".png"));
        BufferedImage png = ImageIO.read(new File(path));
        assertEquals(61, png.getWidth());
        assertEquals(40, png.getHeight());
        // frame-buffer pixmaps are bottom-up, so the PNG's first row is the pixmap's last
        for (int x = 0; x < 61; x++) for (int y = 0; y < 40; y++) {
            // PNG row y holds pixmap row 39 - y, so row 0 is compared with pixmap row 39.
            int p = rgba[x][39 - y];
            // getRGB gives ARGB, so RGBA 0xRRGGBBAA is rotated to 0xAARRGGBB.
            assertEquals(p >>> 8 | p << 24, png.getRGB(x, y));
        }
    }

    /**
     * Each sound or track file is opened once however often it is played, and starting one track
     * stops the other.
     */
    @Test public void soundManagerLoadsEachSoundAndTrackOnceAndPlaysOneTrackAtATime() throws Exception {
        start(480, 854);
        // Every media source reports 1000 ms and no preparation delay, so music files can be
        // opened.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Audio audio = Gdx.audio;
        List<String> made = new ArrayList<>();
        List<Object> music = new ArrayList<>();
        // Records each new* call with its file path, and every Music returned, in creation order,
        // while forwarding the call.
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class}, (p, m, a) -> {
            Object r = m.invoke(audio, a);
            if (m.getName().startsWith("new")) made.add(m.getName() + " " + ((FileHandle) a[0]).path());
            if (r instanceof Music) music.add(r);
            return r;
        });

        // The same sound played twice at different volumes is loaded only once.
        SoundManager.play("buttonSound01");
        SoundManager.play("buttonSound01", 0.25f);
        SoundManager.playMusic("bgMusic", 1f);
        SoundManager.playMusic("frying", 1f);
        // Playing bgMusic again loads nothing new; it plays at 0.5, and frying, which was playing,
        // stops.
        SoundManager.playMusic("bgMusic", 0.5f);
        assertEquals(List.of("newSound data/sounds/buttonSound01.mp3", "newMusic data/music/bgMusic.mp3",
                "newMusic data/music/frying.mp3"), made);
        // Creation order puts bgMusic first and frying second.
        Music bgMusic = (Music) music.get(0), frying = (Music) music.get(1);
        assertTrue(bgMusic.isPlaying());
        assertEquals(0.5f, bgMusic.getVolume(), 0);
        assertFalse(frying.isPlaying());
    }
}
