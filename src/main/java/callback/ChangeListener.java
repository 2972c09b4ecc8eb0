package callback;

/**
 * Told that the record-audio setting changed, so that a screen showing it can refresh.
 */
public interface ChangeListener {
    void onChange();
}
