/*
 * Ties an ExitListener to a GameExitFinalActivity but does nothing on either confirm or cancel.
 */
package cn.telvebex.ui;

import cn.telvebex.billing.ExitListener;

final class GameExitFinalActivityListener implements ExitListener
{

	final GameExitFinalActivity activity;

	GameExitFinalActivityListener(GameExitFinalActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onConfirmExit()
	{
	}

	@Override
	public final void onCancelExit()
	{
	}

}
