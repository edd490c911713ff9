/*
 * Answers libGDX's GLES20 queries without a GPU: fixed strings and limits, shader compile and
 * program link and validate reported as successful, and shader, program, texture, buffer,
 * framebuffer and renderbuffer names drawn from one shared counter.
 */
package device;
// Stand-in for the device's GPU: a GLES20 shadow (named in robolectric.properties) under which libGDX runs without one.
import static android.opengl.GLES20.*;
import android.opengl.GLES20; import java.nio.Buffer; import java.nio.ByteBuffer; import java.nio.IntBuffer; import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements;
/** Named in robolectric.properties. Replaces Robolectric's ShadowGLES20 for GLES20 (so its int[] variants are
 *  redone here); every other GLES20 native stays a Robolectric no-op (0/null). */
@Implements(GLES20.class)
public class ShadowGdxGLES20 {
  static final AtomicInteger ids = new AtomicInteger(1);
  static String string(int n) { return n == GL_VERSION ? "OpenGL ES 2.0 robolectric-stand-in" : n == GL_EXTENSIONS ? "" : "stand-in"; }
  static int iv(int p) { return p == GL_COMPILE_STATUS || p == GL_LINK_STATUS || p == GL_VALIDATE_STATUS ? 1 : 0; } // counts/lengths 0
  static int integer(int p) { return p == GL_MAX_TEXTURE_SIZE ? 4096 : p == GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0; }
  /**
   * A driver may reuse deleted names; these never repeat.
   */
  static void gen(int n, int[] a, int o) { for (int i = 0; i < n; i++) a[o + i] = ids.getAndIncrement(); }
  static void gen(int n, IntBuffer b) { for (int i = 0; i < n; i++) b.put(b.position() + i, ids.getAndIncrement()); }
  @Implementation protected static String glGetString(int n) { return string(n); }
  @Implementation protected static void glGetShaderiv(int s, int p, IntBuffer b) { b.put(b.position(), iv(p)); }
  @Implementation protected static void glGetShaderiv(int s, int p, int[] a, int o) { a[o] = iv(p); }
  @Implementation protected static void glGetProgramiv(int s, int p, IntBuffer b) { b.put(b.position(), iv(p)); }
  @Implementation protected static void glGetProgramiv(int s, int p, int[] a, int o) { a[o] = iv(p); }
  @Implementation protected static String glGetShaderInfoLog(int s) { return ""; }
  @Implementation protected static String glGetProgramInfoLog(int p) { return ""; }
  @Implementation protected static void glGetIntegerv(int p, IntBuffer b) { b.put(b.position(), integer(p)); }
  @Implementation protected static void glGetIntegerv(int p, int[] a, int o) { a[o] = integer(p); }
  @Implementation protected static int glCreateShader(int type) { return ids.getAndIncrement(); }
  @Implementation protected static int glCreateProgram() { return ids.getAndIncrement(); }
  @Implementation protected static void glGenTextures(int n, int[] a, int o) { gen(n, a, o); }
  @Implementation protected static void glGenTextures(int n, IntBuffer b) { gen(n, b); }
  @Implementation protected static void glGenBuffers(int n, int[] a, int o) { gen(n, a, o); }
  @Implementation protected static void glGenBuffers(int n, IntBuffer b) { gen(n, b); }
  @Implementation protected static void glGenFramebuffers(int n, int[] a, int o) { gen(n, a, o); }
  @Implementation protected static void glGenFramebuffers(int n, IntBuffer b) { gen(n, b); }
  @Implementation protected static void glGenRenderbuffers(int n, int[] a, int o) { gen(n, a, o); }
  @Implementation protected static void glGenRenderbuffers(int n, IntBuffer b) { gen(n, b); }
  /** Every pixel read back is opaque white, so per-pixel hit tests act as bounds tests. */
  @Implementation protected static void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer b) {
    ByteBuffer bytes = (ByteBuffer) b; for (int i = bytes.position(); i < bytes.limit(); i++) bytes.put(i, (byte) 0xFF); }
  /**
   * Always complete, where a real driver checks the attachments.
   */
  @Implementation protected static int glCheckFramebufferStatus(int t) { return GL_FRAMEBUFFER_COMPLETE; }
}
