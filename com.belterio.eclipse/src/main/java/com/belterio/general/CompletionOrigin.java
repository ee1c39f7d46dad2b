package com.belterio.general;

/**
 * Where the binary says a completion came from.
 */
public enum CompletionOrigin {
  CLOUD,
  LOCAL,
  LSP,
  VANILLA
}
