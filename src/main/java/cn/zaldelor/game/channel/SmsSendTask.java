/*
 * Runnable that PayChannel.tryAutoPay posts to the Android UI thread; it opens SendSMSActivity,
 * passing the display text, SMS body and phone number as extras.
 */
package cn.zaldelor.game.channel;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class SmsSendTask implements Runnable {

	private final AndroidApplication activity;
	private final String text;
	private final String smsMsg;
	private final String phone;
	final PayChannel channel;

	SmsSendTask(PayChannel channel, AndroidApplication activity, String text, String smsMsg, String phone) {
		this.channel = channel;
		this.activity = activity;
		this.text = text;
		this.smsMsg = smsMsg;
		this.phone = phone;
	}

	@Override
	public void run() {
		Intent i = new Intent();
		i.setClass(activity, SendSMSActivity.class);

		Bundle bd = new Bundle();
		// payIndex is always 0 here, the only index PayChannel.finishStage acts on.
		bd.putInt("payIndex", 0);
		bd.putString("msgText", this.text);
		bd.putString("smsMsg", this.smsMsg);
		bd.putString("phone", this.phone);

		i.putExtras(bd);
		activity.startActivity(i);
	}
}
