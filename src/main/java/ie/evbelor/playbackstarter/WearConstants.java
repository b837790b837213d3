/*
 * Holds the broadcast action the listener service sends and the list activity listens for.
 */
package ie.evbelor.playbackstarter;

public interface WearConstants
{
    public final static String ACTION_OPTIONS_LIST_UPDATED = "ie.evbelor.wearmediachooser.OptionsListUpdated";
}
