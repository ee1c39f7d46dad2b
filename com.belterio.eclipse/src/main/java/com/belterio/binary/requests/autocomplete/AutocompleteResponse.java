package com.belterio.binary.requests.autocomplete;

/**
 * The completions, in the binary's order, for the identifier part before the cursor.
 */
public class AutocompleteResponse {
  public String oldPrefix;
  public ResultEntry[] results;
}
