package com.belterio.binary.requests.selection;

import com.belterio.binary.BinaryRequest;

/**
 * Reports an accepted completion; the answer is not read.
 */
public class SetStateBinaryRequest implements BinaryRequest<Object> {
  private final SelectionRequest selection;

  public SetStateBinaryRequest(SelectionRequest selection) {
    this.selection = selection;
  }

  @Override
  public Class<Object> responseClass() {
    return Object.class;
  }
}
