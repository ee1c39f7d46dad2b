/*
 * Read-only contract for one completion suggestion, exposing the text around the cursor before and
 * after insertion together with its position, origin, kind and display details; it defines no
 * behaviour of its own.
 */
package com.belterio.prediction;

import com.belterio.binary.requests.selection.SuggestionsInfo;
import com.belterio.general.CompletionKind;
import com.belterio.general.CompletionOrigin;

public interface IBelterioCompletion {

  String getOldPrefix();

  String getNewPrefix();

  String getOldSuffix();

  String getNewSuffix();

  int getIndex();

  String getCompletionPrefix();

  String getCursorPrefix();

  String getCursorSuffix();

  CompletionOrigin getOrigin();

  CompletionKind getCompletionKind();

  String getDetail();

  boolean isDeprecated();

  SuggestionsInfo getSuggestionsInfo();

}
