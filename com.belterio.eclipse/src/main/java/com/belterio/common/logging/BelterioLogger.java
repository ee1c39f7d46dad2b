package com.belterio.common.logging;

/**
 * A logger that can live in a static field: it looks up the installed factory on each call, so
 * loggers created before the host installs its factory still reach the host's log. Calls made
 * while no factory is installed are dropped.
 */
public class BelterioLogger {

  private static volatile ILoggerFactory factory;

  private final String name;

  public BelterioLogger(String name) {
    this.name = name;
  }

  /**
   * Installs the factory whose loggers receive every call from now on.
   */
  public static void install(ILoggerFactory loggerFactory) {
    factory = loggerFactory;
  }

  public void warn(String message, Throwable t) {
    ILoggerFactory current = factory;
    if (current != null) {
      current.create(name).warn(message, t);
    }
  }
}
