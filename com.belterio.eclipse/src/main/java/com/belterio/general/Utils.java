package com.belterio.general;

public class Utils {

  /**
   * A missing count (null) is 0.
   */
  public static int toInt(Long count) {
    return count == null ? 0 : count.intValue();
  }
}
