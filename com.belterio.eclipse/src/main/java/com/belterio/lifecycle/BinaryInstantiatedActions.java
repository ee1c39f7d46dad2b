/*
 * Holds a binary request facade and, through the package-private openHub, sends it a
 * ConfigRequest.
 */
package com.belterio.lifecycle;

import com.belterio.binary.BinaryRequestFacade;
import com.belterio.binary.requests.config.ConfigRequest;

public class BinaryInstantiatedActions {

  private final BinaryRequestFacade facade;

  public BinaryInstantiatedActions(BinaryRequestFacade facade) {
    this.facade = facade;
  }

  void openHub() {
    facade.executeRequest(new ConfigRequest());
  }
}
