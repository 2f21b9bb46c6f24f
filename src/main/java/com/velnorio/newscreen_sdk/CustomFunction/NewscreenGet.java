/*
 * Builds the encoded query strings sent to the server and decodes the replies. The encoders append
 * the date, app version, stored consumer_seq and IPv4 address to the content. They then add the
 * package name and device id, Base64-encode, reverse the characters and URL-encode with euc-kr.
 * The decoders apply the inverse steps in reverse order. The "2" pair also passes the reversed
 * text through set_co / get_co. The static fields package_name, device_id and
 * newscreenGetDeviceInfo are overwritten by each call and shared across all callers.
 */
package com.velnorio.newscreen_sdk.CustomFunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/** * @Class			: NewscreenGet * @Description	: 뉴스크린 공용 함수 및 보안에 대한 부분은 수정 금지하여 주시기 바랍니다.  */
public class NewscreenGet {
	private static String TAG = NewscreenGet.class.getSimpleName();
	private static NewscreenConst Const = new NewscreenConst();
	private static NewscreenGetDeviceInfo newscreenGetDeviceInfo;

	// device info
	private static String package_name, device_id;

	/**
	 * @method				: getBase64encode
	 * @description		: base64encode
	 * @param				: String
	 * @return				: String
	 */
	public static String getBase64encode(String content) {
		// NO_WRAP keeps the output on one line so it can be used as a single query value; the
		// bytes use the platform default charset.
		return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * @method				: getBase64encode
	 * @description		: base64encode
	 * @param				: String
	 * @return				: String
	 */
	public static String getBase64encode(String content, Context context) {
		// Without READ_PHONE_STATE this returns "" instead of encoding the content without the
		// device id.
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
			return "";

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		package_name = context.getPackageName();
		// If getDeviceId returns null, the concatenation below appends the text "null".
		device_id = manager.getDeviceId();

		// adding extra custom data
		content += "&p=" + package_name + "&d=" + device_id;

		return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * @method				: getBase64encodeForGonggam
	 * @description		: base64encode
	 * @param				: String
	 * @return				: String
	 */
	public static String getBase64encodeForGonggam(String content, Context context) {
		// The context is not used: the result equals the one-argument getBase64encode and carries
		// no device fields.
		return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * @method				: getBase64decode
	 * @description		: base64decode
	 * @param				: String
	 * @return				: String
	 */
	public static String getBase64decode(String content) {
		String decode_msg = "";

		try {
			// Invalid Base64 throws IllegalArgumentException, which is caught, so the method
			// returns "" for bad input.
			decode_msg = new String(Base64.decode(content, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return decode_msg;
	}

	/**
	 * @method				: getURLEncode
	 * @description		: URLEncode
	 * @param				: String
	 * @return				: String
	 */
	public static String getURLEncode(String content) {
		String encode_msg = "";

		try {
			// The input here is reversed Base64 text, so only '+', '/' and '=' change: they become
			// %2B, %2F and %3D.
			encode_msg = URLEncoder.encode(content, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On failure the result is null, not "", so callers must handle null.
			encode_msg = null;
		}

		return encode_msg;
	}

	/**
	 * @method				: getURLDecode
	 * @description		: URLDecode
	 * @param				: String
	 * @return				: String
	 */
	public static String getURLDecode(String content) {
		String decode_msg = "";

		try {
			decode_msg = URLDecoder.decode(content, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Same as getURLEncode: a failure yields null rather than "".
			decode_msg = null;
		}

		return decode_msg;
	}

	/**
	 * @method				: getReverse
	 * @description		: String Reverse
	 * @param				: String
	 * @return				: String
	 */
	public static String getReverse(String content) {
		char[] in = content.toCharArray();
		int begin = 0;
		int end = in.length - 1;
		char temp;
		
        // Swaps pairs from both ends toward the middle, so "abcde" becomes "edcba" with 'c'
        // staying put; for an empty string end is -1 and the loop is skipped.
        while (end > begin) { 
            temp = in[begin]; 
        	in[begin] = in[end]; 
        	in[end] = temp; 
            end--; 
            begin++; 
        }

        return new String(in);
	}

	/* 사용시 주석 삭제하지 마세요 무조건 적용하셔야 합니다.
	 * 순서
	 * 1. base64encode
	 * 2. reverse
	 * 3. URLEncode
	 */
	public static String getBase64EncodeReverse(String content, String param, Context mcontext) {
		// With a null context no fields are added and the one-argument encoder is used; with a
		// context, fields are appended and the permission is checked.
		if (mcontext != null) {
			long now = System.currentTimeMillis();
			Date date = new Date(now);
			// Formats the date in the device's default time zone as yyyyMMdd.
			SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
			String strCurDate = CurDateFormat.format(date);
	
			newscreenGetDeviceInfo = new NewscreenGetDeviceInfo(mcontext);
			
			// When the permission is missing this returns "" before any encoding, not an encoded
			// empty value.
			if (ContextCompat.checkSelfPermission(mcontext, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
				return "";
	
			PackageInfo info = null;
			String device_app_version = "";
			try {
				info = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
				// The version stays "" if the package lookup fails.
				device_app_version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			SharedPreferences pref = mcontext.getSharedPreferences(Const.getKEY_LOGIN_INFO(), Context.MODE_PRIVATE);
			// Defaults to "" when no login has been stored under the KEY_LOGIN_INFO preferences.
			String consumer_seq = pref.getString("consumer_seq", "");
			
			// For content "a=1" the text becomes
			// "a=1&d=<yyyyMMdd>&ver=<versionName>&u=<consumer_seq>&ip=<IPv4>", and the encoder
			// then adds "&p=" and "&d=".
			content += "&d=" + strCurDate;
			content += "&ver=" + device_app_version;
			content += "&u=" + consumer_seq;
			content += "&ip=" + newscreenGetDeviceInfo.getIp();
			
			// Logs the plain query before encoding; this shows up only in debug mode.
			NSLog.d(TAG, param + "?" + content);
		}
		// The order Base64, reverse, URL-encode must match the decoder, which reverses first and
		// then Base64-decodes.
		String base64 = mcontext != null ? getBase64encode(content, mcontext) : getBase64encode(content);
		String reverse = getReverse(base64);
		String reverse_encode = getURLEncode(reverse);

		return reverse_encode;
	}

	/* 사용시 주석 삭제하지 마세요 무조건 적용하셔야 합니다.
	 * 순서
	 * 1. base64encode
	 * 2. reverse
	 * 3. URLEncode
	 */
	public static String getBase64EncodeReverseForGonggam(String content, String param, Context mcontext) {
		// No device or login fields are added here; the content goes straight through the three
		// steps.
		String base64 = getBase64encodeForGonggam(content, mcontext);
		String reverse = getReverse(base64);
		String reverse_encode = getURLEncode(reverse);

		return reverse_encode;
	}

	/* 사용시 주석 삭제하지 마세요 무조건 적용하셔야 합니다.
	 * 순서
	 * 1. reverse
	 * 2. base64decode
	 */
	public static String getBase64DecodeReverse(String content) {
		// Reversal must come first because the encoder reversed after Base64; decoding the
		// unreversed text yields "" or wrong bytes.
		String reverse = getReverse(content);
		String base64 = getBase64decode(reverse);

		return base64;
	}
	
	/* 순서
	 * 1. base64encode
	 * 2. reverse
	 * 3. set_co
	 * 4. URLEncode
	 */
	public static String getBase64EncodeReverse2(String content, String param, Context mcontext) {
		// Gathers the same fields as getBase64EncodeReverse but does not log them.
		if (mcontext != null) {
			long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
			String strCurDate = CurDateFormat.format(date);
	
			newscreenGetDeviceInfo = new NewscreenGetDeviceInfo(mcontext);
			
			if (ContextCompat.checkSelfPermission(mcontext, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
				return "";
	
			PackageInfo info = null;
			String device_app_version = "";
			try {
				info = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
				device_app_version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			SharedPreferences pref = mcontext.getSharedPreferences(Const.getKEY_LOGIN_INFO(), Context.MODE_PRIVATE);
			String consumer_seq = pref.getString("consumer_seq", "");
			
			content += "&d=" + strCurDate;
			content += "&ver=" + device_app_version;
			content += "&u=" + consumer_seq;
			content += "&ip=" + newscreenGetDeviceInfo.getIp();
		}

		String base64 = mcontext != null ? getBase64encode(content, mcontext) : getBase64encode(content);
		String reverse = getReverse(base64);
		// set_co runs between the reverse and the URL encoding; the letters it inserts are ASCII
		// letters, so URL encoding leaves them as they are.
		reverse = set_co(reverse);
		String reverse_encode = getURLEncode(reverse);
		
		return reverse_encode;
	}
	
	/* 순서
	 * 1. get_co
	 * 2. reverse
	 * 3. base64decode
	 */
	public static String getBase64DecodeReverse2(String content) {
		// get_co must run first, since the letters were inserted into the already reversed text.
		content = get_co(content);
		String reverse = getReverse(content);
		String base64 = getBase64decode(reverse);

		return base64;
	}
	
	/**
	 * @method				: set_co
	 * @description		: set cipher (7글자마다 임의의 영문자 1자 삽입)
	 * @param				: String str
	 * @return				: String
	 */
	public static String set_co(String str){
		String str_a = "";
		int sub_length = 7;
		String str_sub = "";
		char str_ran;
        Random rnd = null;
        int rIndex =  0;

		// Walks the text in 7-character blocks and appends one letter after each block, including
		// a shorter last block. For example, "ABCDEFGHIJ" becomes "ABCDEFG?HIJ?" (12 characters);
		// an empty string stays "".
		for(int i=0;i<str.length();i+=sub_length){
			str_sub = "";
			if(i+sub_length<=str.length())
				str_sub = str.substring(i, i+sub_length);
			else
				str_sub = str.substring(i, str.length());

	        rnd = new Random();
	        // A fresh Random is made for each block: 0 picks a lowercase letter (97 + 0..25), 1 an
	        // uppercase one (65 + 0..25).
	        rIndex = rnd.nextInt(2);

	        str_ran = 'a';
	        switch (rIndex){
	        case 0:
	        	str_ran = (char) ((rnd.nextInt(26))+97);
	            break;
	        case 1:
	        	str_ran = (char) ((rnd.nextInt(26))+65);
	            break;
	        }

	        str_a += str_sub + Character.toString(str_ran);
		}

		return str_a;
	}

	/**
	 * @method				: get_co
	 * @description		: get cipher (8글자마다 마지막 1자 제거)
	 * @param				: String str
	 * @return				: String
	 */
	public static String get_co(String str){
		String str_a = "";
		// Each block is 8 characters: 7 data characters plus the 1 letter that set_co inserted.
		int sub_length = 8; 
		int r_length = 7; 
		String str_sub = "";
		
		// For "ABCDEFGxHIJy" (length 12), i=0 keeps "ABCDEFG" and i=8 keeps substring(8,11) "HIJ",
		// giving "ABCDEFGHIJ".
		for(int i=0;i<str.length();i+=sub_length){
			str_sub = "";
			if(i+sub_length<=str.length())
				str_sub = str.substring(i, i+r_length);
			else
				str_sub = str.substring(i, str.length()-1);

			str_a += str_sub;
		}

		return str_a;
	}
}
