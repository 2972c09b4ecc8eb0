package app.image.options;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * A keyed option with a default value and a {@link CacheKeyUpdater} that writes its value to a
 * cache key digest.
 *
 * @param <T> The type of the option's value.
 */
public final class Option<T> {
  /**
   * Shared updater for options that add nothing to the cache key. of() casts it to any T, which is
   * sound because it never reads the value.
   */
  public static final CacheKeyUpdater<Object> EMPTY_UPDATER =
    new CacheKeyUpdater<Object>() {
      @Override
      public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        // Do nothing.
      }
    };

  /**
   * Lazily filled with the id's bytes by Options.updateDiskCacheKey. It is volatile so a thread
   * that sets it publishes the array to other threads.
   */
  public volatile byte[] cachedKeyBytes;

  public final String id;

  public final T defaultValue;
  public final CacheKeyUpdater<T> updater;

  /**
   * The key must be non-empty and the updater non-null. The default value may be null.
   */
  public Option(String key, T defaultValue, CacheKeyUpdater<T> updater) {
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }

    this.id = key;
    this.defaultValue = defaultValue;
    this.updater = Objects.requireNonNull(updater, "Argument must not be null");
  }

  /**
   * Returns an {@link Option} keyed to the given id and the given default value, whose updater
   * writes nothing.
   */
  @SuppressWarnings("unchecked")
  public static <T> Option<T> of(String id, T defaultValue) {
    return new Option<>(id, defaultValue, (CacheKeyUpdater<T>) EMPTY_UPDATER);
  }

  /**
   * Equality and hash use only the id. Two options with the same key but different defaults or
   * updaters therefore count as the same map key.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return id.equals(other.id);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + id + '\'' + '}';
  }

  /**
   * Writes bytes identifying an option's value to a {@link MessageDigest}.
   *
   * @param <T> The type that this updater can be used for.
   */
  public interface CacheKeyUpdater<T> {
    /**
     * Updates the given {@link MessageDigest} with bytes that identify the given value.
     *
     * @param keyBytes The bytes of the option's key.
     * @param value The option's value.
     * @param messageDigest The {@link MessageDigest} to update.
     */
    void update(byte[] keyBytes, T value, MessageDigest messageDigest);
  }
}
