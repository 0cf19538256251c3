/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at verbose, debug
 * and error levels.
 */
package net.torrario.avg.sh_deai;

import android.util.Log;

//ログ出力
public class LogUtil {
	public static void logv(String tag, String msg) { Log.v(tag, msg); }
	public static void logd(String tag, String msg) { Log.d(tag, msg); }
	public static void loge(String tag, String msg) { Log.e(tag, msg); }
}
