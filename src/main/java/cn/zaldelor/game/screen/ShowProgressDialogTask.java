/*
 * Creates, stores and shows a non-cancellable progress dialog for LoadingScreen on the Android UI
 * thread; storing it in the screen's field lets the later cancel task close it.
 */
package cn.zaldelor.game.screen;

import android.app.ProgressDialog;

import cn.zaldelor.animation.GameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

final class ShowProgressDialogTask implements Runnable
{
	final LoadingScreen screen;
	
	ShowProgressDialogTask(LoadingScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public final void run()
	{
		screen.progressDialog = new ProgressDialog((AndroidApplication)Gdx.app);
		screen.progressDialog.setMessage(GameScreen.getString(5));
		screen.progressDialog.setCancelable(false);
		screen.progressDialog.show();
	}
}
