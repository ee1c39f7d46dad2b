/*
 * Input contract for CompletionFacade: the document text, a cursor offset into it, and the file
 * path.
 */
package com.belterio.prediction;

public interface ICompletionParameters {

  int getOffset();

  String getText();

  String getFilePath();

}
