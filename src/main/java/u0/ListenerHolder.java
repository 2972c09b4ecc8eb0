package u0;

import m2.ChangeListener;

/**
 * The record-audio hooks: refreshListener is the settings switch, pendingListener the overlay icon.
 */
public class ListenerHolder {
    public static ChangeListener refreshListener;
    public static ChangeListener pendingListener;
}
