/*
 * Handles the positive button of the exit dialog by setting the menu's exitRequested flag, which
 * MenuScreen.update then reads on the game thread.
 */
package cn.zaldelor.game.screen;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final ConfirmExitDialogTask task;
	
	ConfirmClickListener(ConfirmExitDialogTask task)
	{
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.task.screen.exitRequested = true;
	}
}
