package com.belterio.binary.requests.statusBar;

import com.belterio.binary.BinaryRequest;

/**
 * Tells the binary that the settings hub was opened from the status bar; the answer is not read.
 */
public class ConfigOpenedFromStatusBarRequest implements BinaryRequest<Object> {

  @Override
  public Class<Object> responseClass() {
    return Object.class;
  }
}
