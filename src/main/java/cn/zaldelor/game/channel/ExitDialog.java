/*
 * Runnable that PayChannel.showExit posts to the Android UI thread; it builds and shows a confirm
 * dialog whose title, message and button labels come from GameScreen string indices. The positive
 * button is wired to ExitClickListener and the negative one to ExitCancelListener.
 */
package cn.zaldelor.game.channel;

import android.app.AlertDialog;

import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.zaldelor.animation.GameScreen;

final class ExitDialog implements Runnable {

	private final AndroidApplication activity;
	final PayChannel channel;

	ExitDialog(PayChannel channel, AndroidApplication activity) {
		this.channel = channel;
		this.activity = activity;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(GameScreen.getString(11));
		builder.setMessage(GameScreen.getString(12));
		builder.setPositiveButton(GameScreen.getString(6), new ExitClickListener(this));
		builder.setNegativeButton(GameScreen.getString(7), new ExitCancelListener(this));
		builder.show();
	}

}
