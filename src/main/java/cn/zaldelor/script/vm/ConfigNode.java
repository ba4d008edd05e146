/*
 * Wraps a luaj table for Java callers. get and put translate keys and values through toJava and
 * toLua, and every alias getter, size alias and set forwards to them. toLua also wraps a
 * CommandHandler as a Lua function, which is how Java commands become callable from scripts.
 */
package cn.zaldelor.script.vm;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/**
 * A Lua table. Values come out as Double, String, Boolean, ConfigNode (tables), ConfigRoot
 * (functions), EventHandler (coroutines) or the Java object itself, and go in the same way.
 */
public class ConfigNode {
	final org.luaj.vm2.LuaTable table;

	ConfigNode(org.luaj.vm2.LuaTable table) {
		this.table = table;
	}

	public final Object get(Object key) {
		return toJava(table.get(toLua(key)));
	}

	public final Object getValue(Object key) {
		return get(key);
	}

	public final Object getChild(Object key) {
		return get(key);
	}

	public final Object getAt(Object key) {
		return get(key);
	}

	public final Object getItem(Object key) {
		return get(key);
	}

	public final Object getField(Object key) {
		return get(key);
	}

	public final Object getRoot(Object key) {
		return get(key);
	}

	public final Object getNode(Object key) {
		return get(key);
	}

	/**
	 * This is Lua's length of the table, as # gives it, so named keys do not count and {a=1} has
	 * 0.
	 */
	public final int size() {
		return table.length();
	}

	public final int count() {
		return size();
	}

	public final int length() {
		return size();
	}

	public final void put(Object key, Object value) {
		table.set(toLua(key), toLua(value));
	}

	public final void set(Object key, Object value) {
		put(key, value);
	}

	static Object toJava(LuaValue value) {
		// Every number comes back as a Double, integral or not, so Lua's 3 reads as 3.0. Userdata
		// and other types yield the wrapped Java object.
		switch (value.type()) {
		case LuaValue.TNIL:
			return null;
		case LuaValue.TBOOLEAN:
			return Boolean.valueOf(value.toboolean());
		case LuaValue.TNUMBER:
			return Double.valueOf(value.todouble());
		case LuaValue.TSTRING:
			return value.tojstring();
		case LuaValue.TTABLE:
			return new ConfigNode((org.luaj.vm2.LuaTable) value);
		case LuaValue.TFUNCTION:
			return new ConfigRoot((LuaFunction) value);
		case LuaValue.TTHREAD:
			return new EventHandler((LuaThread) value);
		default:
			return value.touserdata();
		}
	}

	static LuaValue toLua(Object value) {
		if (value == null)
			return LuaValue.NIL;
		if (value instanceof Boolean)
			return LuaValue.valueOf((Boolean) value);
		if (value instanceof Number)
			return LuaValue.valueOf(((Number) value).doubleValue());
		if (value instanceof String)
			return LuaValue.valueOf((String) value);
		if (value instanceof ConfigNode)
			return ((ConfigNode) value).table;
		if (value instanceof ConfigRoot)
			return ((ConfigRoot) value).function;
		// EventHandler extends this class, so a coroutine taken out by toJava goes back in as the
		// same thread.
		if (value instanceof ScriptEventListener)
			return ((ScriptEventListener) value).thread;
		if (value instanceof CommandHandler) {
			final CommandHandler handler = (CommandHandler) value;
			return new VarArgFunction() {
				@Override
				public Varargs invoke(Varargs args) {
					CallFrame frame = new CallFrame(args);
					// narg is the arity the handler sees. Its return value picks how many of the
					// last pushed values go back, so pushing (a, b) and returning 1 gives Lua only
					// b.
					return frame.results(handler.call(frame, args.narg()));
				}
			};
		}
		// Any other object goes through luaj's coercion of Java objects.
		return CoerceJavaToLua.coerce(value);
	}
}
