package cn.zaldelor.script.vm;

import java.io.InputStream;
import java.io.PrintStream;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

import com.badlogic.gdx.Gdx;

/** The Lua state: its global table, loading chunks from data/, and calls into Lua functions. */
public final class ConfigStore {
	private final Globals globals;

	public ConfigStore(PrintStream out) {
		globals = JsePlatform.standardGlobals();
		globals.STDOUT = out;
	}

	/** Loads data/name (source or bytecode) as a function whose environment is env, a global table. */
	public static ConfigRoot load(String name, ConfigNode env) {
		Globals loader = (Globals) env.table;
		InputStream in = Gdx.files.internal("data/" + name).read();
		return (ConfigRoot) ConfigNode.toJava(loader.load(in, "@" + name, "bt", loader));
	}

	public ConfigNode getGlobals() {
		return new ConfigNode(globals);
	}

	public ConfigNode getRoot() {
		return getGlobals();
	}

	public ConfigNode getConfigs() {
		return getGlobals();
	}

	/** Calls fn with three arguments (null is nil) and returns its first result. */
	public Object call(ConfigRoot fn, Object a, Object b, Object c) {
		LuaValue result = fn.function.call(ConfigNode.toLua(a), ConfigNode.toLua(b), ConfigNode.toLua(c));
		return ConfigNode.toJava(result);
	}

	public Object run(ConfigRoot fn, Object a, Object b, Object c) {
		return call(fn, a, b, c);
	}

	public Object createNode(ConfigRoot fn, Object a, Object b, Object c) {
		return call(fn, a, b, c);
	}

	public Object resolve(ConfigRoot fn, Object a, Object b, Object c) {
		return call(fn, a, b, c);
	}

	public Object dispatch(ConfigRoot fn, Object a, Object b, Object c) {
		return call(fn, a, b, c);
	}

	public Object getNode(ConfigRoot fn, Object a, Object b, Object c) {
		return call(fn, a, b, c);
	}
}
