/*
 * Builds and shows the exit confirmation dialog, with its title, message and button labels taken
 * from GameScreen strings. It must run on the Android UI thread, so MenuScreen posts it through
 * the activity's handler. The confirm listener sets the screen's exitRequested flag, and the
 * cancel listener changes nothing.
 */
package cn.zaldelor.game.screen;

import android.app.AlertDialog;

import cn.zaldelor.animation.GameScreen;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class ConfirmExitDialogTask implements Runnable
{
	final MenuScreen screen;

	private final AndroidApplication activity;
	
	ConfirmExitDialogTask(MenuScreen screen, AndroidApplication activity)
	{
		this.screen = screen;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(GameScreen.getString(8));
		builder.setMessage(GameScreen.getString(9));
	        
		builder.setPositiveButton(GameScreen.getString(6), new ConfirmClickListener(this));
	    builder.setNegativeButton(GameScreen.getString(7), new CancelClickListener(this));
	    builder.show();
	}
}
