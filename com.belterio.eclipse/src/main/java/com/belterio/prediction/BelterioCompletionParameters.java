/*
 * Value object with final fields carrying a file path, that file's full text and a cursor offset
 * into the text, read by CompletionFacade through ICompletionParameters.
 */
package com.belterio.prediction;

public class BelterioCompletionParameters implements ICompletionParameters {

  private final String filePath;
  private final String text;
  private final int offset;

  public BelterioCompletionParameters(String filePath, String text, int offset) {
    this.filePath = filePath;
    this.text = text;
    this.offset = offset;
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public String getFilePath() {
    return filePath;
  }
}
