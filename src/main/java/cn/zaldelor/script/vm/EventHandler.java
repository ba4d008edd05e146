package cn.zaldelor.script.vm;

import org.luaj.vm2.LuaThread;

/** A Lua coroutine as Lua hands it to a command. */
public final class EventHandler extends ScriptEventListener {
	EventHandler(LuaThread thread) {
		super(thread);
	}
}
