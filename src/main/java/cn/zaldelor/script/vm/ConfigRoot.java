package cn.zaldelor.script.vm;

import org.luaj.vm2.LuaFunction;

/** A Lua function; ConfigStore calls it. */
public final class ConfigRoot {
	final LuaFunction function;

	ConfigRoot(LuaFunction function) {
		this.function = function;
	}
}
