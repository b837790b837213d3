/*
 * Shared string constants: a log tag, four request and response path strings, and the intent extra
 * keys for a key code and an options list.
 */
package ie.evbelor.playbackstarter.common;

public interface Constants {
  String LOGTAG = "WearMediaChooser";
  String GET_OPTIONS = "/request/GetOptions";
  String SHOW_OPTIONS = "/request/ShowOptions";
  String SEND_SELECTION = "/response/Selection";
  String SEND_ICONS = "/response/SendIcons";
  String EXTRA_KEYCODE = "keycode";
  String EXTRA_OPTIONS_LIST = "options_list";

}
