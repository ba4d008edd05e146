package cn.telvebex.billing;

/**
 * 退出接口
 */
public interface ExitListener
{
	/**
	 * 确定退出
	 */
	void onConfirmExit();

	/**
	 * 取消退出
	 */
	void onCancelExit();
}
