// Host stand-in (test/run class path only) for the device's renderer: GL20 and GL10 that draw
// nothing. Objects get rising ids, shaders compile and link, framebuffers are complete, queries
// answer "OpenGL ES 2.0"; everything else returns its type's default.
package host;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

final class Renderer {
	private static int nextId = 1;

	static final GL20 GL = (GL20) make(GL20.class);
	static final GL10 GL10 = (GL10) make(GL10.class);

	private static Object make(Class<?> type) {
		return Proxy.newProxyInstance(Renderer.class.getClassLoader(), new Class<?>[] {type}, Renderer::answer);
	}

	private static Object answer(Object proxy, Method m, Object[] a) {
		String name = m.getName();
		Class<?> r = m.getReturnType();
		if (name.equals("glGetString")) return "OpenGL ES 2.0";
		if (r == String.class) return "";
		if (name.startsWith("glCreate") || name.startsWith("glGen") && r == int.class) return nextId++;
		if (name.startsWith("glGen") && a.length == 2 && a[1] instanceof IntBuffer) {
			IntBuffer ids = (IntBuffer) a[1];
			for (int i = 0; i < (Integer) a[0]; i++) ids.put(ids.position() + i, nextId++);
		}
		if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && a[2] instanceof IntBuffer) {
			int pname = (Integer) a[1];
			((IntBuffer) a[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
		}
		if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
		if (name.equals("equals")) return proxy == a[0];
		if (name.equals("hashCode")) return System.identityHashCode(proxy);
		if (r == boolean.class) return false;
		if (r == int.class) return 0;
		if (r == float.class) return 0f;
		if (r == long.class) return 0L;
		return null;
	}
}
