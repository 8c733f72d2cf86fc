/*
 * Keeps the whole play history list as one JSON string under a single key in a private preferences
 * file; each save overwrites the entire list.
 */
package com.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.model.PlayHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录以JSON保存在SharedPreferences中
 */
public class SharedPreferenceManager {
	private static final String NAME = "video";
	private static final String KEY = "playHistories";

	public static List<PlayHistory> loadArray(Context context) {
		String json = prefs(context).getString(KEY, null);
		// When nothing has been saved yet, the result is an empty, modifiable list rather than
		// null.
		if (json == null) {
			return new ArrayList<PlayHistory>();
		}
		return new Gson().fromJson(json, new TypeToken<ArrayList<PlayHistory>>() {
		}.getType());
	}

	public static void saveArray(Context context, List<PlayHistory> playHistories) {
		// commit() writes synchronously, so a loadArray called right after sees the new list.
		prefs(context).edit().putString(KEY, new Gson().toJson(playHistories)).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
