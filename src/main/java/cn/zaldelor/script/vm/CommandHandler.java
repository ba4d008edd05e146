package cn.zaldelor.script.vm;

/** A Java function callable from Lua; returns how many of the pushed values it returns. */
public interface CommandHandler {
	int call(CallFrame context, int arity);
}
