package app.image.options;

import android.content.Context;

import app.image.resource.Resource;

/**
 * An interface for transforming {@link Resource}s.
 *
 * @param <T> the type of resource to be transformed
 */
public interface Transformation<T> extends Key {
  /**
   * Returns a {@link Resource} containing a transformed form of the given resource.
   *
   * @param outWidth  The requested width of the result.
   * @param outHeight The requested height of the result.
   */
  Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);

  /**
   * Redeclared because a Transformation is also a Key, so equal transformations should hash alike.
   */
  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
