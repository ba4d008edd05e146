/*
 * Turns values taken from ConfigNode into Java strings and Doubles, keeping nil as null; the other
 * methods forward to asString or asNumber.
 */
package cn.zaldelor.script.util;

import org.luaj.vm2.LuaValue;

/** Lua values as Java text and numbers; nil (null) stays null. */
public final class ValueConverter {
	private ValueConverter() {
	}

	public static String asString(Object value) {
		if (value == null)
			return null;
		// Doubles use Lua's own formatting, so 4.0 gives "4".
		if (value instanceof Double)
			return LuaValue.valueOf((Double) value).tojstring();
		return value.toString();
	}

	public static String toText(Object value) {
		return asString(value);
	}

	public static String decode(Object value) {
		return asString(value);
	}

	public static Double asNumber(Object value) {
		if (value instanceof Number)
			return Double.valueOf(((Number) value).doubleValue());
		// " 3.5 " gives 3.5; text that is not a number throws.
		if (value instanceof String)
			return Double.valueOf(((String) value).trim());
		return null;
	}

	public static Double toNumber(Object value) {
		return asNumber(value);
	}
}
