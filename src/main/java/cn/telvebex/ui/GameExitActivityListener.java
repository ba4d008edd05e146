/*
 * Passes exit choices from GameExitActivity on to the ExitListener registered on BillingManager,
 * forwarding confirm and cancel only when both the manager instance and a listener exist.
 */
package cn.telvebex.ui;

import cn.telvebex.billing.BillingManager;
import cn.telvebex.billing.ExitListener;

final class GameExitActivityListener implements ExitListener
{

	final GameExitActivity activity;

	GameExitActivityListener(GameExitActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onConfirmExit()
	{
		// The activity is finished before the app's listener hears of the exit.
		activity.finish();

		if (BillingManager.getInstance() != null
				&& BillingManager.getInstance().getExitListener() != null)
			BillingManager.getInstance().getExitListener().onConfirmExit();
	}

	@Override
	public final void onCancelExit()
	{
		if (BillingManager.getInstance() != null
				&& BillingManager.getInstance().getExitListener() != null)
			BillingManager.getInstance().getExitListener().onCancelExit();
	}

}
