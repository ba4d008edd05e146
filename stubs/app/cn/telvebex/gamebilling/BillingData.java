// Stand-in for the carrier billing SDK (not its code): only what the game's callers use.
package cn.telvebex.gamebilling;

/**
 * One bill of the game: name, code, description, price. The stand-in keeps nothing.
 */
public final class BillingData
{

	public BillingData(String name, String code, String description, int price)
	{
	}

}
