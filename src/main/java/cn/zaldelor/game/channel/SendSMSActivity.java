package cn.zaldelor.game.channel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Buys a level by SMS (channel CT). SmsSendTask starts it with the extras payIndex, msgText,
 * smsMsg and phone; the send result reaches SmsResultReceiver, which unlocks on success and
 * allows a retry on failure.
 */
public final class SendSMSActivity extends Activity {

	/** Action of the broadcast the sent-result PendingIntent delivers to smsReceiver. */
	public static final String ACTION_SMS_SENT = "cn.zaldelor.game.channel.SMS_SENT";

	// One button confirms the purchase and sends the SMS: SmsResultReceiver disables it as
	// confirmButton once paid and enables it again as sendButton for a retry.
	Button confirmButton;
	Button sendButton;
	int payIndex;
	SmsResultReceiver smsReceiver;
	boolean sendFailed;

	private String smsMsg;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		this.payIndex = intent.getIntExtra("payIndex", 0);
		this.smsMsg = intent.getStringExtra("smsMsg");
		this.phone = intent.getStringExtra("phone");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView text = new TextView(this);
		text.setText(intent.getStringExtra("msgText"));
		layout.addView(text);

		Button button = new Button(this);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		layout.addView(button);
		this.confirmButton = button;
		this.sendButton = button;

		setContentView(layout);

		this.smsReceiver = new SmsResultReceiver(this);
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(this.smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(this.smsReceiver, filter);
	}

	void send() {
		this.sendButton.setEnabled(false);
		this.sendFailed = false;

		Intent sent = new Intent(ACTION_SMS_SENT);
		sent.setPackage(getPackageName());
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, sent, PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(this.phone, null, this.smsMsg, sentIntent, null);
	}

	@Override
	protected void onDestroy() {
		// SmsResultReceiver unregisters smsReceiver itself after a successful send.
		try {
			unregisterReceiver(this.smsReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

}
