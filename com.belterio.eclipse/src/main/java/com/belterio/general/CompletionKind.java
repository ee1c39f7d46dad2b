package com.belterio.general;

/**
 * What kind of text the binary says a completion inserts.
 */
public enum CompletionKind {
  IDENTIFIER
}
