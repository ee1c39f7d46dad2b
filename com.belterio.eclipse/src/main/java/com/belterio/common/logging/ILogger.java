package com.belterio.common.logging;

/**
 * A named logger, made by the installed {@link ILoggerFactory}.
 */
public interface ILogger {

  void debug(String message);

  void info(String message);

  void warn(String message);

  void warn(String message, Throwable t);

  void trace(String message);

  boolean isTraceEnabled();

  boolean isDebugEnabled();
}
