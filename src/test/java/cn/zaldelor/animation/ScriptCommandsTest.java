/*
 * Robolectric test that runs GameScreen's script commands from a Lua chunk, as the config would
 * call them. It builds the game through Device and runs the chunk through the global load. It then
 * checks the returned table, the sound channel and sprite-sheet cache reached by reflection, and
 * the save file written after one frame.
 */
package cn.zaldelor.animation;

import static org.junit.Assert.*;

import cn.zaldelor.game.ball.StageMap;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.script.vm.ConfigStore;
import host.Device;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameScreen's script commands, called from Lua as the game's config calls them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptCommandsTest {
	@Test
	public void commandsRunFromLua() throws Exception {
		Device d = new Device();
		assertEquals("Loading...", GameScreen.getString(5)); // string.luac by index
		assertEquals("Exit the game?", GameScreen.getString(12));
		// Past the last string the lookup gives null.
		assertNull(GameScreen.getString(13));
		GameManager g = GameManager.getInstance();
		// Marks cell (0,0) so the save written later has something to check.
		g.getStageMap().expandGrid(0, 0);
		ConfigStore lua = g.getLuaRuntime();
		ConfigRoot load = (ConfigRoot) lua.getGlobals().get("load");
		// load compiles the text into a function and calling that runs it. The returned table
		// collects both screen sizes, init's result count and the two wait outcomes.
		ConfigNode r = (ConfigNode) lua.call((ConfigRoot) lua.call(load, String.join("\n",
				"local w, h = game.getScreenInfo()",
				"local n = select('#', game.init(320, 480.7, 1.5, 2))",
				"local w2, h2 = game.getScreenInfo()",
				"game.loadSound(4, 'menu.ogg')",
				"game.preLoad{ 'A_Ball.xani', 'D_Shade.png', 'game.lua' }",
				"game.save()",
				"local co = coroutine.create(function() game.wait(coroutine.running(), 3.9) end)",
				"return { w, h, n, w2, h2, coroutine.resume(co), pcall(game.wait, 1, 2) }"), null, null), null, null, null);
		// Before init getScreenInfo answers 480 by 800; after init(320, 480.7, ...) it answers 320
		// by 480, so the fractional height is cut to a whole number.
		assertEquals(480.0, r.get(1));
		assertEquals(800.0, r.get(2));
		assertEquals(0.0, r.get(3)); // init answers nothing
		assertEquals(320.0, r.get(4));
		assertEquals(480.0, r.get(5));
		assertEquals(1.5f, GameScreen.unitScale, 0);
		// resume is not the last table field, so only its first result stays: true means the
		// coroutine ran without error. pcall is last and expands, so r[7] is false and r[8] holds
		// the error.
		assertEquals(Boolean.TRUE, r.get(6)); // wait takes the running coroutine
		assertEquals(Boolean.FALSE, r.get(7)); // and fails on anything else

		Field channels = SoundManager.class.getDeclaredField("channels");
		channels.setAccessible(true);
		assertNotNull(((Object[]) channels.get(SoundManager.getInstance()))[4]);
		Field sheets = SpriteSheet.class.getDeclaredField("cache");
		sheets.setAccessible(true);
		// Preloading A_Ball.xani is expected to cache the sheet under the name A_Ball.xmod.
		assertTrue(((Map<?, ?>) sheets.get(null)).containsKey("A_Ball.xmod"));

		d.frame(); // the save is posted to the UI thread
		StageMap saved = new StageMap();
		saved.read(new DataInputStream(new FileInputStream(new File(d.game.getFilesDir(), ".GameData"))));
		assertTrue(saved.isCellSet(0, 0));
		// A cell that was never set reads back as 0.
		assertEquals(0, saved.getCell(0, 1));
	}
}
