package cn.zaldelor.script.vm;

import org.luaj.vm2.LuaThread;

/** A Lua coroutine, with the position the "wait" command gives it. */
public class ScriptEventListener {
	final LuaThread thread;
	private int position;

	ScriptEventListener(LuaThread thread) {
		this.thread = thread;
	}

	public final void setPosition(int position) {
		this.position = position;
	}
}
