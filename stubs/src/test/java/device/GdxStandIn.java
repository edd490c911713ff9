package device;
// Stand-in for the device's GL thread: Robolectric gives GLSurfaceView no surface, so this drives AndroidGraphics.
import com.badlogic.gdx.Gdx; import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Field; import java.lang.reflect.Proxy; import java.util.concurrent.atomic.AtomicBoolean; import java.util.concurrent.locks.LockSupport;
import javax.microedition.khronos.opengles.GL10;
/** Drives the libGDX loop in place of GLSurfaceView's GL thread (it never gets a surface under Robolectric). */
public final class GdxStandIn {
  /** AndroidGraphics.setupGL reads GL_VERSION/VENDOR/RENDERER/EXTENSIONS from this; glViewport etc. are ignored. */
  public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) ->
      m.getName().equals("glGetString") ? ShadowGdxGLES20.string((Integer) a[0])
      : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : m.getReturnType() == String.class ? "GL10" : null);
  public static AndroidGraphics graphics() { return (AndroidGraphics) Gdx.graphics; }
  /** onSurfaceChanged calls ApplicationListener.create() (first time) and resize(). */
  public static void surface(int w, int h) { graphics().onSurfaceCreated(GL, null); graphics().onSurfaceChanged(GL, w, h); }
  /** One frame: posted runnables, input events (AndroidInput.processEvents), render(). */
  public static void frame() { graphics().onDrawFrame(GL); }
  /** Runs an activity step as the GL thread meets it: a frame whenever AndroidGraphics.pause() or destroy() waits for
   *  one, so they return at once and the game's own pause and dispose run, as on a phone. */
  public static void whileGlWaits(Runnable step) throws InterruptedException {
    AtomicBoolean done = new AtomicBoolean();
    Thread gl = new Thread(() -> { while (!done.get()) if (flag("pause") || flag("destroy")) frame(); else LockSupport.parkNanos(1_000_000); }, "GL thread stand-in");
    gl.start();
    try { step.run(); } finally { done.set(true); gl.join(); }
  }
  private static boolean flag(String name) {
    try { Field f = AndroidGraphics.class.getDeclaredField(name); f.setAccessible(true); return f.getBoolean(graphics()); }
    catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }
  private GdxStandIn() {}
}
