package com.pridavik.mydonutshop.screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyteRa.BaseGame;
import com.cyteRa.core2.BaseScreen;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;
import device.GdxStandIn;
import device.Start;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first half of a round (menu to frying) played through GameActivity with the device stand-in; taps are
 *  screen pixels (y = 854 - world y). */
@RunWith(RobolectricTestRunner.class)
public class FirstStepsTest {
    private final Start s = new Start();

    private void launch() throws Exception { s.launch(); s.waitForScreen("mainMenu", 60); s.waitFor(1); }

    /** Jumps through the game's own screen change, as a Next button does. */
    private void go(String screen, DonutType type) throws Exception {
        Public.donutType = type;
        BaseGame.mScreenChangeHelper.changeScreen(screen, true);
        s.waitForScreen(screen, 20);
        s.waitFor(1);
        assertEquals(screen, s.screen());
    }

    private void until(String what, double seconds, BooleanSupplier done) throws Exception {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!done.getAsBoolean() && System.nanoTime() < end) s.waitFor(0.1);
        assertTrue(what, done.getAsBoolean());
    }

    private void backTo(String screen) throws Exception { s.back(); s.waitForScreen(screen, 10); assertEquals(screen, s.screen()); s.waitFor(1); }

    private BaseScreen current() { return (BaseScreen) ((Game) Gdx.app.getApplicationListener()).getScreen(); }
    private Actor actor(String name) { return current().getRootGroup().findActor(name); }

    /** A screen's private count, or a frying piece's state. */
    private static Object field(Object o, String name) {
        try { Field f = o.getClass().getDeclaredField(name); f.setAccessible(true); return f.get(o); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    private static String state(Actor piece) { return field(piece, "state").toString(); }

    /** Screen pixel of an actor's centre. */
    private static float[] at(Actor a) {
        Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        return new float[] {v.x, Start.HEIGHT - v.y};
    }

    @Test
    public void menuPlainShapeTakesAFlavourAndBackWalksToTheExit() throws Exception {
        launch();
        s.tap(242, 589); // Play
        s.waitForScreen("selectDonut", 10);
        s.waitFor(1);
        // leaving and returning: splash and loading text, then the same screen, which still takes taps
        s.controller.pause();
        s.frame();
        s.controller.resume();
        GdxStandIn.surface(Start.WIDTH, Start.HEIGHT);
        s.frame();
        BaseGame game = (BaseGame) Gdx.app.getApplicationListener();
        assertTrue(game.loadingTxt.getColor().a > 0);
        until("loading text gone", 5, () -> game.loadingTxt.getColor().a == 0);
        assertEquals("selectDonut", s.screen());

        s.tap(240, 204); // the plain shape
        s.tap(416, 718); // Next: the flavour step, not yet mixing
        s.waitFor(1);
        assertEquals("selectDonut", s.screen());
        s.tap(113, 531); // blueberry is locked: the buy dialog, and the pick stays as it was
        s.waitFor(0.3);
        assertNotNull(s.openDialog());
        s.back();
        s.tap(284, 313); // chocolate
        s.tap(416, 718);
        s.waitForScreen("mixing", 10);
        assertEquals(DonutType.CHOCOLATE_DONUT, Public.donutType);
        s.waitFor(1);

        backTo("selectDonut");
        backTo("mainMenu");
        s.back();
        s.waitFor(0.5);
        assertTrue(s.controller.get().isFinishing());
        endWithin(20); // pause, stop and destroy, as the start ends
    }

    /** Ends as the start does. libGDX's pause and destroy ignore interrupts, so a JUnit timeout cannot stop a hang
     *  there: past the time a frame from this thread frees them, and the test fails. */
    private void endWithin(double seconds) throws Exception {
        AtomicBoolean ended = new AtomicBoolean();
        Thread late = new Thread(() -> { LockSupport.parkNanos((long) (seconds * 1e9)); while (!ended.get()) GdxStandIn.frame(); });
        late.start();
        long start = System.nanoTime();
        s.end();
        ended.set(true);
        late.interrupt();
        assertTrue("ended within " + seconds + " s", System.nanoTime() - start < seconds * 1e9);
    }

    @Test
    public void roundDoughIsMixedRolledCutAndPutThenBackWalksBack() throws Exception {
        launch();
        go("mixing", DonutType.ROUND);
        // milk, sugar, water, butter, flour, eggs; each unlocks the next 2.5 s after its tap
        float[][] ingredients = {{401, 303}, {418, 448}, {412, 569}, {307, 707}, {182, 705}, {61, 702}};
        for (float[] p : ingredients) { s.tap(p[0], p[1]); s.waitFor(2.7); }
        Actor next = actor("nextButton");
        // stir near the spoon's pivot: 10 degrees a move, a dough frame a turn, 7 turns
        for (int i = 0; i < 12 && next.getColor().a == 0; i++) { s.drag(176, 429, 216, 429); s.drag(216, 429, 176, 429); }
        until("mixed", 1, () -> next.getColor().a == 1);
        s.tap(416, 718);
        s.waitForScreen("rollDough", 10);
        s.waitFor(1);
        // the pin advances the dough a frame every 200 units; the ninth advance fades it out
        s.drag(240, 574, 240, 304);
        for (int i = 0; i < 5; i++) { s.drag(240, 304, 240, 654); s.drag(240, 654, 240, 304); }
        assertTrue(actor("nextButton").isTouchable());
        s.tap(416, 718);
        s.waitForScreen("cutting", 10);
        s.waitFor(1);

        // a cut must lie inside the 362x416 area and keep clear of the inner 70% of earlier cuts
        Group cuts = (Group) actor("rootGroupCuts");
        s.tap(85, 769); // the cutter
        s.tap(120, 554); // too near the left edge
        s.tap(200, 554);
        s.waitFor(1);
        s.tap(260, 554); // overlaps the first
        s.waitFor(1);
        assertEquals(1, cuts.getChildren().size);
        assertFalse(actor("nextButton").isTouchable());
        s.tap(330, 554);
        s.waitFor(1);
        s.tap(240, 394);
        s.waitFor(1);
        assertEquals(3, cuts.getChildren().size);
        s.tap(416, 718);
        s.waitForScreen("putting", 10);
        s.waitFor(4); // six pieces drop, then Next
        s.tap(416, 718);
        s.waitForScreen("frying", 10);
        s.waitFor(1);

        for (String previous : new String[] {"putting", "cutting", "rollDough", "mixing"}) backTo(previous);
    }

    @Test
    public void fryingTakesOutReadyPiecesAndSendsBurntOnesBack() throws Exception {
        launch();
        go("frying", DonutType.ROUND);
        BaseScreen frying = current();
        s.tap(346, 496); // the thermostat switch; pieces can be dragged 3.5 s later
        s.waitFor(3.8);
        Actor[] pieces = ((Group) actor("dragGroup")).getChildren().toArray(Actor.class);
        float[][] oil = {{100, 734}, {240, 734}, {380, 734}, {100, 604}, {240, 604}, {380, 604}};

        // a drop outside the oil goes back to where it was picked up
        Actor first = pieces[5];
        float x = first.getX(), y = first.getY();
        float[] p = at(first);
        s.drag(p[0], p[1], 240, 454);
        assertEquals(x, first.getX(), 0.01);
        assertEquals(y, first.getY(), 0.01);

        // the top piece first, so each drag takes the piece meant
        for (int i = 5; i >= 0; i--) { p = at(pieces[i]); s.drag(p[0], p[1], oil[i][0], oil[i][1]); }
        assertEquals("FRY", state(pieces[0]));
        for (int i = 5; i >= 1; i--) { // each taken out once READY (5 s in the oil), pieces[0] left in
            Actor piece = pieces[i];
            until("ready", 6, () -> state(piece).equals("READY"));
            s.tap(oil[i][0], oil[i][1]);
        }
        s.waitFor(0.4);
        assertEquals(5, field(frying, "friedDonuts"));
        assertFalse(actor("nextButton").isVisible());

        // pieces[0] is left READY: it burns and goes back up, raw, and must be fried again
        Actor burnt = pieces[0];
        float bx = burnt.getX(), by = burnt.getY();
        until("burnt and back", 4, () -> burnt.getY() > 300);
        s.waitFor(0.3);
        assertEquals("START", state(burnt));
        for (int i = 1; i <= 5; i++) assertEquals("DONE", state(pieces[i])); // the ones taken out never burn
        assertEquals(5, field(frying, "friedDonuts"));
        p = at(burnt);
        s.drag(p[0], p[1], bx + 45 + 50, Start.HEIGHT - (by + 70 + 50));
        s.waitFor(5.2);
        s.tap(bx + 45 + 50, Start.HEIGHT - (by + 70 + 50));
        s.waitFor(0.5);
        assertEquals(6, field(frying, "friedDonuts"));
        assertTrue(actor("nextButton").isVisible());
        s.tap(416, 318); // Next: round and oval go on to jelly filling
        s.waitForScreen("jellyFilling", 10);
        assertEquals("jellyFilling", s.screen());
    }
}
