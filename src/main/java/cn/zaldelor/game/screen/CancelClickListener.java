/*
 * Handles the negative button of the exit dialog by doing nothing, so MenuScreen.exitRequested
 * stays false and the menu remains.
 */
package cn.zaldelor.game.screen;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
	final ConfirmExitDialogTask task;
	
	CancelClickListener(ConfirmExitDialogTask task)
	{
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
