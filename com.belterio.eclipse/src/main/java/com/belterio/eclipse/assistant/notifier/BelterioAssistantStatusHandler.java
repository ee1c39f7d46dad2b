/*
 * Command handler that, when executed, sends two requests in order through the shared binary
 * request facade: a ConfigRequest followed by a ConfigOpenedFromStatusBarRequest.
 */
package com.belterio.eclipse.assistant.notifier;

import com.belterio.binary.BinaryRequestFacade;
import com.belterio.binary.requests.config.ConfigRequest;
import com.belterio.binary.requests.statusBar.ConfigOpenedFromStatusBarRequest;
import com.belterio.general.DependencyContainer;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class BelterioAssistantStatusHandler extends AbstractHandler implements IElementUpdater {

  /**
   * The facade is fetched from the dependency container once per handler instance, when this field
   * is initialised.
   */
  private BinaryRequestFacade binaryRequestFacade = DependencyContainer.instanceOfBinaryRequestFacade();

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    binaryRequestFacade.executeRequest(new ConfigRequest());
    binaryRequestFacade.executeRequest(new ConfigOpenedFromStatusBarRequest());
    return null;
  }

  /**
   * The empty body means the UI element is never changed by this handler.
   */
  @Override
  public void updateElement(UIElement element, Map parameters) {
  }
}
