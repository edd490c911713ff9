package com.google.android.gles_jni;
// Stand-in for the device: android-all's EGL classes need native code that does not exist off a phone.
import javax.microedition.khronos.egl.*;
/** Replaces android-all's EGLImpl (JNI static init) via class-path order: Robolectric never acquires javax.*, so
 *  EGLContext.getEGL() runs in the system loader and instantiates the first gles_jni.EGLImpl on the JVM class path. */
public class EGLImpl implements EGL10 {
  static final EGLDisplay D = new EGLDisplayImpl(1); static final EGLContext C = new EGLContextImpl(1); static final EGLSurface S = new EGLSurfaceImpl(1);
  public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] cs, int n, int[] num) { // >=1 config, else checkGL20() fails
    if (cs != null && n > 0) cs[0] = new EGLConfig() {}; if (num != null) num[0] = 1; return true; }
  public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] cs, int n, int[] num) { return eglChooseConfig(d, null, cs, n, num); }
  public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int at, int[] v) { return false; }
  public EGLDisplay eglGetDisplay(Object o) { return D; }  public EGLDisplay eglGetCurrentDisplay() { return D; }
  public EGLContext eglGetCurrentContext() { return C; }  public EGLSurface eglGetCurrentSurface(int rw) { return S; }
  public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return C; }
  public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return S; }
  public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return S; }
  public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return S; }
  public boolean eglInitialize(EGLDisplay d, int[] v) { return true; }  public boolean eglTerminate(EGLDisplay d) { return true; }
  public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }  public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
  public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return true; }
  public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
  public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
  public String eglQueryString(EGLDisplay d, int name) { return ""; }  public int eglGetError() { return EGL_SUCCESS; }
  public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }  public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return true; }
  public boolean eglReleaseThread() { return true; }  public boolean eglWaitGL() { return true; }  public boolean eglWaitNative(int e, Object o) { return true; }
}
