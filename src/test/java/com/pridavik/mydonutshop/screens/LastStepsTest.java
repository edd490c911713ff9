package com.pridavik.mydonutshop.screens;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyteRa.BaseGame;
import com.cyteRa.MainActivity;
import com.cyteRa.core2.BaseScreen;
import com.cyteRa.objects.AtlasActor;
import com.pridavik.mydonutshop.enums.DonutType;
import com.pridavik.mydonutshop.helper.Public;
import device.GdxStandIn;
import device.Start;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The second half of the game (jellyFilling, decorating, makingCoffee, final) played through GameActivity.
 *  Taps are screen pixels (y = 854 - world y). */
@RunWith(RobolectricTestRunner.class)
public class LastStepsTest {
    private final Start s = new Start();

    /** Launches, counts a play as the Play button does, picks the donut shape and goes to the screen. */
    private BaseScreen open(String screen, DonutType type) throws Exception {
        ((MainActivity) s.launch()).incrementPlays();
        s.waitForScreen("mainMenu", 60);
        Public.donutType = type;
        BaseGame.mScreenChangeHelper.changeScreen(screen, true);
        s.waitForScreen(screen, 30);
        return (BaseScreen) ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    private static String digits(Object screen, String first, String second) throws Exception {
        return ((AtlasActor) get(screen, first)).atlasRegionName + ((AtlasActor) get(screen, second)).atlasRegionName;
    }

    @Test
    public void jellyFillingFillsADonutThenDoneGoesToDecorating() throws Exception {
        BaseScreen jelly = open("jellyFilling", DonutType.ROUND);
        s.waitFor(3);
        s.tap(108, 757);             // first filling in the carousel
        s.waitFor(2.5);              // the injector takes touches 2 s after the pick
        s.hold(60, 554, 10);         // gauge passes 0.5 after ~8.3 s, bursts at ~12.5 s
        s.waitFor(1.5);
        assertEquals("CHOOSE2", String.valueOf(get(jelly, "currState")));
        s.tap(416, 398);             // Done
        s.waitForScreen("decorating", 5);
        assertEquals("decorating", s.screen());
    }

    @Test
    public void jellyGaugeDecidesByWhereItIsReleased() throws Exception {
        BaseScreen jelly = open("jellyFilling", DonutType.OVAL);
        s.waitFor(3);
        s.tap(108, 757);
        s.waitFor(2.5);
        s.hold(60, 554, 0.5);        // released above 0.5: too early, the same donut waits
        s.waitFor(1.5);
        assertEquals("DONUT1", String.valueOf(get(jelly, "currState")));
        ((Actor) get(jelly, "selectedJellyInjector")).setScaleX(0.51f);
        s.hold(60, 554, 1);          // released in (0.4, 0.5]: filled, next donut
        s.waitFor(1.5);
        assertEquals("CHOOSE2", String.valueOf(get(jelly, "currState")));
        s.tap(108, 757);
        s.waitFor(2.5);
        assertEquals("DONUT2", String.valueOf(get(jelly, "currState")));
        ((Actor) get(jelly, "selectedJellyInjector")).setScaleX(0.42f);
        s.hold(60, 554, 1.5);        // held down to 0.4: burst, the same donut starts over
        s.waitFor(2);
        assertEquals("CHOOSE2", String.valueOf(get(jelly, "currState")));
    }

    @Test
    public void decoratingGlazesPlacesMovesScalesTrashesThenDone() throws Exception {
        BaseScreen deco = open("decorating", DonutType.ROUND);
        s.waitFor(1);
        s.tap(125, 154);             // Glaze
        s.tap(108, 757);             // first glaze
        Actor glaze = (Actor) get(deco, "selectedGlaze");
        assertTrue(glaze.isVisible());
        s.tap(285, 154);             // Fun
        s.tap(108, 757);             // cat face (130x120)
        s.tap(240, 474);             // placed centred on the touch
        Group items = (Group) get(deco, "drawElementsGroup");
        assertEquals(1, items.getChildren().size);
        Actor item = items.getChildren().first();
        assertEquals(175, item.getX(), 0.5f);
        s.drag(240, 474, 200, 450);  // moved with the finger
        assertEquals(135, item.getX(), 0.5f);
        assertEquals(244, item.getY(), 0.5f);
        pinch(200, 450, 260, 450, 80); // two fingers spread on it: it grows
        assertTrue(item.getScaleX() > 1.1f);
        s.tap(428, 650);             // Trash deletes the active item
        assertEquals(0, items.getChildren().size);
        s.tap(108, 757);             // another one, placed and left active
        s.tap(240, 474);
        Actor active = items.getChildren().first();
        s.tap(420, 239);             // Done: the donut is captured for the final screen...
        assertEquals(1, active.getColor().a, 0); // ...with the active item at full opacity, not pulsing
        assertEquals(0, active.getActions().size);
        s.waitForScreen("makingCoffee", 5);
        TextureRegion donut = (TextureRegion) get(FinalScreen.class, "donutTextureRegion");
        assertEquals(480, donut.getRegionWidth());
        assertEquals(500, donut.getRegionHeight());
        BaseGame.mScreenChangeHelper.changeScreen("decorating", true); // the next donut starts unglazed
        s.waitForScreen("decorating", 5);
        assertFalse(glaze.isVisible());
        assertNull(get(deco, "selectedGlaze"));
    }

    /** Finger 0 down, finger 1 down, finger 1 moved away by dx in ten steps, both up. */
    private void pinch(float x0, float y0, float x1, float y1, float dx) throws Exception {
        View view = GdxStandIn.graphics().getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        s.waitFor(0.05);
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | second, x0, y0, x1, y1));
        s.waitFor(0.05);
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, x0, y0, x1 + dx * i / 10, y1));
            s.waitFor(0.03);
        }
        view.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_UP | second, x0, y0, x1 + dx, y1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x0, y0, 0));
        s.waitFor(0.1);
    }

    private static MotionEvent two(long t, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) { p[i].id = i; c[i].pressure = 1; c[i].size = 1; }
        c[0].x = x0; c[0].y = y0; c[1].x = x1; c[1].y = y1;
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void makingCoffeeTakesItemsInOrderStirsThenFinalRestarts() throws Exception {
        BaseScreen coffee = open("makingCoffee", DonutType.ROUND);
        addItems(coffee, true);
        s.tap(416, 158);             // Home once the stick is free; back again, it waits for the items
        s.waitForScreen("mainMenu", 5);
        BaseGame.mScreenChangeHelper.changeScreen("makingCoffee", true);
        s.waitForScreen("makingCoffee", 5);
        assertEquals(Touchable.disabled, ((Actor) get(coffee, "coffeestick")).getTouchable());
        addItems(coffee, false);
        for (int i = 0; i < 20 && (Long) get(coffee, "mixDuration") < 2000; i++)
            s.drag(97, 654, i % 2 == 0 ? 160 : 30, 654); // stir about 2 s
        Field mixed = coffee.getClass().getDeclaredField("mixDuration");
        mixed.setAccessible(true);
        mixed.set(coffee, 3000L);    // at 3 s: this drag's next move finishes, its later moves add nothing
        s.drag(97, 654, 160, 654);
        assertEquals(1, ((Actor) get(coffee, "txtNiceJob")).getActions().size);
        s.waitFor(1);
        s.tap(416, 718);             // Next
        s.waitForScreen("final", 5);
        s.waitFor(0.5);
        s.tap(80, 421);              // Restart
        s.waitForScreen("mainMenu", 5);
        assertEquals("mainMenu", s.screen());
        BaseGame.mScreenChangeHelper.changeScreen("makingCoffee", true); // the next coffee: Next waits for it
        s.waitForScreen("makingCoffee", 5);
        assertEquals(Touchable.disabled, ((Actor) get(coffee, "nextButton")).getTouchable());
    }

    /** Coffee pot, sugar and creamer, each once it blinks; the first time, taps out of turn move nothing. */
    private void addItems(BaseScreen coffee, boolean outOfTurn) throws Exception {
        s.waitFor(3);                // "add ingredients", then the coffee pot blinks
        if (outOfTurn) {
            s.tap(355, 656);         // sugar and creamer are not next: they stay put
            s.tap(264, 651);
        }
        s.tap(301, 735);             // coffee pot
        if (outOfTurn) {
            s.tap(264, 651);         // creamer still not next
            assertEquals(310, ((Actor) get(coffee, "iconSugar")).getX(), 0);
            assertEquals(224, ((Actor) get(coffee, "iconCreamer")).getX(), 0);
        }
        s.waitFor(3.2);
        s.tap(355, 656);             // sugar
        s.waitFor(1.7);
        s.tap(264, 651);             // creamer
        s.waitFor(1.7);
    }

    @Test
    public void finalFeedsInTheMouthAreaUntilTimeIsUpThenPlayAgain() throws Exception {
        BaseScreen fin = open("final", DonutType.ROUND);
        s.waitFor(1);
        s.tap(80, 328);              // Serve: the customer appears, the donut becomes draggable after 1.5 s
        s.waitFor(2);
        AtlasActor customer = (AtlasActor) get(fin, "girlBoy");
        assertTrue(customer.atlasRegionName.endsWith("Default"));
        assertEquals(1, customer.getColor().a, 0);
        s.drag(270, 724, 100, 400);  // dropped outside the mouth area: not eaten
        s.waitFor(0.5);
        assertEquals(0, get(fin, "donutsConsumed"));
        s.drag(270, 724, 242, 531);  // dropped inside (186,282 112x82): eaten
        s.waitFor(0.2);
        assertEquals("01", digits(fin, "countNumFirst", "countNumSecond"));
        assertEquals("2", digits(fin, "timeNumFirst", "timeNumSecond").substring(0, 1));
        AtlasActor mainMenu = (AtlasActor) get(fin, "btnMainMenu"), playAgain = (AtlasActor) get(fin, "btnPlayAgain");
        assertFalse(mainMenu.isVisible());
        s.waitFor(30);               // the 30 s clock started with the first touch
        assertEquals("00", digits(fin, "timeNumFirst", "timeNumSecond"));
        assertTrue(mainMenu.isVisible() && playAgain.isVisible());
        assertEquals(Touchable.disabled, ((Actor) get(fin, "donutContainer")).getTouchable());
        s.tap(240, 571);             // Play Again: clock and count back to 30 and 00
        assertEquals("30", digits(fin, "timeNumFirst", "timeNumSecond"));
        assertEquals("00", digits(fin, "countNumFirst", "countNumSecond"));
        assertEquals(Touchable.disabled, mainMenu.getTouchable());
    }

    @Test
    public void backGoesToEachPreviousScreen() throws Exception {
        open("final", DonutType.ROUND);
        for (String previous : new String[] {"makingCoffee", "decorating", "jellyFilling", "frying"}) {
            s.waitFor(1);
            s.back();
            s.waitForScreen(previous, 5);
            assertEquals(previous, s.screen());
        }
    }
}
