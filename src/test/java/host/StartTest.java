package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.game.gravityremove.GameManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game through its launcher Activity, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsTheGameOnTheLogo() throws Exception {
		Device device = new Device();
		device.frames(5);
		assertNotNull(GameManager.getInstance());
		assertTrue(device.screens(), device.screens().contains("LogoScreen"));
	}
}
