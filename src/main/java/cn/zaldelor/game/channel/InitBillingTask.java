/*
 * Carries the app ID, key, pay codes and bill list from the LogoScreen that builds it to the
 * thread that runs it, then passes them in one call to the billing library's initializeApp.
 */
package cn.zaldelor.game.channel;

import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.telvebex.billing.BillingManager;
import cn.telvebex.gamebilling.BillingData;

final class InitBillingTask implements Runnable {

	private final AndroidApplication activity;
	private final String appID;
	private final String appKey;
	private final String payCode_sms;
	private final String payCode_debug;
	private final BillingData[] bills;
	final LogoScreen screen;

	InitBillingTask(LogoScreen screen, AndroidApplication activity, String appID, String appKey, String payCode_sms,
			String payCode_debug, BillingData[] bills) {
		this.screen = screen;
		this.activity = activity;
		this.appID = appID;
		this.appKey = appKey;
		this.payCode_sms = payCode_sms;
		this.payCode_debug = payCode_debug;
		this.bills = bills;
	}

	/**
	 * The values are fixed at construction, so every run passes the same ones.
	 */
	@Override
	public void run() {
		// gameCM's values in their order: cpid, channelId, gkey, veryCode.
		BillingManager.initializeApp(activity, appID, appKey, payCode_sms, payCode_debug, bills);
	}

}
