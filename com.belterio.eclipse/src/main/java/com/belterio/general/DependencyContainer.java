package com.belterio.general;

import com.belterio.binary.BinaryRequestFacade;
import com.belterio.prediction.CompletionFacade;

/**
 * One shared connection to the binary, and the completion facade built on it.
 */
public class DependencyContainer {

  private static final BinaryRequestFacade BINARY_REQUEST_FACADE = new BinaryRequestFacade();
  private static final CompletionFacade COMPLETION_FACADE = new CompletionFacade(BINARY_REQUEST_FACADE);

  public static BinaryRequestFacade instanceOfBinaryRequestFacade() {
    return BINARY_REQUEST_FACADE;
  }

  public static CompletionFacade instanceOfCompletionFacade() {
    return COMPLETION_FACADE;
  }
}
