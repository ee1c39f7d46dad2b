/*
 * Keeps a generation number and a random unique id in the plugin's configuration-scope preferences
 * node, creating and flushing each one the first time it is missing. The constructor loads both
 * values, and setValue is the single write path: it applies a setter lambda to a fresh node lookup
 * and then flushes it. getPreferences finds that node by the plugin bundle's symbolic name.
 */
package com.belterio.eclipse.preferences;

import com.belterio.common.logging.BelterioLogger;
import com.belterio.eclipse.BelterioPluginActivator;

import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class BelterioPersistentState {

  private static final BelterioLogger LOGGER = new BelterioLogger(
      BelterioPersistentState.class.getCanonicalName());
  private static final int LATEST_GENERATION = 0;
  private int generation;
  private String id;

  public BelterioPersistentState() {
    Preferences preferences = getPreferences();
    // -1 is the sentinel for no stored generation; in that case it is replaced by
    // LATEST_GENERATION and written back.
    generation = preferences.getInt("generation", -1);
    if (generation == -1) {
      setGeneration(LATEST_GENERATION);
    }

    id = preferences.get("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      // The id is created and persisted only when absent, so later constructions read the same
      // value back instead of generating a new one.
      setValue("id", (p, k) -> p.put(k, id));
    }
  }

  /**
   * get generation for persistent state
   *
   * @return generation of this persistent state
   */
  public int getGeneration() {
    return generation;
  }

  private void setGeneration(int generation) {
    this.generation = generation;
    setValue("generation", (p, k) -> p.putInt(k, generation));
  }


  /**
   * @return the persisted unique id
   */
  public String getId() {
    return id;
  }

  private void setValue(String key, BiConsumer<Preferences, String> setter) {
    Preferences preferences = getPreferences();
    setter.accept(preferences, key);
    try {
      preferences.flush();
    } catch (BackingStoreException e) {
      LOGGER.warn("Error setting " + key + " in persistence.", e);
    }
  }

  private Preferences getPreferences() {
    return ConfigurationScope.INSTANCE
        .getNode(BelterioPluginActivator.getDefault().getBundle().getSymbolicName());
  }

}
