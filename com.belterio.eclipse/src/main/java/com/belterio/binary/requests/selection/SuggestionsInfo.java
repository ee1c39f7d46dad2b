package com.belterio.binary.requests.selection;

import java.util.List;

/**
 * The suggestions that were shown, counted per origin.
 */
public class SuggestionsInfo {
  public int numOfSuggestions;
  public int numOfDeepCloudSuggestions;
  public int numOfDeepLocalSuggestions;
  public int numOfLspSuggestions;
  public int numOfVanillaSuggestions;
  public List<SelectionSuggestionRequest> suggestions;
}
