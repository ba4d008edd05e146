/*
 * Receives the SMS send result for SendSMSActivity: on RESULT_OK it finishes the paid stage
 * through PayChannel.finishStage, shows a success toast, unregisters itself and closes the
 * activity; on any other code it shows a failure toast, sets sendFailed and re-enables the send
 * button for a retry.
 */
package cn.zaldelor.game.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class SmsResultReceiver extends BroadcastReceiver {

	final SendSMSActivity activity;

	SmsResultReceiver(SendSMSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			activity.confirmButton.setEnabled(false);

			PayChannel.getInstance();
			PayChannel.finishStage(activity.payIndex);

			Toast.makeText(activity, "购买成功，正在返回游戏，请稍候……", Toast.LENGTH_LONG).show();
			activity.unregisterReceiver(activity.smsReceiver);
			activity.finish();
			break;
		default:
			Toast.makeText(activity, "发送短信失败，请稍候再试", Toast.LENGTH_SHORT).show();
			activity.sendFailed = true;
			activity.sendButton.setEnabled(true);
			break;
		}
	}

}
