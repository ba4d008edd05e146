// Stand-in for the carrier billing SDK (not its code): only what the game's callers use.
package cn.telvebex.ui;

import android.app.Activity;

/**
 * The SDK's exit screen; GameExitActivityListener only finishes it.
 */
public class GameExitActivity extends Activity
{
}
