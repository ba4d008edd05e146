/*
 * Runs ConfigStore on its own and checks how values cross between Lua and Java. run compiles a
 * chunk with Lua's load, then calls it with one argument as its "...". The second test registers a
 * Java CommandHandler and checks how many values Lua receives from it.
 */
package cn.zaldelor.script.vm;

import static org.junit.Assert.*;

import cn.zaldelor.script.util.ValueConverter;
import org.junit.Test;

/** The script layer's rules: Lua values as Java sees them, and the results of Java commands. */
public class ConfigStoreTest {
	private final ConfigStore lua = new ConfigStore(System.out);

	private Object run(String chunk, Object arg) {
		ConfigRoot load = (ConfigRoot) lua.getGlobals().get("load");
		return lua.call((ConfigRoot) lua.call(load, chunk, null, null), arg, null, null);
	}

	@Test
	public void luaValuesReachJavaAsTheirJavaKinds() {
		// The nil at position 6 leaves that slot empty, and "..." still lands at index 7.
		ConfigNode t = (ConfigNode) run("return { 3, 'text', true, { 7 }, function(x) return x .. '!' end, nil, ... }",
				new StringBuilder("me"));
		// Lua numbers arrive as Double, even whole ones.
		assertEquals(Double.valueOf(3), t.get(1));
		assertEquals("text", t.get(2));
		assertEquals(Boolean.TRUE, t.get(3));
		assertEquals(1, ((ConfigNode) t.get(4)).size());
		assertEquals("hi!", lua.call((ConfigRoot) t.get(5), "hi", null, null));
		assertNull(t.get(6));
		Object me = t.get(7); // a Java object comes back as itself, its methods callable from Lua
		assertEquals("me, too", run("local b = ... b:append(', too') return b:toString()", me));
		assertEquals("3", ValueConverter.asString(t.get(1)));
		assertEquals(Double.valueOf(12), ValueConverter.asNumber(" 12 "));
	}

	@Test
	public void aCommandReturnsTheLastValuesItPushedAndNilForTheRest() {
		// pair pushes its first argument and "b", then returns its second argument as the count of
		// results. Lua gets the last n values pushed, padded with nil. So n = 1 gives "b", n = 3
		// gives nil, "a", "b", and n = 0 gives nothing.
		lua.getGlobals().put("pair", (CommandHandler) (frame, n) -> {
			frame.push(frame.getArg(0), "b");
			return ValueConverter.asNumber(frame.getArg(1)).intValue();
		});
		assertEquals("1 b", run("return select('#', pair('a', 1)) .. ' ' .. pair('a', 1)", null));
		assertEquals("3 nil a b", run("local x, y, z = pair('a', 3) return select('#', pair('a', 3)) .. ' ' .. tostring(x) .. ' ' .. y .. ' ' .. z", null));
		assertEquals("0", run("return select('#', pair('a', 0)) .. ''", null));
	}
}
