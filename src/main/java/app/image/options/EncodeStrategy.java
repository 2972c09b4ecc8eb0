package app.image.options;

/**
 * How an {@link EncoderProvider} writes a resource.
 */
public enum EncodeStrategy {
}
