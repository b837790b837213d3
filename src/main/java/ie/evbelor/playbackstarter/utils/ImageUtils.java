/*
 * Turns launcher icons into Bitmaps for a package name, an ActivityInfo or a ResolveInfo. Each
 * public overload first resolves the app's Resources through the PackageManager, then passes them
 * to the Resources-based decoder. Whenever resources cannot be found, or an id is 0 or cannot be
 * decoded, the result is the platform's default app icon, so callers never get null from these
 * paths.
 */
package ie.evbelor.playbackstarter.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageUtils {

  /**
   * Reads the icon from the system resources rather than from any app package.
   */
  public static Bitmap getFullResDefaultActivityIcon(Context c) {
    return getFullResIcon(c, Resources.getSystem(),
        android.R.mipmap.sym_def_app_icon);
  }

  /**
   * Decodes iconId from the given resources; an icon that is no bitmap (adaptive or vector) is
   * drawn into one. Falls back to the system default app icon when the id is missing.
   */
  public static Bitmap getFullResIcon(Context c, Resources resources, int iconId) {
    Bitmap icon = null;
    try {
      ActivityManager activityManager =
          (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.getLauncherLargeIconDensity();

      icon = BitmapFactory.decodeResource(resources, iconId);
      if (icon == null) {
        Drawable drawable = resources.getDrawable(iconId);
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no fixed size, and
        // createBitmap rejects sizes below 1, so Math.max turns -1 or 0 into a 1×1 bitmap.
        icon = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
            Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        // Setting bounds to the bitmap's full size makes the drawable scale to fill it when drawn.
        drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        drawable.draw(new Canvas(icon));
      }
    } catch (Resources.NotFoundException e) {
    }
    if (icon == null) icon = getFullResDefaultActivityIcon(c);
    return icon;
  }

  /**
   * A package name that isn't installed, or an iconId of 0, skips decoding and returns the default
   * icon.
   */
  public static Bitmap getFullResIcon(Context c, String packageName, int iconId) {
    Resources resources = null;
    try {
      resources = c.getPackageManager().getResourcesForApplication(packageName);
    } catch (PackageManager.NameNotFoundException e) {
    }
    if (resources != null && iconId != 0) {
      return getFullResIcon(c, resources, iconId);
    } else {
      return getFullResDefaultActivityIcon(c);
    }
  }

  /**
   * Only the receiver's activityInfo is used; the rest of the ResolveInfo is ignored.
   */
  public static Bitmap getFullResIcon(Context c,
      ResolveInfo resolveInfo) {
    return getFullResIcon(c, resolveInfo.activityInfo);
  }

  public static Bitmap getFullResIcon(Context c, ActivityInfo activityInfo) {
    Resources resources = null;
    try {
      PackageManager packageManager = c.getPackageManager();
      resources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
    } catch (PackageManager.NameNotFoundException e) {
    }
    if (resources != null) {
      // getIconResource gives the activity's own icon, or the application's icon if the activity
      // has none, and 0 when neither is set.
      int iconId = activityInfo.getIconResource();
      if (iconId != 0) {
        return getFullResIcon(c, resources, iconId);
      }
    }
    return getFullResDefaultActivityIcon(c);
  }

  /**
   * Same result as the ActivityInfo overload, reached through a ResolveInfo.
   */
  private static Bitmap getAppIcon(Context c, ResolveInfo mediaReceiver) {
    return getFullResIcon(c, mediaReceiver.activityInfo);
  }
}
