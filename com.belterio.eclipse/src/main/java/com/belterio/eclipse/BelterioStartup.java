package com.belterio.eclipse;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Joins the plug-in to the workbench once it has started (extension org.eclipse.ui.startup).
 */
public class BelterioStartup implements IStartup {

  @Override
  public void earlyStartup() {
    IWorkbench workbench = PlatformUI.getWorkbench();
    // earlyStartup runs off the UI thread, where no window is active.
    workbench.getDisplay().asyncExec(() -> BelterioPluginActivator.getDefault()
        .startListeners(new BelterioEclipseProject(workbench.getActiveWorkbenchWindow())));
  }
}
