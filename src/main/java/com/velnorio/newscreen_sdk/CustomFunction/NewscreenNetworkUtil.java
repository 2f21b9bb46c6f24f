package com.velnorio.newscreen_sdk.CustomFunction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** * @Class			: NewscreenNetworkUtil * @Description	: 네트워크 연결 상태 확인 class
 */
public class NewscreenNetworkUtil {

	/**
	 * @method				: getConnectivityStatusNewVer
	 * @description		: 연결된 네트워크 종류 ("wifi", "mobile", "connected"), 연결이 없으면 "not_connected"
	 * @param				: Context
	 * @return				: String
	 */
	public static String getConnectivityStatusNewVer(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return "not_connected";
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		return "connected";
	}
}
