package cn.zaldelor.script.vm;

/** A new, empty Lua table. */
public class LuaTable extends ConfigNode {
	public LuaTable() {
		super(new org.luaj.vm2.LuaTable());
	}
}
