/*
 * Positive-button handler of the exit dialog: it turns sound off through SoundManager, then asks
 * libGDX to exit the application.
 */
package cn.zaldelor.game.channel;

import android.content.DialogInterface;

import com.badlogic.gdx.Gdx;

import cn.zaldelor.animation.SoundManager;

final class ExitClickListener implements DialogInterface.OnClickListener {

	final ExitDialog dialog;

	ExitClickListener(ExitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		SoundManager.getInstance().disable();
		Gdx.app.exit();
	}

}
