/*
 * Plays levels through the Device host the way a player would. The story is turned by taps, shots
 * are held and released, and the restart, menu and DONE buttons are tapped along with the result
 * screen's choices. Scores and screens are read through reflection and d.screens(). The start
 * helper reuses one Device per test, so progress and scores carry from one level to the next. A
 * new Device then reloads the saved progress.
 */
package cn.zaldelor.game.screen;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.game.ball.StageMap;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.LuaTable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import host.Device;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playing a level by touch: the story, the shots, the level's buttons, the result and progress. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private Device d;

	/** Starts a level as the board does once it is chosen. */
	private GameManager start(int chapter, int level) throws Exception {
		// Keeps an existing Device, which a test may have made early to edit the config before the
		// level starts.
		if (d == null)
			d = new Device();
		GameManager g = GameManager.getInstance();
		g.setWorld(chapter);
		g.setLevel(level);
		g.startLevel();
		d.frames(2);
		return g;
	}

	private void tap(int x, int y) {
		d.touch(ACTION_DOWN, x, y);
		d.touch(ACTION_UP, x, y);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Reaches the pass score (what falling blocks add), waits out the countdown, taps DONE. */
	private void pass(GameManager g) {
		// Passing takes 1000 points, and 200 frames cover the countdown. DONE only acts after it
		// ends.
		g.getPhysicsScene().addScore(1000);
		d.frames(200);
		tap(410, 755);
	}

	@Test
	public void storyTurnsItsPagesByTapsThenTheLevelShowsItsHelpOnce() throws Exception {
		GameManager g = start(0, 0);
		assertEquals("PhysicsScene StoryScreen", d.screens());
		Object story = g.getChildren().toArray()[1];
		assertEquals("Athena", field(story, "speakerName"));
		assertEquals(Color.WHITE, ((SpriteBatch) field(story, "batch")).getColor());
		// Each tap turns one story page. After the third, the level's help shows once and does not
		// come back.
		tap(240, 400);
		assertEquals("Zeus", field(story, "speakerName"));
		tap(240, 400);
		tap(240, 400);
		d.frames(2);
		assertEquals("PhysicsScene HelpScreen2", d.screens());
		tap(240, 400);
		d.frames(40);
		assertEquals("PhysicsScene", d.screens());
		d.frames(100);
		assertEquals("PhysicsScene", d.screens());
	}

	@Test
	public void shotsKnockBlocksOffAndFallenBlocksScore() throws Exception {
		PhysicsScene level = start(0, 1).getPhysicsScene();
		float fallen = 0;
		for (int y : new int[] {480, 490}) {
			int bodies = level.getBodies().size();
			float before = (Float) field(level, "score");
			d.touch(ACTION_DOWN, 70, 470);
			// Holding the touch for 300 frames must already raise the score.
			d.frames(300);
			assertTrue((Float) field(level, "score") > before);
			d.touch(ACTION_MOVE, 0, y);
			d.touch(ACTION_UP, 0, y);
			// Releasing fires a ball, which adds one body.
			assertEquals(bodies + 1, level.getBodies().size());
			float fired = (Float) field(level, "score");
			d.frames(240);
			// With gain = 100, two blocks fell at 50 each. The ball also fell off, so the count is
			// bodies + 1 - 1 - 2.
			float gain = (Float) field(level, "score") - fired;
			// the ball has fallen off; each block that fell added its 50
			assertEquals(bodies - gain / 50, level.getBodies().size(), 0);
			fallen += gain;
		}
		// Over both shots, at least two blocks must have fallen.
		assertTrue("blocks fell", fallen >= 100);

		// a body whose actor (4) has no entity falls with the rest
		ConfigNode odd = new LuaTable();
		odd.put("prop", GameManager.getInstance().getLuaRuntime().getGlobals().get("BRICK"));
		odd.put("shape", 2.0);
		odd.put("radius", 0.2);
		odd.put("x", 1.0);
		odd.put("y", 6.0);
		odd.put("actor", 4.0);
		// Actor 4 has no entity here, so createBody returns null. The frames that follow must
		// still run with that body in the world.
		assertNull(level.createBody(odd));
		d.frames(2);
	}

	@Test
	public void aStoryWithoutAPortraitShows() throws Exception {
		d = new Device();
		// levels[1][1] is world 0, level 0, the level start(0, 0) opens.
		ConfigNode levels = (ConfigNode) GameManager.getInstance().getLuaRuntime().getGlobals().get("levels");
		((ConfigNode) ((ConfigNode) ((ConfigNode) levels.get(1)).get(1)).get("story")).set("Animation", null);
		start(0, 0);
		assertEquals("PhysicsScene StoryScreen", d.screens());
	}

	@Test
	public void levelButtonsRestartOpenTheMenuAndAfterTheCountdownTheResult() throws Exception {
		GameManager g = start(0, 1);
		g.getPhysicsScene().addScore(100);
		// (40, 40) restarts through a transition screen, and the score is back to 0.
		tap(40, 40);
		assertEquals("PhysicsScene TransitionScreen", d.screens());
		d.frames(40);
		assertEquals("PhysicsScene", d.screens());
		assertEquals(0f, field(g.getPhysicsScene(), "score"));
		// (130, 40) opens the menu, and (240, 300) resumes.
		tap(130, 40);
		assertEquals("PhysicsScene MenuScreen", d.screens());
		tap(240, 300);
		g.getPhysicsScene().addScore(400);
		d.frames(100);
		// After 100 frames the countdown is not over and DONE does nothing. After 100 more frames
		// DONE opens the result.
		tap(410, 755);
		assertEquals("PhysicsScene", d.screens());
		d.frames(100);
		tap(410, 755);
		assertEquals("PhysicsScene OptionScreen", d.screens());
		// The score of 400 is kept for (0, 1), and (0, 2) opens with 0.
		assertEquals(0, g.getStageMap().getCell(0, 2));
		assertEquals(400, g.getStageMap().getCell(0, 1));

		// In the result, (340, 525) is next, (240, 525) replays the same level and (140, 525) goes
		// to the chapter cards.
		tap(340, 525);
		d.frames(70);
		assertEquals("PhysicsScene chapter 0, level 2", d.screens() + " " + d.chapterAndLevel());
		pass(g);
		tap(240, 525);
		d.frames(70);
		assertEquals("PhysicsScene chapter 0, level 2", d.screens() + " " + d.chapterAndLevel());
		pass(g);
		tap(140, 525);
		d.frames(70);
		assertEquals("CardSelectScreen", d.screens());

		pass(start(2, 5));
		tap(340, 525);
		d.frames(70);
		// Passing the last level of the last chapter shows GameEndScreen the first time only. The
		// second pass goes straight to the cards.
		assertEquals("CardSelectScreen GameEndScreen", d.screens());
		tap(240, 400);
		assertEquals("CardSelectScreen", d.screens());
		pass(start(2, 5));
		tap(340, 525);
		d.frames(70);
		assertEquals("CardSelectScreen", d.screens());
	}

	@Test
	public void progressIsSavedAndLoadedAtTheNextStart() throws Exception {
		GameManager g = start(0, 0);
		// Taps through the story and the help until only the level is left.
		while (!d.screens().equals("PhysicsScene")) {
			tap(240, 400);
			d.frames(40);
		}
		pass(g);
		d.frames(2);
		tap(340, 525);
		d.frames(70);
		assertEquals("chapter 0, level 1", d.chapterAndLevel());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".GameData").exists());

		// A new Device makes a new GameManager, which loads .GameData. The loaded map shows 1000
		// for (0, 0), (0, 1) open and (0, 2) still locked.
		new Device();
		StageMap saved = GameManager.getInstance().getStageMap();
		assertNotSame(g, GameManager.getInstance());
		assertEquals(1000, saved.getCell(0, 0));
		assertEquals(0, saved.getCell(0, 1));
		assertEquals(-1, saved.getCell(0, 2));
	}
}
