package ie.evbelor.playbackstarter.utils;

/**
 * A few logging functions to make things easier
 */
public class LoggingUtils {
  /**
   * Does nothing with logText, so calls produce no log output.
   */
  public static void debugLog(String logText) {
  }

}
