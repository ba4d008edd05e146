/*
 * Restores game state on a Runnable by opening the private app file .GameData, wrapping it in a
 * DataInputStream and handing it to the screen's loadState. Any failure, a missing file included,
 * is silently ignored, so the screen keeps whatever state it already had.
 */
package cn.zaldelor.animation;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

final class GameDataLoader implements Runnable {
	private GameScreen state;
	private final AndroidApplication application;
	
	GameDataLoader(GameScreen state, AndroidApplication application) {
		this.state = state;
		this.application = application;
	}

	@Override
	public final void run() {
		DataInputStream ds = null;
		FileInputStream fs = null;
		try {
			fs = application.openFileInput(".GameData");
			ds = new DataInputStream(fs);
			state.loadState(ds);
		} catch (Throwable e) {
		} finally {
			try {
				// Closing the data stream first also closes the file stream it wraps, so the
				// second close has nothing left to release.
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

} // GameDataLoader
