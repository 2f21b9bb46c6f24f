/*
 * Wraps android.util.Log so that each of the five levels writes only when the debug flag read from
 * NewscreenConst is true. With that flag set to false there, no level writes anything.
 */
package com.velnorio.newscreen_sdk.CustomFunction;

import android.util.Log;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;

/** * @Class			: NSLog * @Description	: 뉴스크린 로그 class * @img				: 사용법 : NSLog.d(TAG, message);
 */
public class NSLog {
	/**
	 * Checked again on every call, so the debug flag decides at call time whether a message
	 * reaches Log.
	 */
	private static NewscreenConst Const = new NewscreenConst();

	public static final void w(String TAG, String message) {
		if (Const.getIS_DEBUG_MODE()) {
			Log.w(TAG, message);
		}
	}

	public static final void i(String TAG, String message) {
		if (Const.getIS_DEBUG_MODE()) {
			Log.i(TAG, message);
		}
	}

	public static final void d(String TAG, String message) {
		if (Const.getIS_DEBUG_MODE()) {
			Log.d(TAG, message);
		}
	}

	public static final void v(String TAG, String message) {
		if (Const.getIS_DEBUG_MODE()) {
			Log.v(TAG, message);
		}
	}

	public static final void e(String TAG, String message) {
		if (Const.getIS_DEBUG_MODE()) {
			Log.e(TAG, message);
		}
	}

}
