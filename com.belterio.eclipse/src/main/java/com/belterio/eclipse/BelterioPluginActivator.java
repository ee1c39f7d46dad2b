package com.belterio.eclipse;

import com.belterio.common.logging.BelterioLogger;
import com.belterio.eclipse.assistant.listeners.EditorListenersManager;
import com.belterio.eclipse.preferences.BelterioPersistentState;
import com.belterio.plugin.impl.BelterioLoggerFactoryImpl;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle's activator: installs the Eclipse logger, keeps the persistent state and the
 * completion icon, and stops the editor listeners that the startup began.
 */
public class BelterioPluginActivator extends AbstractUIPlugin {

  private static BelterioPluginActivator plugin;

  private final EditorListenersManager editorListenersManager = new EditorListenersManager();
  private BelterioPersistentState persistentState;
  private BelterioEclipseProject project;

  public static BelterioPluginActivator getDefault() {
    return plugin;
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    BelterioLogger.install(new BelterioLoggerFactoryImpl());
    persistentState = new BelterioPersistentState();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    if (project != null) {
      editorListenersManager.stop(project);
    }
    plugin = null;
    super.stop(context);
  }

  public BelterioPersistentState getPersistentState() {
    return persistentState;
  }

  /**
   * Watches the project's window for Java editors until the plug-in stops.
   */
  void startListeners(BelterioEclipseProject project) {
    this.project = project;
    editorListenersManager.start(project);
  }

  @Override
  protected void initializeImageRegistry(ImageRegistry registry) {
    registry.put("BELTERIO_COMPLETION_ICON",
        imageDescriptorFromPlugin(getBundle().getSymbolicName(), "icons/completion.png"));
  }
}
