/*
 * Builds a content assist proposal from one completion result and the cursor context. The
 * constructor works out the document range to replace and the text to insert, apply makes that
 * single edit, and getSelection places the caret from the same stored offset. Every other member
 * only hands back stored values through IBelterioCompletion.
 */
package com.belterio.eclipse.assistant.completion;

import com.belterio.binary.requests.autocomplete.ResultEntry;
import com.belterio.binary.requests.selection.SuggestionsInfo;
import com.belterio.eclipse.BelterioPluginActivator;
import com.belterio.eclipse.utils.EditorUtils;
import com.belterio.general.CompletionKind;
import com.belterio.general.CompletionOrigin;
import com.belterio.prediction.IBelterioCompletion;

import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

/**
 * Proposal with the same replacement rules as BelterioCompletionProposal, but it adds no imports
 * and carries no suggestions info.
 */
class BelterioCompletionProposal_TEMP implements IJavaCompletionProposal, IBelterioCompletion {
  /**
   * Looked up once when the class is initialised, so every proposal shares the same image from the
   * plugin's registry.
   */
  private static final Image ICON =
      BelterioPluginActivator.getDefault().getImageRegistry().get("BELTERIO_COMPLETION_ICON");

  /**
   * Of these values, only newPrefix and newSuffix affect the edit and the caret. The rest are just
   * returned by the getters.
   */
  private final String oldPrefix;
  private final String newPrefix;
  private final String oldSuffix;
  private final String newSuffix;
  private final CompletionOrigin origin;
  private final CompletionKind completionKind;
  private final String detail;
  private final boolean deprecated;
  private final int index;
  private final String completionPrefix;
  private final String cursorPrefix;
  private final String cursorSuffix;
  /**
   * Also used as the display string, so the list shows exactly the text that apply inserts.
   */
  private final String replacementString;
  private final int replacementOffset;
  private final int replacementLength;
  private final int relevance;

  /**
   * completionOffset is the cursor position. The range is built from oldPrefixLength, not from the
   * oldPrefix string's length, so the two should agree.
   */
  public BelterioCompletionProposal_TEMP(
      ResultEntry result,
      String oldPrefix,
      int index,
      String completionPrefix,
      String cursorPrefix,
      String cursorSuffix,
      int completionOffset,
      int oldPrefixLength,
      int relevance) {
    this.oldPrefix = oldPrefix;
    this.newPrefix = result.newPrefix;
    this.oldSuffix = result.oldSuffix;
    this.newSuffix = result.newSuffix;
    this.origin = result.origin;
    this.completionKind = result.completionKind;
    this.detail = result.detail;
    // A missing deprecated flag counts as false.
    this.deprecated = result.deprecated != null && result.deprecated;
    this.index = index;
    this.completionPrefix = completionPrefix;
    this.cursorPrefix = cursorPrefix;
    this.cursorSuffix = cursorSuffix;
    // A null newPrefix or newSuffix would be written as the text "null".
    this.replacementString = this.newPrefix + this.newSuffix;
    // For cursor 50, old prefix "get" (3) and old suffix ")" (1), the range starts at 47 with
    // length 4.
    this.replacementOffset = completionOffset - oldPrefixLength;
    // The old suffix is read from result rather than the field. A null old suffix throws a
    // NullPointerException here, so results must carry at least an empty string.
    this.replacementLength = (oldPrefixLength + result.oldSuffix.length());
    // Returned by getRelevance, which content assist uses to order this proposal among the others.
    this.relevance = relevance;
  }

  @Override
  public void apply(IDocument document) {
    // If the range lies outside the document, replace throws BadLocationException, which is
    // swallowed. The document is then left unchanged, but getSelection still reports a caret from
    // the stored offset.
    try {
      // Replaces old prefix and old suffix together with the new text in a single edit.
      document.replace(
          replacementOffset,
          replacementLength,
          replacementString);
      IEditorPart activeEditor = EditorUtils.getActiveEditor();
      activeEditor.getEditorSite();
      IEditorInput editorInput = activeEditor.getEditorInput();
      boolean isFileInput = editorInput instanceof IFileEditorInput;
    } catch (BadLocationException e) {
    }
  }

  /**
   * The caret lands right after the new prefix. No import shift is added, since this proposal
   * inserts nothing else.
   */
  @Override
  public Point getSelection(IDocument document) {
    // For replacement offset 47 and new prefix "getName(" (8), the caret goes to 55, which leaves
    // the new suffix after it.
    return new Point(this.replacementOffset + this.newPrefix.length(), 0);
  }

  @Override
  public String getAdditionalProposalInfo() {
    return null;
  }

  @Override
  public String getDisplayString() {
    return this.replacementString;
  }

  @Override
  public Image getImage() {
    return ICON;
  }

  @Override
  public IContextInformation getContextInformation() {
    return null;
  }

  @Override
  public int getRelevance() {
    return this.relevance;
  }

  @Override
  public String getOldPrefix() {
    return this.oldPrefix;
  }

  @Override
  public String getNewPrefix() {
    return this.newPrefix;
  }

  @Override
  public String getOldSuffix() {
    return this.oldSuffix;
  }

  @Override
  public String getNewSuffix() {
    return this.newSuffix;
  }

  @Override
  public int getIndex() {
    return this.index;
  }

  @Override
  public String getCompletionPrefix() {
    return this.completionPrefix;
  }

  @Override
  public String getCursorPrefix() {
    return this.cursorPrefix;
  }

  @Override
  public String getCursorSuffix() {
    return this.cursorSuffix;
  }

  @Override
  public CompletionOrigin getOrigin() {
    return this.origin;
  }

  @Override
  public CompletionKind getCompletionKind() {
    return this.completionKind;
  }

  @Override
  public String getDetail() {
    return this.detail;
  }

  @Override
  public boolean isDeprecated() {
    return this.deprecated;
  }

  /**
   * Always null here, so any caller must tolerate missing suggestions info.
   */
  @Override
  public SuggestionsInfo getSuggestionsInfo() {
    return null;
  }
}
