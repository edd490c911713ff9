package device;
// Stand-in for the device's GL thread: Robolectric gives GLSurfaceView no surface, so this drives AndroidGraphics.
import com.badlogic.gdx.Gdx; import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Proxy; import javax.microedition.khronos.opengles.GL10;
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
  private GdxStandIn() {}
}
