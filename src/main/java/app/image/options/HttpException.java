/*
 * Signals a failed HTTP request as an IOException. The message is built from a status code or
 * given directly, and there is never a cause.
 */
package app.image.options;

import java.io.IOException;

/**
 * Exception thrown for HTTP request errors.
 */
public final class HttpException extends IOException {
  public HttpException(int statusCode) {
    super("Http request failed with status code: " + statusCode, null);
  }

  public HttpException(String message) {
    super(message, null);
  }

  public HttpException(String message, int statusCode) {
    super(message, null);
  }
}
