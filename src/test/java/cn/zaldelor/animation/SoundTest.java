package cn.zaldelor.animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.screen.MenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import host.Device;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music channels loadSound sets, effects, sound on/off and pause. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private Device d;

	private void tap(int x, int y) {
		d.touch(MotionEvent.ACTION_DOWN, x, y);
		d.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Which channels play, e.g. "P-P--" (- silent or empty). */
	private static String music() throws Exception {
		Field f = SoundManager.class.getDeclaredField("channels");
		f.setAccessible(true);
		StringBuilder b = new StringBuilder();
		for (Music m : (Music[]) f.get(SoundManager.getInstance()))
			b.append(m != null && m.isPlaying() ? 'P' : '-');
		return b.toString();
	}

	/** Effects played so far (loaded from asset descriptors, they share one id: count them all). */
	private static int effects() throws Exception {
		Field f = Gdx.audio.getClass().getDeclaredField("soundPool");
		f.setAccessible(true);
		Object pool = shadowOf((SoundPool) f.get(Gdx.audio));
		Field played = pool.getClass().getDeclaredField("playedSounds");
		played.setAccessible(true);
		return ((java.util.List<?>) played.get(pool)).size();
	}

	@Test
	public void soundOnAtTheLogoThenMenuToggleAndLevelMusic() throws Exception {
		SoundManager sound = SoundManager.getInstance();
		sound.disable(); // off, as in a new process
		d = new Device();
		assertEquals("-----", music());
		tap(30, 780); // sound on
		assertTrue(sound.isEnabled());
		assertEquals("P----", music());

		GameManager g = GameManager.getInstance();
		g.clearScreen();
		MenuScreen menu = new MenuScreen();
		menu.setup(0);
		g.setScreen(menu);
		d.frame();
		assertEquals("PP---", music());
		int clicks = effects();
		tap(240, 580); // sound off: its click still sounds, then all music pauses
		assertFalse(sound.isEnabled());
		assertEquals("-----", music());
		assertEquals(clicks + 1, effects());
		tap(240, 580); // on again: silent click, music back
		assertTrue(sound.isEnabled());
		assertEquals("PP---", music());
		assertEquals(clicks + 1, effects());

		g.setLevel(1);
		g.startLevel(); // the level's music replaces the menu's
		d.frame();
		assertEquals("P-P--", music());

		sound.disable(); // at exit: all released, and none played again once sound is back on
		sound.enable();
		int played = effects();
		sound.playSound("click.ogg");
		assertEquals(played, effects());
	}
}
