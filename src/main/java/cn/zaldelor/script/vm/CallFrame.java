package cn.zaldelor.script.vm;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/** The arguments of one call from Lua into a CommandHandler, and the values it pushes back. */
public final class CallFrame {
	private final Varargs args;
	private final List<LuaValue> pushed = new ArrayList<LuaValue>();

	CallFrame(Varargs args) {
		this.args = args;
	}

	/** Argument i, counted from 0. */
	public Object getArg(int i) {
		return ConfigNode.toJava(args.arg(i + 1));
	}

	public void push(Object a, Object b) {
		pushed.add(ConfigNode.toLua(a));
		pushed.add(ConfigNode.toLua(b));
	}

	/** The last count pushed values, nil where fewer were pushed. */
	Varargs results(int count) {
		LuaValue[] values = new LuaValue[count];
		for (int i = 0; i < count; i++) {
			int at = pushed.size() - count + i;
			values[i] = at >= 0 ? pushed.get(at) : LuaValue.NIL;
		}
		return LuaValue.varargsOf(values);
	}
}
