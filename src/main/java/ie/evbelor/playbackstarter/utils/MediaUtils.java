/*
 * Finds the components that accept media button broadcasts and sends a chosen one a single key
 * press. getMediaReceivers lists the receivers sorted by label. forwardKeyCodeToComponent builds a
 * down event and an up event for the key code, addresses both to one component and sends them as
 * ordered broadcasts. If no process with the package's name is running, it launches the app first
 * and sends the pair from a background thread after a fixed delay. Callers must pass a
 * cleanUpReceiver; it receives the final result of both broadcasts.
 */
package ie.evbelor.playbackstarter.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MediaUtils {
  public static ArrayList<ResolveInfo> getMediaReceivers(final PackageManager packageManager) {
    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    int flags = PackageManager.GET_INTENT_FILTERS
        | PackageManager.GET_RESOLVED_FILTER;

    ArrayList<ResolveInfo>
        mediaReceivers =
        new ArrayList<ResolveInfo>(
            packageManager.queryBroadcastReceivers(intent, flags));
    // String.compareTo compares code points, so the sort is case-sensitive: "Zebra" sorts before
    // "apple". Each comparison loads both labels again.
    Collections.sort(mediaReceivers, new Comparator<ResolveInfo>() {
      @Override
      public int compare(ResolveInfo lhs, ResolveInfo rhs) {
        return lhs.loadLabel(packageManager).toString()
            .compareTo(rhs.loadLabel(packageManager).toString());
      }
    });

    return mediaReceivers;
  }

  public static void forwardKeyCodeToComponent(final Context context,
      final ComponentName selectedReceiver,
                               final int keyCode,
      final BroadcastReceiver cleanUpReceiver) {


    // The down and up events carry the same key code and a repeat count of 0, so together they
    // make one press and release.
    final Intent keyDown1Intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    KeyEvent
        key1Down =
        new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            KeyEvent.ACTION_DOWN,
            keyCode, 0);
    keyDown1Intent.putExtra(Intent.EXTRA_KEY_EVENT, key1Down);

    final Intent keyUp1Intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    KeyEvent
        key1Up =
        new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            KeyEvent.ACTION_UP,
            keyCode, 0);
    keyUp1Intent.putExtra(Intent.EXTRA_KEY_EVENT, key1Up);

    // Setting the component makes both intents explicit, so only the selected receiver gets them.
    keyDown1Intent.setComponent(selectedReceiver);
    keyUp1Intent.setComponent(selectedReceiver);

    // isRunning compares exact process names; see the check below.
    if(isRunning(context, selectedReceiver.getPackageName())) {

      // The down event is sent before the up event, so the pair reads as a press followed by a
      // release. Each is ordered, with initial code RESULT_OK and cleanUpReceiver as its final
      // result receiver.
      context.sendOrderedBroadcast(keyDown1Intent, null, cleanUpReceiver, null, Activity.RESULT_OK, null,
          null);
      context.sendOrderedBroadcast(keyUp1Intent, null, cleanUpReceiver, null, Activity.RESULT_OK, null, null);
    } else {

      // This is null for a package with no launcher activity; the key events are still sent after
      // the delay, though no app is started.
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(selectedReceiver
          .getPackageName());
      if (intent != null) {

        context.startActivity(intent);
      }

      Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          // The synchronized block lets wait be called on the Runnable's own monitor. Nothing
          // notifies it, so wait works as a plain delay of 6000 or 1500 ms. An interrupt skips
          // both broadcasts.
          synchronized (this) {
            try {
              // This is a plain substring check on the package name, so any package whose name
              // contains "spotify" gets the longer wait.
              if (selectedReceiver.getPackageName().contains("spotify")) {
                this.wait(6000); //give Spotify longer to start up
              } else {
                this.wait(1500); //give the app time to start up
              }
              context.sendOrderedBroadcast(keyDown1Intent, null, cleanUpReceiver, null, Activity.RESULT_OK,
                  null, null);
              context.sendOrderedBroadcast(keyUp1Intent, null, cleanUpReceiver, null, Activity.RESULT_OK,
                  null,
                  null);

            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      });
      t.start();
    }
  }

  private static boolean isRunning(Context ctx, String packageName) {

    boolean isRunning = false;
    ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context
        .ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
        .getRunningAppProcesses();
    for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos){
      // Only an exact match counts, so a process named after the package plus a suffix such as
      // ":remote" is treated as not running.
      if(runningAppProcessInfo.processName.equals(packageName)){
        isRunning = true;
        break;
      }
    }

    return isRunning;
  }
}
