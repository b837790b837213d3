/*
 * Wraps a list of MediaTarget in one Serializable object; the constructor starts it empty and the
 * setter replaces the list outright.
 */
package ie.evbelor.playbackstarter.common.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaTargetListSerializable implements Serializable {

  private List<MediaTarget> mediaTargetList;


  public MediaTargetListSerializable() {
    mediaTargetList = new ArrayList<MediaTarget>();
  }

  public List<MediaTarget> getMediaTargetList() {
    return mediaTargetList;
  }

  /**
   * Keeps the given reference as is, so a null argument makes getMediaTargetList return null.
   */
  public void setMediaTargetList(List<MediaTarget> mediaTargetList) {
    this.mediaTargetList = mediaTargetList;
  }
}
