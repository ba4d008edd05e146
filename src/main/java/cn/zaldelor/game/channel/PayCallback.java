/*
 * Billing callback that PayChannel.tryAutoPay hands to the billing view; it keeps the channel and
 * Android activity it was created with.
 */
package cn.zaldelor.game.channel;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class PayCallback implements cn.telvebex.billing.BillingCallback {

	private final AndroidApplication activity;
	final PayChannel channel;

	PayCallback(PayChannel channel, AndroidApplication activity) {
		this.channel = channel;
		this.activity = activity;
	}

}
