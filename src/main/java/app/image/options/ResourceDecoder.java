package app.image.options;

import java.io.IOException;

import app.image.resource.Resource;

/**
 * An interface for decoding data of one type into a resource of another type.
 *
 * @param <T> The type of the data that will be decoded.
 * @param <Z> The type of resource that will be returned.
 */
public interface ResourceDecoder<T, Z> {
  /**
   * Returns whether this decoder can decode data represented by the given source.
   *
   * @param source The source from which the data to be decoded is read.
   * @param options The set of configuration options being used for the current decode.
   */
  boolean handles(T source, Options options) throws IOException;

  /**
   * Decodes the given source into a {@link Resource}.
   *
   * @param source The source from which the data to be decoded is read.
   * @param width The requested width.
   * @param height The requested height.
   * @param options The set of configuration options being used for the current decode.
   */
  Resource<Z> decode(
    T source, int width, int height, Options options) throws IOException;
}
