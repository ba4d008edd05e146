// Stand-in for the carrier billing SDK (not its code): only what the game's callers use.
package cn.telvebex.gamebilling;

import android.app.Activity;

/**
 * The SDK's environment set-up; the stand-in sets up nothing.
 */
public final class BillingEnvironment
{

	public static void init(Activity activity)
	{
	}

}
