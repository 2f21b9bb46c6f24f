package com.velnorio.newscreen_sdk.CustomFunction;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class NewscreenGetDeviceInfo {
	private String TAG = NewscreenGetDeviceInfo.class.getSimpleName();
	private Context m_context;
	TelephonyManager telephony;
	
	public NewscreenGetDeviceInfo(Context m_context) {
		super();
		this.m_context = m_context;
		telephony = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * @method				: getUUID
	 * @description		: 디바이스 UUID
	 * @param				: 
	 * @return				: String
	 */
	public String getUUID() {
		String uuid = "";
		String tmDevice, tmSerial, androidId;
		
		tmDevice = "" + telephony.getDeviceId();
		tmSerial = "" + telephony.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uuid = deviceUuid.toString();
		if(uuid == null) uuid = "";
		
		if(uuid.equals("")) uuid = tmSerial;
		if(uuid == null) uuid = "";
		
		if(uuid.equals("")) uuid = tmDevice;

		return uuid;
	}
	
	/**
	 * @method				: getDeviceId
	 * @description		: 디바이스 Id
	 * @param				: 
	 * @return				: String
	 */
	public String getDeviceId() {
		return telephony.getDeviceId();
	}
	
	/**
	 * @method				: getSimSerialNumber
	 * @description		: 디바이스 SimNumber
	 * @param				: 
	 * @return				: String
	 */
	public String getSimSerialNumber() {
		return telephony.getSimSerialNumber();
	}

	/**
	 * @method				: getAppVersion
	 * @description		: 앱 버전 가져오기
	 * @param				: null
	 * @return				: String
	 */
	public String getAppVersion() {
		String app_version = "";
		PackageInfo info = null;
		try {
			info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			app_version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return app_version;
	}

	/**
	 * @method				: getAppVersionCode
	 * @description		: 앱 버전 코드 가져오기
	 * @param				: null
	 * @return				: int
	 */
	public int getAppVersionCode() {
		int app_version_code = 0;
		PackageInfo info = null;
		try {
			info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			app_version_code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return app_version_code;
	}
	
	/**
	 * @method				: getNetworkOperator
	 * @description		: 이동통신 사업자 정보
	 * @param				: null
	 * @return				: String
	 */
	public String getNetworkOperator() {
		String network_operator = telephony.getNetworkOperatorName();

		return network_operator;
	}
	
	/**
	 * @method				: getDeviceInfo
	 * @description		: 디바이스 정보
	 * @param				: null
	 * @return				: String
	 */
	public String getDeviceInfo() {
		String device = "";
		String device_model = Build.MODEL;
		String device_brand = Build.BRAND;
		device = device_brand + "/" + device_model;
		
		return device;
	}
	
	/**
	 * @method				: getApiLevel
	 * @description		: Api Level
	 * @param				: null
	 * @return				: int
	 */
	public int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * @method				: isMyServiceRunning
	 * @description		: 주어진 서비스가 실행되고 있는지 확인한다
	 * @param				: serviceClass
	 * @return				: boolean
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if(serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @method				: getHp
	 * @description		: 핸드폰 번호 가져오기
	 * @param				: 
	 * @return				: String
	 */
	public String getHp() {
		String hp = telephony.getLine1Number();
		
		if(hp == null){
			hp = "";
		}else{
			hp = hp.replace("+82", "0");
			hp = hp.replace(" ", "");
		}
		 
		return hp;
	}

	/**
	 * @method				: getIp
	 * @description		: 아이피정보
	 * @param				: null
	 * @return				: String
	 */
	public String getIp() {
		try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ipAddress = inetAddress.getHostAddress();
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {}
		
		return "";
	}
}
