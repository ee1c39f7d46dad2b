package com.belterio.binary.requests.autocomplete;

import com.belterio.binary.BinaryRequest;

/**
 * Asks for completions at the cursor, which lies between before and after.
 */
public class AutocompleteRequest implements BinaryRequest<AutocompleteResponse> {
  public String before;
  public String after;
  public String filename;
  public int maxResults;
  public boolean regionIncludesBeginning;
  public boolean regionIncludesEnd;

  @Override
  public Class<AutocompleteResponse> responseClass() {
    return AutocompleteResponse.class;
  }
}
