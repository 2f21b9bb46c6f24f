/*
 * Stores a list of strings or integers in the settings preference file as one JSON array string
 * per key, and reads it back into a new ArrayList. Both typed setters go through setArrayPref and
 * both getters through getArrayPref, so a key written as integers can be read as strings and vice
 * versa. The conversion happens element by element through optString and optInt.
 */
package com.velnorio.newscreen_sdk.CustomFunction;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** * @Class			: NewscreenPrefArray * @Description	: ArrayList 를 뉴스크린 설정값(SharedPreferences)에 JSON 문자열로 저장 class
 */
public class NewscreenPrefArray {
	private NewscreenConst Const = new NewscreenConst();

	public void setStringArrayPref(Context context, String key, ArrayList<String> values) {
		setArrayPref(context, key, values);
	}

	public void setIntegerArrayPref(Context context, String key, ArrayList<Integer> values) {
		setArrayPref(context, key, values);
	}

	/** 저장된 값이 없으면 빈 ArrayList */
	public ArrayList<String> getStringArrayPref(Context context, String key) {
		JSONArray a = getArrayPref(context, key);
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			// optString turns a stored number into its text, for example 3 becomes "3".
			list.add(a.optString(i));
		}
		return list;
	}

	/** 저장된 값이 없으면 빈 ArrayList */
	public ArrayList<Integer> getIntegerArrayPref(Context context, String key) {
		JSONArray a = getArrayPref(context, key);
		ArrayList<Integer> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			// optInt parses numeric strings ("7" becomes 7) and gives 0 for anything else, such as
			// "abc".
			list.add(a.optInt(i));
		}
		return list;
	}

	private void setArrayPref(Context context, String key, ArrayList<?> values) {
		SharedPreferences pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// apply updates the in-memory preferences at once and writes to disk later, so a get right
		// after a set in the same process sees the new list.
		editor.putString(key, new JSONArray(values).toString());
		editor.apply();
	}

	private JSONArray getArrayPref(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
		try {
			// The "[]" default makes a missing key parse as an empty array.
			return new JSONArray(pref.getString(key, "[]"));
		} catch (JSONException e) {
			// A value that is not a JSON array also reads as empty instead of throwing.
			return new JSONArray();
		}
	}
}
