/*
 * Static access point that returns the persistent state held by the plugin activator's default
 * instance.
 */
package com.belterio.plugin.impl;

import com.belterio.eclipse.BelterioPluginActivator;
import com.belterio.eclipse.preferences.BelterioPersistentState;

public class BelterioPersistentStateRetriever {

  public static BelterioPersistentState get() {
    return BelterioPluginActivator.getDefault().getPersistentState();
  }
}
