package ie.evbelor.playbackstarter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Enabled flags keyed by package name; a package never stored counts as enabled.
 */
public class PreferenceHelper {

	public static final String PREFS_NAME = "ie.evbelor.wearmediachoose.prefs";

	public static void toggleEnabled(Context context, String packageName) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean enabled = settings.getBoolean(packageName, true);

		// commit writes before returning, so a following getEnabled sees the new value.
		settings.edit().putBoolean(packageName, !enabled).commit();
	}

	public static boolean getEnabled(Context context, String packageName) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean enabled = settings.getBoolean(packageName, true);
		return enabled;
	}

}
