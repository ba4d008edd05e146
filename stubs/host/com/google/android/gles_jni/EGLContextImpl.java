// Host stand-in (test/run class path only) for the device's EGL context: android-all's one builds
// a native GLImpl. This one holds only its handle; the renderer stand-in is host.Renderer.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
