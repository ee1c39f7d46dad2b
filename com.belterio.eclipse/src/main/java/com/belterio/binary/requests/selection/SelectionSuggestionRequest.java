package com.belterio.binary.requests.selection;

/**
 * One of the suggestions that were shown when a completion was accepted.
 */
public class SelectionSuggestionRequest {
  private final int length;
  private final String strength;
  private final String origin;

  public SelectionSuggestionRequest(int length, String strength, String origin) {
    this.length = length;
    this.strength = strength;
    this.origin = origin;
  }
}
