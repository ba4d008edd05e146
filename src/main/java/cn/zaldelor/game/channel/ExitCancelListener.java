/*
 * Dismisses the exit dialog when its cancel button is pressed, so the game keeps running; it holds
 * the ExitDialog that created it.
 */
package cn.zaldelor.game.channel;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {

	final ExitDialog dialog;

	ExitCancelListener(ExitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Cancel stays in the game.
		dialoginterface.dismiss();
	}

}
