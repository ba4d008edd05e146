package cn.zaldelor.game.screen;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Posted to the Android UI thread by MenuScreen's action 2. It opens the button's url in a browser.
 */
final class OpenUrlTask implements Runnable
{
	final MenuScreen screen;

	private final String url;

	private final AndroidApplication activity;
	
	OpenUrlTask(MenuScreen screen, String url, AndroidApplication activity)
	{
		this.screen = screen;
		this.url = url;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
	}
}
