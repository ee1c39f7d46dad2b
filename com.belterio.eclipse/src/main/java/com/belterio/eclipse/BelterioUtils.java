/*
 * Shares one logger that drops messages until the activator installs its factory.
 */
package com.belterio.eclipse;

import com.belterio.common.logging.BelterioLogger;

public class BelterioUtils {

  public static final BelterioLogger LOG = new BelterioLogger(BelterioUtils.class.getCanonicalName());
}
