package app.image.resource;

/**
 * A resource of the given type that transformations and decoders pass along.
 *
 * @param <Z> The type of the resource's data.
 */
public interface Resource<Z> {
}
