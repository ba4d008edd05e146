/*
 * Saves game state on a Runnable. The screen's saveState writes into .GameData.tmp, and that file
 * is closed and then renamed over .GameData.
 */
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
			// Mode 0 is the private mode and truncates any leftover temporary file from an earlier
			// attempt.
			fs = application.openFileOutput(".GameData.tmp", 0);
			ds = new DataOutputStream(fs);
			// The state replaces the save only once it is fully written, so a failed save keeps the
			// old one.
			state.saveState(ds);
			// Closed before the rename so the file is complete and released when it is moved; the
			// repeat close in finally then does nothing.
			ds.close();
			application.getFileStreamPath(".GameData.tmp").renameTo(application.getFileStreamPath(".GameData"));
		} catch (Throwable e) {
			e.printStackTrace();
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
