package transport.logging;

/**
 * Logging entry points for the transport runtime. Tags and messages are built, but nothing is
 * written out.
 */
public final class TransportLogger {

  private static String buildTag(String name) {
    // For example, "Net" becomes "TransportRuntime.Net".
    return "TransportRuntime." + name;
  }

  public static void verbose(String tag, String message, Object arg) {
    buildTag(tag);
    // The format still runs, so a bad pattern or mismatched argument throws IllegalFormatException
    // even though nothing is logged.
    String.format(message, arg);
  }

  public static void info(String tag, String message, Object... args) {
    buildTag(tag);
    String.format(message, args);
  }

  public static void debug(String tag, String message, Object object) {
    buildTag(tag);
    String.format(message, object);
  }

  public static void warning(String tag, String message) {
    buildTag(tag);
  }

  public static void error(String tag, String message, Throwable throwable) {
    buildTag(tag);
  }
}
