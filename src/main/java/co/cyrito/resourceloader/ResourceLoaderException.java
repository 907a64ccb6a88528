/*
 * Unchecked exception carrying a detail message and, in the second form, the underlying cause, so
 * callers need not declare it.
 */
package co.cyrito.resourceloader;

public class ResourceLoaderException extends RuntimeException {
  public ResourceLoaderException(String detailMessage) {
    super(detailMessage);
  }

  public ResourceLoaderException(String detailMessage, Throwable cause) {
    super(detailMessage,cause);
  }
}
