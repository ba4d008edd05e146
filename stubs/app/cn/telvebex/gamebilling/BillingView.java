// Stand-in for the carrier billing SDK (not its code): only what the game's callers use.
package cn.telvebex.gamebilling;

import android.app.Activity;

/**
 * The SDK's billing view set-up; the stand-in keeps none of the CP parameters or bills.
 */
public final class BillingView
{

	public static void init(Activity activity, String cpid, String channelId, String gkey, String veryCode,
			BillingData[] cData)
	{
	}

}
