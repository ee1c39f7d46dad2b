/*
 * Derives OS and JVM bitness flags once, at class load, from system properties, matching the
 * lower-cased OS name by prefix.
 */
package com.belterio.general;

import java.util.Locale;

public class SystemInfo {

  private static final String ARCH_DATA_MODEL = System.getProperty("sun.arch.data.model");
  public static final String OS_NAME = System.getProperty("os.name");

  /**
   * Locale.ENGLISH keeps the lower-casing independent of the default locale.
   */
  private static final String _OS_NAME = OS_NAME.toLowerCase(Locale.ENGLISH);
  /**
   * A missing sun.arch.data.model property counts as 32-bit.
   */
  public static final boolean is32Bit = (ARCH_DATA_MODEL == null || ARCH_DATA_MODEL.equals("32"));
  public static final boolean isWindows = _OS_NAME.startsWith("windows");
  public static final boolean isMac = _OS_NAME.startsWith("mac");
  public static final boolean isLinux = _OS_NAME.startsWith("linux");
  public static final boolean isFreeBSD = _OS_NAME.startsWith("freebsd");
}
