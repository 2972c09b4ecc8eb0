package app.image.options;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * An object that identifies itself in a cache key by writing its bytes to a digest.
 */
public interface Key {
  Charset CHARSET = Charset.forName("UTF-8");

  /** Adds the bytes that identify this key to the given digest. */
  void updateDiskCacheKey(MessageDigest messageDigest);

  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
