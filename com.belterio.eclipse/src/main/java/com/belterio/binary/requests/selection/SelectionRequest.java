/*
 * Holds the fields that SetStateBinaryRequest sends as its selection object when a completion is
 * accepted.
 */
package com.belterio.binary.requests.selection;

import com.belterio.general.CompletionKind;
import com.belterio.general.CompletionOrigin;

/**
 * Details of an accepted completion.
 */
public class SelectionRequest {
  public String language;
  public int netLength;
  public int linePrefixLength;
  public int lineNetPrefixLength;
  public int lineSuffixLength;
  public int index;
  public CompletionOrigin origin;
  public int length;
  public String strength;
  public CompletionKind completionKind;
  /**
   * Private, with a setter only, so it is written once by the caller and read only when the
   * request is serialized.
   */
  private SuggestionsInfo suggestionsInfo;

  /**
   * Null when the proposal carries no suggestions info.
   */
  public void setSuggestionsInfo(SuggestionsInfo suggestionsInfo) {
    this.suggestionsInfo = suggestionsInfo;
  }
}
