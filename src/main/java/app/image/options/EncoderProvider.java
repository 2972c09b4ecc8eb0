package app.image.options;

import app.image.resource.Resource;

/**
 * Interface for an {@link Encoder} of resources with an added {@link EncodeStrategy}.
 *
 * @param <T> The type of the resource's data that will be written.
 */
public interface EncoderProvider<T> extends Encoder<Resource<T>> {

  /**
   * Returns the encode strategy for the given options.
   *
   * @param options The set of options to apply when encoding.
   */
  EncodeStrategy getEncoder(Options options);
}
