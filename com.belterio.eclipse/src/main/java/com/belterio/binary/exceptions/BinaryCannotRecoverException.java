package com.belterio.binary.exceptions;

/**
 * The binary cannot be started, so no request can be answered.
 */
public class BinaryCannotRecoverException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public BinaryCannotRecoverException(String message, Throwable cause) {
    super(message, cause);
  }
}
