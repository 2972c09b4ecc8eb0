package app.image.options;

/**
 * Preferred bitmap formats for decoding.
 */
@SuppressWarnings("deprecation")
public enum DecodeFormat {
  /** Decode images using the ARGB_8888 format. */
  PREFER_ARGB_8888,
  /**
   * Deprecated constant; the enum-level suppression keeps this declaration free of deprecation
   * warnings.
   */
  @Deprecated
  PREFER_ARGB_8888_DISALLOW_HARDWARE,
  /** Decode images using the RGB_565 format. */
  PREFER_RGB_565,
}
