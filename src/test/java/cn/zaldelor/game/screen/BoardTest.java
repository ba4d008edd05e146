package cn.zaldelor.game.screen;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import cn.zaldelor.game.gravityremove.GameManager;
import host.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chapter select and the level board. Frames last 16 ms of the fake clock. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private Device d;
	private GameManager g;

	private void swipe(int from, int to) {
		d.touch(MotionEvent.ACTION_DOWN, from, 400);
		d.touch(MotionEvent.ACTION_MOVE, to, 400);
		d.touch(MotionEvent.ACTION_UP, to, 400);
		d.frames(30);
	}

	private void tap(int x, int y) {
		d.touch(MotionEvent.ACTION_DOWN, x, y);
		d.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Opens the chapter select from the main menu (Play), or the board of a chapter as the cards do. */
	private void open(boolean board, int chapter) throws Exception {
		d = new Device();
		g = GameManager.getInstance();
		g.getStageMap().expandGrid(0, 5); // chapter 1 passed: chapter 2 open
		g.clearScreen();
		MenuScreen m = new MenuScreen();
		m.setup(0);
		g.setScreen(m);
		d.frame();
		tap(240, 400);
		if (board) {
			g.clearScreen();
			g.setWorld(chapter);
			BoardScreen b = new BoardScreen();
			b.load();
			g.setScreen(b);
			d.frame();
		}
	}

	@Test
	public void swipeToAChapterAndOpenItsBoardOrLeaveToTheMenu() throws Exception {
		open(false, 0);
		assertEquals("CardSelectScreen", d.screens());
		swipe(400, 160); // chapter 2, centred exactly
		swipe(400, 170); // chapter 3: locked
		tap(240, 400);
		assertEquals("CardSelectScreen", d.screens());
		swipe(160, 400);
		tap(240, 400);
		assertEquals("BoardScreen", d.screens());
		assertEquals(1, g.getWorldIndex());
		d.key(KeyEvent.KEYCODE_BACK); // the board's back key: the cards again
		tap(440, 760); // exit button
		assertEquals("MenuScreen", d.screens());
		tap(240, 400);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("MenuScreen", d.screens());
	}

	@Test
	public void tapOnAnOpenLevelFadesOutAndStartsIt() throws Exception {
		open(true, 0);
		g.getStageMap().expandGrid(0, 3); // level 4 passed: level 5 open
		tap(240, 525); // level 5 of chapter 1
		d.frames(80);
		assertEquals("PhysicsScene", d.screens());
		assertEquals("chapter 0, level 4", d.chapterAndLevel());
	}

	@Test
	public void lockedAndUnpaidLevelsStayOnTheBoard() throws Exception {
		open(true, 1); // chapter 2: only level 1 open, and it needs the purchase (CM, unpaid)
		tap(240, 175);
		d.frames(80);
		assertEquals("BoardScreen", d.screens());
		tap(80, 175);
		d.frames(80);
		assertEquals("BoardScreen", d.screens());
		assertEquals("chapter 1, level 0", d.chapterAndLevel());
		assertTrue(d.news().toString().contains("BillingActivity"));
	}
}
