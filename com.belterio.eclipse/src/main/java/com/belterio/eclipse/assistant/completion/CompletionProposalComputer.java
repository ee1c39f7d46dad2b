/*
 * Plugs Belterio completions into the Java editor's proposal computers. Each request reads the
 * active editor and builds completion parameters at the invocation offset. It then retrieves
 * completions from the shared CompletionFacade and converts them with BelterioProposalFactory.
 * Unlike BelterioContentAssistProcessor, it has no custom offset and returns lists. The session
 * start and end hooks do nothing.
 */
package com.belterio.eclipse.assistant.completion;

import com.belterio.binary.requests.autocomplete.AutocompleteResponse;
import com.belterio.eclipse.utils.EditorUtils;
import com.belterio.general.DependencyContainer;
import com.belterio.prediction.CompletionFacade;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposalComputer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class CompletionProposalComputer implements IJavaCompletionProposalComputer {
  private final CompletionFacade completionFacade = DependencyContainer.instanceOfCompletionFacade();

  private final CompletionParametersFactory completionParametersFactory =
      new CompletionParametersFactory();
  private final BelterioProposalFactory proposalFactory = new BelterioProposalFactory();

  @Override
  public void sessionStarted() {}

  @Override
  public List<ICompletionProposal> computeCompletionProposals(
      ContentAssistInvocationContext context, IProgressMonitor monitor) {

    IEditorPart activeEditorPart = EditorUtils.getActiveEditor();
    // CompletionParametersFactory casts the editor to ITextEditor, so other editors get an empty
    // list here.
    if (!(activeEditorPart instanceof ITextEditor)) {
      return Collections.emptyList();
    }

    AutocompleteResponse completions =
        completionFacade.retrieveCompletions(
            completionParametersFactory.create(activeEditorPart, context.getInvocationOffset()));
    // A null response or one with no results gives an empty list. The same invocation offset is
    // used both for the request and for building the proposals.
    if (completions == null || completions.results.length <= 0) {
      return Collections.emptyList();
    }

    return proposalFactory.create(
        context.getViewer(), context.getInvocationOffset(), completions);
  }

  @Override
  public List<IContextInformation> computeContextInformation(
      ContentAssistInvocationContext context, IProgressMonitor monitor) {
    // No context information is offered.
    return Collections.emptyList();
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public void sessionEnded() {}
}
