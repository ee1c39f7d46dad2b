/*
 * Each accepted Belterio proposal becomes one SetState request. makeSelectionRequest measures the
 * proposal's old and new prefixes and its surrounding line text. getFilePath supplies the active
 * editor's workspace path, from which a language is derived. Nothing is cached between calls:
 * every request reads the active editor afresh.
 */
package com.belterio.eclipse.assistant.listeners;

import com.belterio.binary.BinaryRequestFacade;
import com.belterio.binary.requests.selection.SelectionRequest;
import com.belterio.binary.requests.selection.SetStateBinaryRequest;
import com.belterio.eclipse.assistant.completion.SuggestionUtils;
import com.belterio.eclipse.utils.EditorUtils;
import com.belterio.general.DependencyContainer;
import com.belterio.prediction.IBelterioCompletion;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionListenerExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

/**
 * Reacts only to applied proposals and reports the accepted Belterio completion as a SetState
 * request. Session and selection events are ignored.
 */
public class BelterioCompletionListener
    implements ICompletionListener, ICompletionListenerExtension2 {
  /**
   * Obtained once per listener from the dependency container and used for every applied proposal.
   */
  private BinaryRequestFacade binaryRequestFacade =
      DependencyContainer.instanceOfBinaryRequestFacade();

  @Override
  public void assistSessionStarted(ContentAssistEvent event) {
    // Do Nothing
  }

  @Override
  public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
    // Do Nothing
  }

  @Override
  public void assistSessionEnded(ContentAssistEvent event) {
    // Do Nothing
  }

  /**
   * Returns the workspace-relative full path of the active editor's file. It returns null when the
   * input is not file-backed or has no file, and that null is passed on to asLanguage as is.
   */
  private String getFilePath() {
    IEditorPart activeEditorPart = EditorUtils.getActiveEditor();
    IEditorInput editorInput = activeEditorPart.getEditorInput();
    String filePath = null;
    if (editorInput instanceof IFileEditorInput) {
      IFile file = ((IFileEditorInput) editorInput).getFile();
      if (file != null) {
        filePath = file.getFullPath().toString();
      }
    }
    return filePath;
  }

  private SelectionRequest makeSelectionRequest(IBelterioCompletion belterioCompletion) {
    String newPrefix = belterioCompletion.getNewPrefix();
    String oldPrefix = belterioCompletion.getCompletionPrefix();
    // oldPrefix is matched literally, anchored at the start. With oldPrefix "ret" and newPrefix
    // "return", suffixToAdd is "urn", so netLength is 3.
    String suffixToAdd = newPrefix.replaceFirst("^" + Pattern.quote(oldPrefix), "");
    SelectionRequest selection = new SelectionRequest();
    selection.setSuggestionsInfo(belterioCompletion.getSuggestionsInfo());
    selection.language = SuggestionUtils.asLanguage(this.getFilePath());
    selection.netLength = suffixToAdd.length();
    selection.linePrefixLength = belterioCompletion.getCursorPrefix().length();
    // This is the line text before the cursor minus the prefix being replaced: a cursor prefix
    // "int x = ret" (11 characters) with old prefix "ret" gives 8.
    selection.lineNetPrefixLength = selection.linePrefixLength - oldPrefix.length();
    selection.lineSuffixLength = belterioCompletion.getCursorSuffix().length();
    selection.index = belterioCompletion.getIndex();
    selection.origin = belterioCompletion.getOrigin();
    // This is the full length of the accepted prefix, so "return" gives 6, while netLength above
    // counts only the 3 added characters.
    selection.length = newPrefix.length();
    selection.strength = SuggestionUtils.getStrength(belterioCompletion);
    selection.completionKind = belterioCompletion.getCompletionKind();
    return selection;
  }

  @Override
  public void applied(ICompletionProposal proposal) {
    // This listener is also registered on the editor's own assistant, so proposals from other
    // providers arrive here too and are skipped.
    if (!(proposal instanceof IBelterioCompletion)) {
      return;
    }

    SelectionRequest selection = makeSelectionRequest((IBelterioCompletion) proposal);
    binaryRequestFacade.executeRequest(new SetStateBinaryRequest(selection));
  }
}
