package app.image.options;

/**
 * Writes data of a given type to persistent storage.
 *
 * @param <T> The type of the data that will be written.
 */
public interface Encoder<T> {
}
