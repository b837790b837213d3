package ie.evbelor.playbackstarter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Enabled flags keyed by package name followed by receiver class name; a key never stored counts
 * as enabled.
 */
public class PreferenceHelper {

	public static final String PREFS_NAME = "ie.evbelor.wearmediachoose.prefs";

	public static void toggleEnabled(Context context, String key) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean enabled = settings.getBoolean(key, true);

		// commit writes before returning, so a following getEnabled sees the new value.
		settings.edit().putBoolean(key, !enabled).commit();
	}

	public static boolean getEnabled(Context context, String key) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, true);
	}

}
