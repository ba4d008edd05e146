/*
 * Android entry point that starts libGDX with a new GameManager and default backend settings; the
 * GameManager constructor makes it the instance that getInstance returns.
 */
package cn.zaldelor.game.gravityremove;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * The launcher Activity: runs GameManager with libGDX's Android backend.
 */
public class MainActivity extends AndroidApplication {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(new GameManager(), new AndroidApplicationConfiguration());
	}

}
