/*
 * Runs the game on a Device host with PayChannel set to "CM" or "CT" and checks what the pay and
 * exit flows do. Input is taps at screen coordinates and frames of the host clock. Results are
 * read from d.screens(), the screen stack, and d.news(), the host's log of activities, dialogs,
 * SMS and intents. The helpers bring the game to the tapped level of chapter 2, or to the quit
 * button of the main menu.
 */
package cn.zaldelor.game.channel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import cn.telvebex.billing.BillingManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.screen.MenuScreen;
import host.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pay channels: the CM logo, the pay check of chapter 2 level 1 (PAID_LEVEL), the exit. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private Device d;

	@Before
	public void soundStartsOff() {
		// SoundManager is a singleton that a new Device does not reset, and several tests assert
		// on isEnabled.
		SoundManager.getInstance().disable(); // as in a new process
	}

	private void tap(int x, int y) {
		d.touch(MotionEvent.ACTION_DOWN, x, y);
		d.touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Joined into one string, so contains and endsWith search the whole log.
	 */
	private String news() {
		return String.join("\n", d.news());
	}

	/** The board of chapter 2, its first level open (chapter 1 passed), on the given channel. */
	private void chapterTwoBoard(String channel) throws Exception {
		d = new Device();
		PayChannel.getInstance().setChannel(channel);
		GameManager g = GameManager.getInstance();
		// This opens chapter 2, as StageMapTest shows for expandGrid(0, 5).
		g.getStageMap().expandGrid(0, 5);
		g.setWorld(1);
		g.restart();
		d.frames(2);
		// Read and dropped here, so the next news() holds only what the tap causes.
		d.news();
		tap(80, 175); // level 1
	}

	/** Quit on the main menu. */
	private void quit(String channel) throws Exception {
		d = new Device();
		PayChannel.getInstance().setChannel(channel);
		GameManager.getInstance().clearScreen();
		MenuScreen menu = new MenuScreen();
		menu.setup(0);
		GameManager.getInstance().setScreen(menu);
		d.frames(2);
		d.news();
		// (240, 700) is the quit button, which MenuTest also taps.
		tap(240, 700);
	}

	@Test
	public void logoSoundOnInitialisesBillingThenStartsTheGame() throws Exception {
		Object before = BillingManager.getInstance();
		d = new Device();
		assertEquals("LogoScreen", d.screens());
		// Creating the Device replaces the BillingManager instance.
		assertNotSame(before, BillingManager.getInstance());
		tap(30, 780);
		assertTrue(SoundManager.getInstance().isEnabled());
		d.frames(160);
		assertEquals("SlideshowScreen", d.screens());
	}

	@Test
	public void logoWaitsForAChoiceAndSoundOffKeepsItOff() throws Exception {
		d = new Device();
		// A tap away from the two sound buttons is not a choice, so the logo stays.
		tap(240, 400);
		d.frames(160);
		assertEquals("LogoScreen", d.screens());
		tap(450, 780);
		d.frames(160);
		assertFalse(SoundManager.getInstance().isEnabled());
		assertEquals("SlideshowScreen", d.screens());
	}

	@Test
	public void cmPaidLevelRunsTheBillingViewUntilActivated() throws Exception {
		chapterTwoBoard("CM");
		String n = news();
		assertTrue(n, n.contains("cn.telvebex.ui.BillingActivity"));
		d.runActivity();
		d.back();
		d.frames(70);
		// Closing the billing screen unpaid leaves the board, and level 1 does not start.
		assertEquals("BoardScreen", d.screens());
		assertTrue(GameManager.canSelect(0, 1)); // a free level
		// the billing service's record of a purchase on this device
		String imei = ((TelephonyManager) d.game.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// With this flag written, the same tap on level 1 now reaches PhysicsScene.
		d.game.getSharedPreferences("activate", Context.MODE_PRIVATE).edit().putBoolean("activate_flag_0_" + imei, true).commit();
		tap(80, 175);
		d.frames(70);
		assertEquals("PhysicsScene", d.screens());
	}

	@Test
	public void ctSmsFailureAllowsARetryAndAPaidSendUnlocks() throws Exception {
		chapterTwoBoard("CT");
		assertTrue(news().contains("SendSMSActivity"));
		d.runActivity();
		d.press("confirmButton");
		String failed = news();
		assertTrue(failed, failed.contains("sms to 10660000: GR01 (carrier answers failed)"));
		// No "finished" entry means the SMS screen stays open, so the send can be retried.
		assertFalse(failed, failed.contains("finished"));
		// The host answers the next send as delivered.
		d.smsResult = Activity.RESULT_OK;
		d.press("confirmButton"); // the retry
		assertTrue(news().contains("activity finished: SendSMSActivity"));
		d.frames(2);
		tap(80, 175);
		d.frames(70);
		assertEquals("PhysicsScene", d.screens());
		// Indices are zero-based: chapter 2, level 1.
		assertEquals("chapter 1, level 0", d.chapterAndLevel());
	}

	@Test
	public void cmExitOffersMoreGamesThenExits() throws Exception {
		quit("CM");
		// On "CM", quitting stacks LogoScreen over the menu.
		assertEquals("MenuScreen LogoScreen", d.screens());
		tap(450, 780); // back to the menu
		assertEquals("MenuScreen", d.screens());
		tap(240, 700);
		tap(30, 780); // exit
		// The first tap at (30, 780) is exit, and it turns sound off. A second tap at the same
		// place opens more games, then exits.
		assertFalse(SoundManager.getInstance().isEnabled());
		tap(30, 780); // more games
		String n = news();
		assertTrue(n, n.contains("VIEW cat=[android.intent.category.BROWSABLE] dat=http://game.10086.cn/a/?utm=pl3"));
		assertTrue(n, n.endsWith("exit"));
	}

	@Test
	public void ctExitDialogOkExitsCancelStays() throws Exception {
		quit("CT");
		// On "CT", quitting shows a dialog instead, and only its positive button exits.
		assertTrue(news().startsWith("dialog:"));
		d.dialog("negative");
		assertEquals("MenuScreen", d.screens());
		assertFalse(news().contains("exit"));
		tap(240, 700);
		d.dialog("positive");
		assertTrue(news().endsWith("exit"));
	}
}
