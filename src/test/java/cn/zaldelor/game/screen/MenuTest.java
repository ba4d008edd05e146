/*
 * Covers the slideshow after the logo and the main menu's buttons, including sound, links,
 * chapters, help and about. It also covers the in-level menu, with its resume, leave-with-confirm
 * and main-menu buttons. Taps go to fixed screen coordinates, and results are read from
 * d.screens(), d.news() and the shadowed alert dialog. The menu helper builds either kind of menu
 * directly, skipping the slideshow.
 */
package cn.zaldelor.game.screen;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.script.vm.ConfigStore;
import host.Device;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The slides, the main and in-level menus, help and about. Frames last 16 ms of the fake clock. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Device d;

	private void tap(int x, int y) {
		d.touch(MotionEvent.ACTION_DOWN, x, y);
		d.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Opens a menu as the slides (type 0) or a level (type 1, on level 1-2) do. */
	private GameManager menu(int type) throws Exception {
		d = new Device();
		GameManager g = GameManager.getInstance();
		g.clearScreen();
		if (type == 1) {
			g.setLevel(1);
			g.replayLevel();
			g.openMenu();
		} else {
			MenuScreen m = new MenuScreen();
			m.setup(0);
			g.setScreen(m);
		}
		d.frame();
		return g;
	}

	@Test
	public void logosThenLoadingThenTitleThenATapOpensTheMenu() throws Exception {
		d = new Device();
		tap(30, 780); // sound on
		d.frames(200);
		tap(240, 400); // the logos: no menu yet
		assertEquals("SlideshowScreen", d.screens());
		// Frames run until the first alert dialog shows, for at most 400 frames.
		for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			d.frame();
		tap(240, 400); // the title slides have just begun
		assertEquals("SlideshowScreen", d.screens());
		d.frames(200);
		android.app.AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog that appeared is the loading one. After 200 more frames it is closed, and
		// only then does a tap open the menu.
		assertEquals("Loading...", org.robolectric.Shadows.shadowOf(loading).getMessage().toString());
		assertFalse("loading dialog closed", loading.isShowing());
		tap(240, 400);
		assertEquals("MenuScreen", d.screens());
	}

	@Test
	public void mainMenuButtons() throws Exception {
		menu(0);
		// Enabling first makes the first tap at y 580 a switch to off.
		SoundManager.getInstance().enable();
		tap(240, 580);
		assertFalse(SoundManager.getInstance().isEnabled());
		tap(240, 580);
		assertTrue(SoundManager.getInstance().isEnabled());
		// Drops older entries, so the check below sees only the link tap.
		d.news();
		tap(240, 640);
		assertTrue(d.news().toString().contains("act=android.intent.action.VIEW dat=http://game.10086.cn/a/?utm=pl3"));
		int[] ys = {400, 460, 520, 700};
		String[] shown = {"CardSelectScreen", "MenuScreen HelpScreen", "MenuScreen HelpScreen", "MenuScreen LogoScreen"};
		for (int i = 0; i < ys.length; i++) {
			tap(240, ys[i]);
			assertEquals(shown[i], d.screens());
			// The last button leaves LogoScreen on top, so the loop ends before pressing back.
			if (i == 3)
				break;
			d.key(KeyEvent.KEYCODE_BACK); // back from the chapters, help and about
			assertEquals("MenuScreen", d.screens());
		}
	}

	@Test
	public void levelMenuResumesLeavesAfterConfirmOrGoesToMainMenu() throws Exception {
		GameManager g = menu(1);
		assertEquals("PhysicsScene MenuScreen", d.screens());
		// (240, 300) resumes the level and removes the menu.
		tap(240, 300);
		assertEquals("PhysicsScene", d.screens());
		g.openMenu();
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("PhysicsScene", d.screens());
		g.openMenu();
		// Leaving asks first: Cancel keeps the menu, and OK goes to the board and drops the level.
		tap(240, 440);
		assertTrue(d.news().toString().contains("[OK] [Cancel]"));
		d.dialog("negative");
		assertEquals("PhysicsScene MenuScreen", d.screens());
		tap(240, 440);
		d.dialog("positive");
		assertEquals("BoardScreen", d.screens());
		assertNull(g.getPhysicsScene());
		g.replayLevel();
		g.openMenu();
		// (240, 510) goes straight to the main menu.
		tap(240, 510);
		assertEquals("MenuScreen", d.screens());
	}

	@Test
	public void helpPagesTurnOnATapAndTheCornerCloses() throws Exception {
		GameManager g = menu(0);
		ConfigStore lua = g.getLuaRuntime();
		ConfigRoot load = (ConfigRoot) lua.getGlobals().get("load");
		// Wraps the Lua gameHelp so its text is repeated 9 times, joined by newlines. That makes
		// it long enough to need a second page.
		lua.call((ConfigRoot) lua.call(load, "local h = gameHelp gameHelp = function(s) local t = h(s) t.text = string.rep(t.text, 9, '\\n') return t end", null, null), null, null, null);
		tap(240, 460);
		// The help screen is the first child of the MenuScreen, which is the first child of the
		// game.
		Object help = ((MenuScreen) g.getChildren().iterator().next()).getChildren().iterator().next();
		Field page = HelpScreen.class.getDeclaredField("pageIndex");
		page.setAccessible(true);
		tap(240, 400);
		// pageIndex is zero-based, so 1 is the second page.
		assertEquals(1, page.get(help));
		tap(450, 750);
		assertEquals("MenuScreen", d.screens());
	}
}
