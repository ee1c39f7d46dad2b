/*
 * Creates loggers that write warnings, with or without a throwable, to the plugin's Eclipse log
 * under the com.belterio.eclipse id; debug and info messages are dropped, and trace throws.
 */
package com.belterio.plugin.impl;

import com.belterio.common.logging.ILogger;
import com.belterio.common.logging.ILoggerFactory;
import com.belterio.eclipse.BelterioPluginActivator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BelterioLoggerFactoryImpl implements ILoggerFactory {

  /**
   * Fetched from the plugin activator when the class is initialised, so the activator's default
   * instance must exist before first use.
   */
  private static final ILog logger = BelterioPluginActivator.getDefault().getLog();

  @Override
  public ILogger create(String name) {
    // The name argument is not used, so every logger writes to the same log.
    return new ILogger() {
      @Override
      public void debug(String message) {

      }

      @Override
      public void info(String message) {

      }

      @Override
      public void warn(String message) {
        logger.log(new Status(IStatus.WARNING, "com.belterio.eclipse", message));
      }

      @Override
      public void warn(String message, Throwable t) {
        logger.log(new Status(IStatus.WARNING, "com.belterio.eclipse", message, t));
      }

      @Override
      public void trace(String message) {
        // Calling trace always throws, while isTraceEnabled returns false, so callers that check
        // it first skip this.
        throw new UnsupportedOperationException("Use debug instead");
      }

      @Override
      public boolean isTraceEnabled() {
        return false;
      }

      @Override
      public boolean isDebugEnabled() {
        return false;
      }
    };
  }
}
