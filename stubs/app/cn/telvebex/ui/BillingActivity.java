// Stand-in for the carrier billing SDK (not its code): only what the game's callers use.
package cn.telvebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The billing screen BillingManager.runBillingView starts. The stand-in answers unpaid: it only
 * says so and never sets the activation flag BillingManager.getActivateFlag reads. Back closes it.
 */
public class BillingActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		text.setText("计费服务不可用，未付费");
		setContentView(text);
	}

}
