/*
 * Enum singleton that reads the IDE product name, the product's defining bundle version and this
 * plugin's bundle version once, when INSTANCE is first used, and then serves them from fields. The
 * remaining methods work on a workbench window's shell: reading its bounds as an AWT Rectangle,
 * setting bounds from one, and reporting full-screen and maximized state.
 */
package com.belterio.eclipse.assistant.utils;

import com.belterio.eclipse.BelterioUtils;

import java.awt.Rectangle;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.framework.Bundle;

public enum IDEUtils {

  INSTANCE;
  private String ideName;
  private static final String UNKNOWN = "Unknown";
  private String eclipseVersion;
  private String pluginVersion;

  /**
   * Any exception, for example from a missing product, discards whatever was already read and sets
   * all three fields to fallback values.
   */
  IDEUtils() {
    try {
      IProduct prod = Platform.getProduct();
      eclipseVersion = prod.getDefiningBundle().getVersion().toString();
      Bundle bundle = Platform.getBundle("com.belterio.eclipse");
      // A missing plugin bundle alone yields Unknown for the plugin version without affecting the
      // other two values.
      pluginVersion = (bundle != null) ? bundle.getVersion().toString() : UNKNOWN;
      ideName = Platform.getProduct().getName();
    } catch (Exception e) {
      BelterioUtils.LOG.warn("Failed to retrieve the Eclipse and Belterio plugin versions", e);
      eclipseVersion = UNKNOWN;
      pluginVersion = UNKNOWN;
      ideName = "Eclipse Platform";
    }
  }

  public String getIdeVersion() {
    return eclipseVersion;
  }

  public String getPluginVersion() {
    return pluginVersion;
  }

  public String getIdeName() {
    return ideName;
  }

  public Rectangle getIdeDimensions(IWorkbenchWindow workbenchWindow) {
    org.eclipse.swt.graphics.Rectangle rect = workbenchWindow.getShell().getBounds();
    return fromSwtToAwtRectangle(rect);
  }

  public void setIdeDimensions(IWorkbenchWindow workbenchWindow, Rectangle bounds) {
    workbenchWindow.getShell().setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  /**
   * Copies x, y, width and height field by field, so SWT (10, 20, 800, 600) becomes AWT (10, 20,
   * 800, 600).
   */
  public Rectangle fromSwtToAwtRectangle(org.eclipse.swt.graphics.Rectangle rect) {
    return new Rectangle(rect.x, rect.y, rect.width, rect.height);
  }

  public boolean isFullScreen(IWorkbenchWindow workbenchWindow) {
    return workbenchWindow.getShell().getFullScreen();
  }

  public boolean isMaximized(IWorkbenchWindow workbenchWindow) {
    return workbenchWindow.getShell().getMaximized();
  }
}
