package cn.zaldelor.animation;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class GameDataSaver implements Runnable {
	private GameScreen state;
	private final AndroidApplication application;
	
	GameDataSaver(GameScreen state, AndroidApplication application) {
		this.state = state;
		this.application = application;
	}

	@Override
	public final void run() {
		DataOutputStream ds = null;
		FileOutputStream fs = null;
		try {
			// Mode 0 is Android's private mode, which replaces any existing file.
			fs = application.openFileOutput(".GameData", 0);
			ds = new DataOutputStream(fs);
			// Errors are swallowed, so a failed save can leave a truncated file behind.
			state.saveState(ds);
		} catch (Throwable e) {
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
			}
		}		
	}

} // GameDataSaver
