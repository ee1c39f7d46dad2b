package com.belterio.binary.requests.config;

import com.belterio.binary.BinaryRequest;

/**
 * Asks the binary to open its settings hub; the answer is not read.
 */
public class ConfigRequest implements BinaryRequest<Object> {

  @Override
  public Class<Object> responseClass() {
    return Object.class;
  }
}
