/*
 * Switches the game between BaseScreen objects and loads or unloads each screen's atlas and skins
 * on background threads. changeScreen sets the target and either switches at once, if that screen
 * is loaded, or queues it along with its neighbours one number away. update, called each frame,
 * unloads screens far from the target and calls loadNext every 0.1 s while no transition is
 * running. loadNext queues the atlas and starts a thread that waits for it, calls show on the
 * screen's ViewControllers and, for the target, posts switchScreen to the render thread.
 * switchScreen animates the old and new root groups for 500 ms, after which a Timer task enables
 * touch and clears fromScreen.
 */
package com.cyteRa.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyteRa.BaseGame;
import com.cyteRa.actions.ViewController;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.enums.SChangeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class the manages the BaseScreen change in the game and the Assets that belong to that screen
 */
public class ScreenTransitioner {
    private BaseGame game;

    /**
     * Signed alpha change per second for the loading text: +2 while brightening, -2 while dimming.
     */
    private float pulseSpeed = 2f;

    /**
     * These lists are synchronized because the render thread and the load and unload threads all
     * touch them; loadNext always takes index 0 of this one.
     */
    private final List<BaseScreen> loadQueue = Collections.synchronizedList(new ArrayList<BaseScreen>());
    /**
     * Screens whose unload thread is still running; loadNext will not reload any of these.
     */
    private final List<BaseScreen> unloadQueue = Collections.synchronizedList(new ArrayList<BaseScreen>());
    private final List<BaseScreen> loadedScreens = Collections.synchronizedList(new ArrayList<BaseScreen>());
    /**
     * Static, so every ScreenTransitioner shares these two thread slots.
     */
    private static Thread loadThread;
    private static Thread unloadThread;

    public boolean loadingTextActive = false;

    /**
     * The screen being animated out; while it is set, update does nothing and render keeps drawing
     * it, until the timer task's posted reset clears it.
     */
    private BaseScreen fromScreen = null;
    private float pendingDelay = 0;
    private final Timer timer = new Timer();
    private TimerTask transitionTask;
    /**
     * When true, the load thread also waits for Assets.loaded, meaning the manager's whole queue,
     * and not just this screen's atlas.
     */
    private boolean waitForAssets = false;
    private SChangeType changeType = SChangeType.SWIPE;
    private boolean animateTransitions = true;
    private BaseScreen targetScreen = null;

    //constructor
    public ScreenTransitioner(SChangeType changeType, boolean waitForAssets) {
        this.waitForAssets = waitForAssets;
        this.changeType = changeType;
    }

    public void setGame(BaseGame baseGame) {
        this.game = baseGame;
    }

    /**
     * Color alpha moves by 2 times Gdx.graphics.getDeltaTime() per call and bounces between 0.5 and 1; while
     * inactive it is held at 0.
     */
    public void pulseLoadingText() {
        if (loadingTextActive) {
            // At 60 fps the delta is about 0.0167, so alpha moves about 0.033 per call and climbs
            // from 0.5 to 1 in roughly 15 frames; this floor check also lifts alpha from 0 to 0.5
            // on the first active call.
            if (game.loadingTxt.getColor().a <= 0.5f) {
                game.loadingTxt.getColor().a = 0.5f;
                pulseSpeed = 2;
            }
            game.loadingTxt.getColor().a += pulseSpeed * Gdx.graphics.getDeltaTime();
            if (game.loadingTxt.getColor().a >= 1) {
                game.loadingTxt.getColor().a = 1f;
                pulseSpeed = -2;
            }
        } else {
            game.loadingTxt.getColor().a = 0;
        }
    }

    //============= update method at frame rate
    public void update() {
        pulseLoadingText();

        // Works only once a target exists, no animated switch is in progress and setGame has been
        // called.
        if (targetScreen != null && fromScreen == null && game != null) {
            if (pendingDelay <= 0) {
                //---------- AnimateTransitions mode -------------//
                if (animateTransitions) {
                    //remove screens that doesn't effect the current game state
                    for (int i = 0; i < loadedScreens.size(); i++) {
                        // A loaded screen qualifies when its number is more than one away from the
                        // target and the game already shows the target; with target 3, screens 1
                        // and 5 go while 2 and 4 stay. After one unload starts, unloadScreen turns
                        // away later calls in this pass while that thread is alive.
                        if ((loadedScreens.get(i).getScreenNumb() > targetScreen.getScreenNumb() + 1 || loadedScreens.get(i).getScreenNumb() < targetScreen.getScreenNumb() - 1)
                                && game.getScreen() != null && game.getScreen().equals(targetScreen) && !game.getScreen().equals(loadedScreens.get(i))) {
                            unloadScreen(loadedScreens.get(i));
                        }
                    }

                    // loadNext returns early while an unload thread is alive, so loading waits
                    // until unloading is done.
                    loadNext();
                    pendingDelay = 0.1f;
                } else {
                    //---------- No AnimateTransitions mode -------------//
                    //if there's any screen left in Loaded Screens then remove
                    for (int i = 0; i < loadedScreens.size(); i++) {
                        // In this mode every loaded screen named differently from the target
                        // qualifies, once the game shows the target.
                        if (game.getScreen() != null && game.getScreen().equals(targetScreen) && !targetScreen.getScreenName().equals(loadedScreens.get(i).getScreenName())) {
                            unloadScreen(loadedScreens.get(i));
                        }
                    }

                    loadNext();
                    pendingDelay = 0.1f;
                }
            } else {
                pendingDelay -= Gdx.graphics.getDeltaTime();
            }
        }
    }

    //======== make sure to interrupt any of the threads on resume and pause
    public void interruptThreads() {
        // Interrupting wakes the load thread from its sleep, and it returns without taking the
        // screen out of loadQueue, so a later loadNext tries that screen again.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (unloadThread != null) {
            unloadThread.interrupt();
            unloadThread = null;
        }
    }

    // ================= load next screen if all the old ones are removed
    public synchronized void loadNext() {
        // Takes at most one screen per call, and starts nothing while a load or unload thread is
        // alive.
        if (loadQueue.size() == 0 || (loadThread != null && loadThread.isAlive()) || (unloadThread != null && unloadThread.isAlive())) {
            return;
        }

        BaseScreen scene = null;
        try {
            scene = loadQueue.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("isLoadingScreens is empty, nothing to load!");
        }

        if (scene == null) {
            return;
        } else if (loadedScreens.contains(scene)) {
            //if already exists in loaded scene list then remove it from job queue
            loadQueue.remove(scene);
            return;
        }

        //if already exists in unloaded list then don't remove
        if (unloadQueue.contains(scene)) {
            return;
        }

        Assets.loadAtlas(scene.getScreenName());
        // Clearing loaded makes a waitForAssets load also wait for a later Assets.update to report
        // that the whole queue is finished.
        Assets.loaded = false;

        final BaseScreen screen = scene;
        //============== loadScene Thread
        loadThread = new Thread(new Runnable() {
            public void run() {
                //call preload call back in screen object
                screen.onPreLoad();

                // Must match the path Assets.loadAtlas builds; screen "menu" gives
                // data/atlas/menu/menu.pack.
                String fileName = "data/atlas/" + screen.getScreenName() + "/" + screen.getScreenName() + ".pack";

                //wait for assets to load
                while (Assets.getManager() != null && (!Assets.getManager().isLoaded(fileName)
                        || (waitForAssets && !Assets.loaded
                        ))) {
                    // isLoaded becomes true only as Assets.update drives the manager, so this
                    // thread polls every 100 ms; if Assets.getManager() is null the loop ends and
                    // loading goes on without the atlas.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                loadSkins(screen.getRootGroup());
                loadQueue.remove(screen);
                loadedScreens.add(screen);

                // Screens are matched by number against the target at this moment, so a neighbour
                // or a replaced target stays loaded without a switch; the switch is posted so it
                // runs on the render thread.
                if (targetScreen.getScreenNumb() == screen.getScreenNumb()) {
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            loadingTextActive = false;
                            switchScreen(screen);
                        }
                    });
                }
            }
        }, "loadScene");

        //start adding assets
        loadThread.start();
    }

    public void unloadScreen(final BaseScreen scene) {
        // The screen must be loaded, in neither queue, with no load or unload thread alive;
        // otherwise the call does nothing.
        if (scene != null && loadedScreens.contains(scene)
                && !unloadQueue.contains(scene)
                && !loadQueue.contains(scene)
                && (loadThread == null || !loadThread.isAlive())
                && (unloadThread == null || !unloadThread.isAlive())) {

            Gdx.app.log("Start Unload", "" + scene.getScreenName());
            loadedScreens.remove(scene);
            // Putting the screen in unloadQueue before its thread starts keeps loadNext from
            // reloading it until unloadSkins finishes.
            unloadQueue.add(scene);

            // The atlas is unloaded at once on the calling thread; only onPreUnLoad and the skin
            // walk run in the background.
            Assets.unloadAtlas(scene.getScreenName());

            final BaseScreen screen = scene;
            //============== unloadScene Thread
            final Group rootGroup = scene.getRootGroup();
            unloadThread = new Thread(new Runnable() {
                public void run() {
                    //call preUnload method in the screen
                    screen.onPreUnLoad();

                    //unload the skins of all the children of the root group
                    unloadSkins(rootGroup);
                    unloadQueue.remove(screen);
                    Gdx.app.log("End Unload", "" + screen.getScreenName());
                }
            }, "unLoadScene");

            unloadThread.start();
        }
    }

    public void startLoadingText() {
        loadingTextActive = true;
    }

    public synchronized void render() {
        // During an animated switch this keeps the old screen drawn while it slides or fades out.
        if (fromScreen != null) {
            fromScreen.render(Gdx.graphics.getDeltaTime());
        }
    }

    private void switchScreen(final BaseScreen screen) {
        // ============= TRANSITION
        try {
            // Ends the stage batch in case it is drawing; SpriteBatch.end throws when it is not,
            // and that exception is ignored.
            BaseGame.gameStage.getBatch().end();
        } catch (Exception ex) {

        }

        // Cancelling the earlier task stops its touch enabling and fromScreen reset from firing
        // during this switch.
        if (transitionTask != null) {
            transitionTask.cancel();
            timer.purge();
        }

        long duration = 0;

        if (animateTransitions) {
            fromScreen = (BaseScreen) game.getScreen();
            duration = 500;
        }

        game.setScreen(screen);

        // Animation runs only when there was a previous screen; both screens are first rendered
        // once with zero delta.
        if (fromScreen != null && duration > 0) {
            //render the screen
            screen.render(0);

            //render the from screen
            fromScreen.render(0);

            //clear animations on switching screens
            Assets.animations.clear();

            //animate page swapping
            switch (changeType) {
                case SWIPE:
                    // Going to a higher number, the old root slides from x 0 to
                    // -VIRTUAL_GAME_WIDTH and the new one from +VIRTUAL_GAME_WIDTH to 0, both over
                    // 0.5 s with sineIn; going lower mirrors this.
                    if (fromScreen.getScreenNumb() < screen.getScreenNumb()) {
                        fromScreen.getRootGroup().clearActions();
                        fromScreen.getRootGroup().setPosition(0f, 0f);
                        fromScreen.getRootGroup().addAction(Actions.moveTo(BaseGame.VIRTUAL_GAME_WIDTH * -1, 0,
                                duration / 1000f, Interpolation.sineIn));

                        screen.getRootGroup().clearActions();
                        screen.getRootGroup().setPosition(BaseGame.VIRTUAL_GAME_WIDTH, 0f);
                        screen.getRootGroup().addAction(Actions.moveTo(0, 0,
                                duration / 1000f, Interpolation.sineIn));
                    } else {
                        fromScreen.getRootGroup().clearActions();
                        fromScreen.getRootGroup().setPosition(0f, 0f);
                        fromScreen.getRootGroup().addAction(Actions.moveTo(BaseGame.VIRTUAL_GAME_WIDTH, 0,
                                duration / 1000f, Interpolation.sineIn));

                        screen.getRootGroup().clearActions();
                        screen.getRootGroup().setPosition(BaseGame.VIRTUAL_GAME_WIDTH * -1, 0f);
                        screen.getRootGroup().addAction(Actions.moveTo(0, 0,
                                duration / 1000f, Interpolation.sineIn));
                    }

                    break;
                case FADE:
                    fromScreen.getRootGroup().clearActions();
                    fromScreen.getRootGroup().getColor().a = 1;
                    fromScreen.getRootGroup().addAction(Actions.fadeOut(duration / 1000f));

                    screen.getRootGroup().clearActions();
                    // The new root starts at color alpha 0 and the old at 1 before their actions run.
                    screen.getRootGroup().getColor().a = 0;
                    screen.getRootGroup().addAction(Actions.fadeIn(duration / 1000f));

                    break;
            }
        }

        // The task runs on the Timer's own thread after duration ms, or at once when the duration
        // is 0, so touch enabling and onScenePlaced happen off the render thread while the
        // fromScreen reset is posted back to it.
        transitionTask = new TimerTask() {
            @Override
            public void run() {
                //enable touch and notify the screen once it has been placed
                screen.getRootGroup().setTouchable(Touchable.enabled);
                screen.onScenePlaced();

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        fromScreen = null;
                    }
                });
            }
        };

        timer.schedule(transitionTask, duration);

    }

    //============================ GO to screen
    public void changeScreen(String screenName) {
        changeScreen(screenName, true);
    }

    public void changeScreen(String screenName, boolean increasedSceneNumber) {
        // A request for the screen that is already the target is ignored, even while it is still
        // loading.
        if (targetScreen != null && screenName.equals(targetScreen.getScreenName())) {
            return;
        }

        // screenName must match a screen in game.getGameScreens(); otherwise findScreen returns
        // null and the cameFrom call below throws NullPointerException.
        final BaseScreen scene = findScreen(screenName);
        targetScreen = scene;

        if (increasedSceneNumber) {
            targetScreen.cameFromPrevScene();
        } else {
            targetScreen.cameFromNextScene();
        }

        // A target that is not loaded is queued and the loading text starts, and update later
        // hands it to loadNext; a loaded target switches immediately.
        if (!loadedScreens.contains(scene)) {
            loadQueue.add(scene);
            loadingTextActive = true;
        } else {
            loadingTextActive = false;
            switchScreen(scene);
        }

        if (animateTransitions) {
            // ================= load scenes that are close to target scene
            BaseScreen closeScene = findScreenByNumber(targetScreen.getScreenNumb() + 1);

            if (closeScene != null && !loadedScreens.contains(closeScene) && !loadQueue.contains(closeScene)) {
                loadQueue.add(closeScene);
            }

            closeScene = findScreenByNumber(targetScreen.getScreenNumb() - 1);
            if (closeScene != null && !loadedScreens.contains(closeScene) && !loadQueue.contains(closeScene)) {
                loadQueue.add(closeScene);
            }
        }
    }

    private void unloadSkins(Group root) {
        // Depth-first walk that calls hide on each ViewController and recurses into its root
        // group, or into any other Group; a failure on one child is logged and the walk continues
        // with the next sibling.
        for (int i = 0; i < root.getChildren().size; i++) {
            try {
                Object object = root.getChildren().get(i);
                if (object instanceof ViewController) {
                    ViewController vController = (ViewController) object;
                    vController.hide();
                    if (vController.getRootGroup().getChildren().size != 0) {
                        unloadSkins(vController.getRootGroup());
                    }
                } else if (object instanceof Group) {
                    unloadSkins((Group) object);
                }
            } catch (Exception ex) {
                Gdx.app.log("CakePopShop", "clear skins failed");
            }
        }
    }

    private void loadSkins(Group root) {
        // Same walk as unloadSkins, but calling show instead of hide.
        for (int i = 0; i < root.getChildren().size; i++) {
            try {
                Object object = root.getChildren().get(i);
                if (object instanceof ViewController) {
                    ViewController vController = (ViewController) object;
                    vController.show();
                    if (vController.getRootGroup().getChildren().size != 0) {
                        loadSkins(vController.getRootGroup());
                    }
                } else if (object instanceof Group) {
                    loadSkins((Group) object);
                }
            } catch (Exception ex) {
                Gdx.app.log("CakePopShop", "set skins failed");
            }
        }
    }

    private BaseScreen findScreen(String sceneName) {
        for (BaseScreen item : game.getGameScreens()) {
            if (item.getScreenName().equals(sceneName)) {
                return item;
            }
        }
        return null;
    }

    private BaseScreen findScreenByNumber(int index) {
        // Returns null when no screen has this number, and changeScreen's neighbour checks allow
        // for that.
        for (BaseScreen item : game.getGameScreens()) {
            if (item.getScreenNumb() == index) {
                return item;
            }
        }

        return null;
    }

}
