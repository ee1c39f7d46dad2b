package com.belterio.common.logging;

/**
 * Makes the loggers that {@link BelterioLogger} hands its calls to.
 */
public interface ILoggerFactory {

  ILogger create(String name);
}
