package com.google.android.gles_jni;
// Stand-in for the device: android-all's EGL classes need native code that does not exist off a phone.
/** Replaces android-all's EGLContextImpl, whose constructor creates a GLImpl (JNI static init) for EGL10.EGL_NO_CONTEXT. */
public class EGLContextImpl extends javax.microedition.khronos.egl.EGLContext {
  long mEGLContext;
  public EGLContextImpl(long ctx) { mEGLContext = ctx; }
  @Override public javax.microedition.khronos.opengles.GL getGL() { return null; }
}
