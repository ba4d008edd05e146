/*
 * Keeps one process-wide BillingManager, created by initializeApp and read by every other static
 * entry point through getInstance. runBillingView and getActivateFlag throw a RuntimeException
 * when that instance is missing, so initializeApp must run first. initializeApp prepares
 * BillingEnvironment and BillingView with the CP parameters. It also records whether OPL property
 * files exist, which later steers openBrowser. runBillingView keeps the callback and launches
 * BillingActivity, getActivateFlag reads a stored per-section flag, and the exit listener is held
 * here for other classes to read.
 */
package cn.telvebex.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.telvebex.gamebilling.BillingData;
import cn.telvebex.gamebilling.BillingEnvironment;
import cn.telvebex.gamebilling.BillingView;
import cn.telvebex.ui.BillingActivity;

import java.io.File;

/**
 * 计费管理
 */
public final class BillingManager
{

	/**
	 * 计费管理唯一实例
	 */
	private static BillingManager instance = null;

	/**
	 * 应用程序Activity
	 */
	private Activity activity = null;
	/**
	 * 应用程序Context
	 */
	private Context context = null;
	/**
	 * 退出接口
	 */
	private ExitListener exitListener;
	/**
	 * 计费回调监听
	 */
	private BillingCallback callback = null;
	/**
	 * 是否使用OPL的浏览器
	 */
	private boolean useOplBrowser = false;

	/**
	 * CP参数初始化
	 * 
	 * @param activity
	 * @param cpid
	 * @param channelId
	 * @param gkey
	 * @param veryCode
	 * @param cData
	 *            计费数据对象数组
	 */
	public static void initializeApp(Activity activity, String cpid, String channelId, String gkey, String veryCode, BillingData[] cData)
	{
		BillingEnvironment.init(activity);
		// Replaces any earlier instance, so calling initializeApp again drops a stored callback
		// and exit listener.
		instance = new BillingManager(activity);
		// True when either property file exists; openBrowser reads it to choose the browser
		// component.
		instance.useOplBrowser = new File("/opl/etc/properties.xml").exists() ||
				new File("/opl/etc/product_properties.xml").exists();
		BillingView.init(activity, cpid, channelId, gkey, veryCode, cData);
	}

	/**
	 * 打开浏览器
	 * @param context
	 * @param url
	 */
	public static void openBrowser(Context context, String url)
	{
		if (context != null)
		{
			try
			{
				// Both branches build a VIEW intent for the same URL and differ only in category
				// and explicit browser component; the OPL path also needs an API level above 7.
				Intent it;
				// OPL系统且SDK版本大于7时使用OPL的浏览器
				if ((getInstance().useOplBrowser) && (Build.VERSION.SDK_INT > 7))
				{
					it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					it.addCategory(Intent.CATEGORY_LAUNCHER);
					it.setComponent(new ComponentName("oms.browser", "oms.browser.BrowserActivity"));
				}
				else
				{
					it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					it.addCategory(Intent.CATEGORY_BROWSABLE);
					it.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
				}
				// If the named component is absent, startActivity throws and the catch only prints
				// it; the same happens before initializeApp, when getInstance() is null.
				context.startActivity(it);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 运行计费
	 * 
	 * @param callback
	 */
	public static void runBillingView(BillingCallback callback)
	{
		if (getInstance() == null || getInstance().context == null)
			throw new RuntimeException("Please call initializeApp before runBillingView");

		if (callback == null)
			throw new RuntimeException("GameBillingCallback can not be null");

		// Only one callback is kept; each call replaces the previous one.
		getInstance().callback = callback;
		Context context = getInstance().context;
		Intent intent = new Intent();
		intent.putExtra("index", 0);
		intent.putExtra("billingType", 2);
		intent.putExtra("setFlag", false);
		// The class name is bound to this app's own package, so the launch targets BillingActivity
		// inside this application.
		intent.setClassName(context.getPackageName(), BillingActivity.class.getName());
		context.startActivity(intent);
	}

	/**
	 * 方法描述：判断游戏某个版块是否已经激活
	 * 
	 * @param index
	 *            游戏版块Index
	 * @return
	 */
	public static boolean getActivateFlag(int index)
	{
		if (getInstance() == null || getInstance().context == null)
			throw new RuntimeException("Please call initializeApp before getActivateFlag");

		String imei = ((TelephonyManager) getInstance().context.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		// The flag is kept per section and per device: index 3 reads activate_flag_3_ followed by
		// the device ID, or by null if none is returned, and an absent key reads as false.
		String key = "activate_flag_" + index + "_" + imei;
		SharedPreferences sp = getInstance().context.getSharedPreferences("activate",
				Activity.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	private BillingManager(Activity activity)
	{
		this.activity = activity;
		// Both fields refer to the same Activity.
		this.context = this.activity;
	}

	/**
	 * 获取计费管理的唯一实例
	 * 
	 * @return
	 */
	public static BillingManager getInstance()
	{
		return instance;
	}

	/**
	 * 获取退出的监听
	 * 
	 * @return
	 */
	public final ExitListener getExitListener()
	{
		return exitListener;
	}

	/**
	 * 设置退出的监听
	 * 
	 * @param listener
	 */
	public final void setExitListener(ExitListener listener)
	{
		exitListener = listener;
	}

}
