/*
 * Holds the workbench window, captured on the UI thread at startup, that the activator's editor
 * listeners start on and later stop on.
 */
package com.belterio.eclipse;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The workbench window the plug-in serves.
 */
public class BelterioEclipseProject {

  private final IWorkbenchWindow workbenchWindow;

  public BelterioEclipseProject(IWorkbenchWindow workbenchWindow) {
    this.workbenchWindow = workbenchWindow;
  }

  public IWorkbenchWindow getWorkbenchWindow() {
    return workbenchWindow;
  }
}
