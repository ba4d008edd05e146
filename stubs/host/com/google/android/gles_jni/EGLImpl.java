// Host stand-in (test/run class path only) for the device's EGL: android-all's EGLImpl binds to
// native code a JVM lacks. No-ops: one dummy config, EGL 1.4, every call succeeds.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private static final EGLDisplay DISPLAY = new EGLDisplay() { };
	private static final EGLConfig CONFIG = new EGLConfig() { };
	private static final EGLSurface SURFACE = new EGLSurface() { };
	private static final EGLContext CONTEXT = new EGLContextImpl(1);

	public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
		if (configs != null && size > 0) configs[0] = CONFIG;
		if (num != null) num[0] = 1;
		return true;
	}
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) {
		return eglChooseConfig(d, null, configs, size, num);
	}
	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attrib, int[] value) {
		// Fixed answers for any config: 16 for depth, 0 for stencil and samples, 8 otherwise; a
		// real EGL reports the config's own values.
		value[0] = attrib == EGL_DEPTH_SIZE ? 16 : attrib == EGL_STENCIL_SIZE || attrib == EGL_SAMPLES ? 0 : 8;
		return true;
	}
	public boolean eglInitialize(EGLDisplay d, int[] version) {
		if (version != null) { version[0] = 1; version[1] = 4; }
		return true;
	}
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return CONTEXT; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return SURFACE; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
	/**
	 * Gives this context even before any eglMakeCurrent, where EGL gives EGL_NO_CONTEXT.
	 */
	public EGLContext eglGetCurrentContext() { return CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
	/**
	 * Returns true but writes nothing to value, where a real EGL stores the attribute there.
	 */
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attrib, int[] value) { return true; }
	public String eglQueryString(EGLDisplay d, int name) { return name == EGL_VERSION ? "1.4" : ""; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attrib, int[] value) { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
	public boolean eglTerminate(EGLDisplay d) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
	public static int getInitCount(EGLDisplay d) { return 1; }
}
