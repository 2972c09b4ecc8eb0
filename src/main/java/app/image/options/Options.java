package app.image.options;

import java.security.MessageDigest;
import java.util.Map;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

/** A class for storing and retrieving option values. */
public final class Options implements Key {

  /**
   * Keyed by Option, so entries match by option id alone.
   */
  public final ArrayMap<Option<?>, Object> values = new ArrayMap<>();

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Each entry's key bytes and value go into the digest in this map's iteration order.
    for (Map.Entry<Option<?>, Object> entry : values.entrySet()) {
      Option option = entry.getKey();
      Object value = entry.getValue();
      Option.CacheKeyUpdater updater = option.updater;
      // Concurrent first calls may each compute the bytes. This causes no harm because every call
      // yields equal arrays.
      if (option.cachedKeyBytes == null) {
        option.cachedKeyBytes = option.id.getBytes(Key.CHARSET);
      }
      updater.update(option.cachedKeyBytes, value, messageDigest);
    }
  }

  /** Returns the stored value, or the option's default value if none is stored. */
  @SuppressWarnings("unchecked")
  public <T> T get(Option<T> option) {
    // A stored value is returned only when indexOfKey(option) is non-negative. Otherwise the option's
    // default is returned.
    return values.indexOfKey(option) >= 0 ? (T) values.getOrDefault(option, null) : option.defaultValue;
  }

  public void putAll(Options other) {
    values.putAll((SimpleArrayMap<Option<?>, Object>) other.values);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      final Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
