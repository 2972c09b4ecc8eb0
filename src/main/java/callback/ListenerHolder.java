package callback;

/**
 * The record-audio hooks: refreshListener is the settings switch, overlayListener the overlay icon.
 */
public class ListenerHolder {
    public static ChangeListener refreshListener;
    public static ChangeListener overlayListener;
}
