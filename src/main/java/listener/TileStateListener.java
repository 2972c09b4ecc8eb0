package listener;

/**
 * The quick settings tile, registered so that the recorder can show its state there.
 */
public interface TileStateListener {
}
