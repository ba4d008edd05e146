/*
 * Process-wide singleton that holds the active sales channel name and switches start, exit and
 * per-level payment behaviour on it. Channel "CM" routes start and exit through LogoScreen and
 * gates levels with the billing view; "CT" gates levels with an SMS purchase activity; any other
 * name starts directly and exits through a dialog on Android. Level gates are read from the script
 * config under "gameChannel", keyed by the channel name, and tryAutoPay tells the caller whether
 * play can go on.
 */
package cn.zaldelor.game.channel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.script.vm.ConfigStore;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.game.ball.StageMap;
import cn.zaldelor.game.gravityremove.GameManager;

public final class PayChannel {

	private static final PayChannel INSTANCE = new PayChannel();

	/**
	 * Defaults to "General", which matches neither "CM" nor "CT".
	 */
	private String channelName;

	private PayChannel() {
		this.channelName = "General";
	}

	public static PayChannel getInstance() {
		return INSTANCE;
	}

	public void setChannel(String channel) {
		this.channelName = channel;
	}

	/**
	 * Returns true when the level at (stageIndex, subStageIndex) may be played and false once a
	 * payment flow has been started; off Android, or with no config node for the channel, it
	 * returns true.
	 */
	public boolean tryAutoPay(int stageIndex, int subStageIndex) {
		boolean ret = true;

		if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
			GameManager gameManager = GameManager.getInstance();

			ConfigStore configStore = gameManager.getLuaRuntime();

			ConfigRoot rootNode = (ConfigRoot) configStore.getRoot().getNode("gameChannel");
			if (rootNode != null) {

				ConfigNode channelNode = (ConfigNode) configStore.getNode(rootNode, this.channelName, null, null);
				if (channelNode != null) {

					AndroidApplication activity = (AndroidApplication) Gdx.app;

					if (this.channelName.equals("CM")) {
						ConfigNode billsNode = (ConfigNode) channelNode.getField("Bills");

						for (int a = 1; a <= billsNode.size(); ++a) {
							ConfigNode billNode = (ConfigNode) billsNode.getItem(a);
							// Only entries whose pay field is 0 gate a level; level holds stage
							// and sub-stage as items 1 and 2, e.g. level {2, 3} matches
							// tryAutoPay(2, 3).
							boolean flag = ValueConverter.toNumber(billNode.getField("pay")).intValue() == 0 ? true : false;

							if (flag) {
								ConfigNode levelNode = (ConfigNode) billNode.getField("level");

								if (stageIndex == ValueConverter.toNumber(levelNode.getItem(1)).intValue() &&
										subStageIndex == ValueConverter.toNumber(levelNode.getItem(2)).intValue()) {
									// A matching bill that is already activated lets the loop go
									// on; the first unactivated match opens the billing view and
									// ends the search.
									flag = cn.telvebex.billing.BillingManager.getActivateFlag(0);

									if (!flag) {
										ret = false;
										cn.telvebex.billing.BillingManager.runBillingView(new PayCallback(this, activity));
										break;
									}
								}
							}
						}
					} else if (this.channelName.equals("CT")) {
						StageMap stageMap = gameManager.getStageMap();

						// CT gates levels only while the stage map is enabled; finishStage(0)
						// disables it, after which this branch leaves ret true.
						if (stageMap.isEnabled()) {

							// Unlike CM, the CT entries are the channel node's own items rather
							// than a Bills field.
							for (int a = 1; a <= channelNode.size(); ++a) {
								ConfigNode itemNode = (ConfigNode) channelNode.getItem(a);
								boolean flag = ValueConverter.toNumber(itemNode.getField("pay")).intValue() == 0 ? true : false;

								if (flag) {
									ConfigNode levelNode = (ConfigNode) itemNode.getField("level");
									if (stageIndex == ValueConverter.toNumber(levelNode.getItem(1)).intValue() &&
											subStageIndex == ValueConverter.toNumber(levelNode.getItem(2)).intValue()) {
										String phone = ValueConverter.toText(itemNode.getField("phone"));
										String sms = ValueConverter.toText(itemNode.getField("sms"));
										String text = ValueConverter.toText(itemNode.getField("text"));

										ret = false;
										// The SMS activity is started on the Android UI thread
										// through the activity's handler.
										activity.getHandler().post(new SmsSendTask(this, activity, text, sms, phone));
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Only stage index 0 has an action, disabling the stage map and restarting the game; any other
	 * index does nothing.
	 */
	public static void finishStage(int stageIndex) {
		GameManager gameManager = GameManager.getInstance();
		StageMap stageMap = gameManager.getStageMap();

		switch (stageIndex) {
		case 0:
			stageMap.disable();
			gameManager.restart();
			break;
		}
	}

	public void showLogo() {
		GameManager gameManager = GameManager.getInstance();

		// CM shows the logo screen in start mode, which starts the game itself; other channels
		// start at once with sound enabled.
		if (this.channelName.equals("CM")) {
			LogoScreen logoScreen = new LogoScreen();
			logoScreen.setMode(0);
			gameManager.setScreen(logoScreen);
		} else {
			gameManager.startGame();

			SoundManager soundManager = SoundManager.getInstance();
			soundManager.enable();
			soundManager.playChannel(0);
		}
	}

	public void showExit() {
		GameManager gameManager = GameManager.getInstance();

		// Non-CM channels on Android post the confirm dialog to the UI thread; on other platforms
		// sound is turned off and the app exits without asking.
		if (this.channelName.equals("CM")) {
			LogoScreen logoScreen = new LogoScreen();
			logoScreen.setMode(1);
			gameManager.setScreen(logoScreen);
		} else if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
			AndroidApplication activity = (AndroidApplication) Gdx.app;
			activity.getHandler().post(new ExitDialog(this, activity));
		} else {
			SoundManager.getInstance().disable();
			Gdx.app.exit();
		}
	}

}
