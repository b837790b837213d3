/*
 * A serializable value for one media receiver, passed between phone and watch; only the three
 * strings travel, so a deserialized target's icon is null until setIcon is called.
 */
package ie.evbelor.playbackstarter.common.models;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One media button receiver: its label, package and class. The icon is not serialized; the watch
 * sets it again from the icon data items.
 */
public class MediaTarget implements Serializable {

  private String name;
  private String packageName;
  /**
   * The receiver's class name, for example org.music.WidgetReceiver.
   */
  private String activityName;
  private transient Bitmap icon;

  public MediaTarget(String name, String packageName, String activityName) {
    this.name = name;
    this.packageName = packageName;
    this.activityName = activityName;
  }

  public String getName() {
    return name;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getActivityName() {
    return activityName;
  }

  public Bitmap getIcon() {
    return icon;
  }

  public void setIcon(Bitmap icon) {
    this.icon = icon;
  }
}
