package device;
// Stand-in for the phone: the program's start. Launches GameActivity under Robolectric, gives the game a 480x854
// surface, drives frames, plays the taps file named by -Dtaps=FILE and prints each screen, dialog and toast shown,
// and "exit" when the game ends itself (back on the main menu); then it leaves the activity as a phone would.

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.cyteRa.AppResources;
import com.cyteRa.core2.BaseScreen;
import com.pridavik.mydonutshop.GameActivity;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Run with {@code mvn -q test -Dtest=Start [-Dtaps=FILE]}. Lines: tap X Y, drag X1 Y1 X2 Y2, hold X Y SECONDS, wait SECONDS, back,
 *  press TEXT (clicks the view showing TEXT in the open dialog). Screen pixels, origin top left. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final int WIDTH = 480, HEIGHT = 854;
    public ActivityController<GameActivity> controller;
    private String screen;
    private int toasts, dialogs, banners;
    private boolean exited;

    /** Creates, starts and resumes GameActivity and gives the game its surface. */
    public GameActivity launch() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        GdxStandIn.surface(WIDTH, HEIGHT);
        return controller.get();
    }

    /** One frame: the main looper's posts, then the game's frame; prints what changed. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        if (!exited && ((android.app.Activity) Gdx.app).isFinishing()) { exited = true; System.out.println("exit"); }
        GdxStandIn.frame();
        Object current = ((Game) Gdx.app.getApplicationListener()).getScreen();
        String name = current instanceof BaseScreen ? ((BaseScreen) current).getScreenName() : null;
        if (name != null && !name.equals(screen)) System.out.println("screen: " + (screen = name));
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text")); // text toasts have no view on SDK 30+
        List<Dialog> open = ShadowDialog.getShownDialogs();
        for (; dialogs < open.size(); dialogs++) System.out.println("dialog: " + texts(open.get(dialogs).getWindow().getDecorView()));
        ViewGroup ads = ((android.app.Activity) Gdx.app).findViewById(AppResources.Ids.ads_container);
        if (ads.getChildCount() != banners) System.out.println((banners = ads.getChildCount()) > 0 ? "banner: shown" : "banner: hidden");
    }

    /** Frames for the given real time, about 30 a second (the game times itself by the clock). */
    public void waitFor(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do { frame(); Thread.sleep(30); } while (System.nanoTime() < end);
    }

    public void waitForScreen(String name, double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!name.equals(screen) && System.nanoTime() < end) waitFor(0.05);
    }

    public String screen() { return screen; }

    public void tap(float x, float y) throws InterruptedException { drag(x, y, x, y); }

    /** Down at the point, held for the given real time, then up. */
    public void hold(float x, float y, double seconds) throws InterruptedException {
        View view = GdxStandIn.graphics().getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor(seconds);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitFor(0.1);
    }

    /** Down at the first point, moves in ten steps (a frame each), up at the second. */
    public void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
        View view = GdxStandIn.graphics().getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        waitFor(0.05);
        for (int i = 1; i <= 10 && (x1 != x2 || y1 != y2); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
            waitFor(0.03);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
        waitFor(0.1);
    }

    /** The back key: to the open dialog if there is one, else to the game's view. */
    public void back() throws InterruptedException {
        Dialog dialog = openDialog();
        if (dialog != null) dialog.onBackPressed();
        else for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) { // held a few frames: screens poll isKeyPressed
            GdxStandIn.graphics().getView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            waitFor(0.1);
        }
    }

    /** Clicks the view whose text is the given one in the open dialog. */
    public void press(String text) throws InterruptedException {
        Dialog dialog = openDialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new IllegalStateException("no \"" + text + "\" in an open dialog");
        view.performClick();
        waitFor(0.1);
    }

    public Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String texts(View view) {
        List<String> all = new ArrayList<>();
        collect(view, all);
        return String.join(" | ", all);
    }

    private static void collect(View view, List<String> all) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) all.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
    }

    /** Plays one line of a taps file. */
    public void play(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
            case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
            case "wait": waitFor(Double.parseDouble(w[1])); break;
            case "hold": hold(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Double.parseDouble(w[3])); break;
            case "back": back(); break;
            case "press": press(line.trim().substring(6)); break;
            default: if (!w[0].isEmpty() && !w[0].startsWith("#")) throw new IllegalArgumentException(line);
        }
    }

    @Test
    public void start() throws Exception {
        launch();
        waitForScreen("mainMenu", 60);
        String taps = System.getProperty("taps");
        if (taps != null) for (String line : Files.readAllLines(Paths.get(taps))) if (!exited) play(line);
        end();
    }

    /** Pauses and stops the activity, and destroys it once the game has exited; libGDX's pause and destroy get
     *  their GL-thread frame from the stand-in. */
    public void end() throws InterruptedException {
        GdxStandIn.whileGlWaits(controller::pause);
        controller.stop();
        if (exited) controller.destroy();
    }
}
