package com.belterio.binary.requests.autocomplete;

import com.belterio.general.CompletionKind;
import com.belterio.general.CompletionOrigin;

/**
 * One completion: newPrefix replaces the old prefix, newSuffix the oldSuffix after the cursor.
 */
public class ResultEntry {
  public String newPrefix;
  public String oldSuffix;
  public String newSuffix;
  public CompletionOrigin origin;
  public CompletionKind completionKind;
  public String detail;
  public Boolean deprecated;
}
