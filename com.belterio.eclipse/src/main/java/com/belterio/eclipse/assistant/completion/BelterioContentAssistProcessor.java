/*
 * Offers Belterio completions through a text viewer's content assist. On each request it checks
 * that the active editor is a text editor and builds completion parameters from that editor's
 * document at the chosen offset. It then retrieves completions from the shared CompletionFacade
 * and turns them into proposals with BelterioProposalFactory. A caller can pin the offset with
 * setCustomOffset, which overrides the viewer's offset until unsetCustomOffset is called. The
 * methods for context information return null.
 */
package com.belterio.eclipse.assistant.completion;

import com.belterio.binary.requests.autocomplete.AutocompleteResponse;
import com.belterio.eclipse.utils.EditorUtils;
import com.belterio.general.DependencyContainer;
import com.belterio.prediction.CompletionFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class BelterioContentAssistProcessor implements IContentAssistProcessor {
  /**
   * Auto-activation fires after '(' or any ASCII letter or underscore; digits, dots and spaces do
   * not trigger it.
   */
  private static final char[] TRIGGERING_CHARS_ARRAY =
      "(abcdefghijklmnopqrstuvwxyz_ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

  private final CompletionFacade completionFacade = DependencyContainer.instanceOfCompletionFacade();

  private final CompletionParametersFactory completionParametersFactory =
      new CompletionParametersFactory();
  private final BelterioProposalFactory proposalFactory = new BelterioProposalFactory();

  /**
   * Empty means the offset passed in by the viewer is used.
   */
  private Optional<Integer> customOffset = Optional.empty();

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
    IEditorPart activeEditorPart = EditorUtils.getActiveEditor();
    // CompletionParametersFactory casts the editor to ITextEditor, so any other editor part ends
    // here with no proposals.
    if (!(activeEditorPart instanceof ITextEditor)) {
      return new ICompletionProposal[0];
    }
    int completionOffset = this.customOffset.orElse(offset);
    IProgressMonitor monitor = new NullProgressMonitor();
    monitor.beginTask("Belterio proposals", 1);
    List<ICompletionProposal> proposals = new ArrayList<>();
    AutocompleteResponse completions =
        completionFacade.retrieveCompletions(
            completionParametersFactory.create(activeEditorPart, completionOffset));
    // A null response, or one with no results, gives an empty array rather than null.
    if ((completions != null) && (completions.results.length > 0)) {
      List<ICompletionProposal> belterioProposals =
          proposalFactory.create(viewer, completionOffset, completions);
      proposals.addAll(belterioProposals);
    }
    monitor.done();
    return proposals.toArray(new ICompletionProposal[proposals.size()]);
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
    return null;
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public IContextInformationValidator getContextInformationValidator() {
    return null;
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    return TRIGGERING_CHARS_ARRAY;
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    return null;
  }

  /**
   * The pinned offset applies to every later request until unsetCustomOffset is called.
   */
  public void setCustomOffset(int offset) {
    this.customOffset = Optional.of(offset);
  }

  public void unsetCustomOffset() {
    this.customOffset = Optional.empty();
  }
}
