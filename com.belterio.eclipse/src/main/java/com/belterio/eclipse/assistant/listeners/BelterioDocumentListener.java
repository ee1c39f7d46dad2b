/*
 * Drives a second, automatic content-assist popup from document edits. Each change first hides
 * that popup. For an edit in a text editor that replaces at most one character, it then asks the
 * completion facade for completions at the position after the new text. The popup opens at that
 * position only when the response is non-empty and the edit is a deletion or ends in an
 * auto-activation character. install must run before any change event, because it creates the
 * HidableContentAssistant that documentChanged and shouldOpenContentAssist use, and it registers
 * this listener on the document; uninstall undoes both.
 */
package com.belterio.eclipse.assistant.listeners;

import com.belterio.binary.requests.autocomplete.AutocompleteResponse;
import com.belterio.eclipse.BelterioUtils;
import com.belterio.eclipse.assistant.completion.CompletionParametersFactory;
import com.belterio.eclipse.assistant.completion.BelterioContentAssistProcessor;
import com.belterio.eclipse.utils.EditorUtils;
import com.belterio.general.DependencyContainer;
import com.belterio.prediction.CompletionFacade;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

public class BelterioDocumentListener implements IDocumentListener {
	private final CompletionFacade completionFacade;
	private final CompletionParametersFactory completionParametersFactory;
	/**
	 * Null before install and after uninstall.
	 */
	private HidableContentAssistant autoContentAssistant;

	{
		completionFacade = DependencyContainer.instanceOfCompletionFacade();
		completionParametersFactory = new CompletionParametersFactory();
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// Nothing to do.
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		try {
			// This is necessary to overwrite the current completion proposals.
			autoContentAssistant.hide();
			IEditorPart activeEditorPart = EditorUtils.getActiveEditor();
			if (!(activeEditorPart instanceof ITextEditor)) {
				return;
			}

			// If more than one character was replaced, we can skip this event.
			if (event.getLength() > 1) {
				return;
			}

			// getLength counts replaced characters, not inserted ones, so a paste over no
			// selection passes the check above. Typing "a" at offset 10 gives 11; a backspace at
			// offset 10 inserts empty text and gives 10.
			int cursorPosition = event.getOffset() + event.getText().length();

			AutocompleteResponse completions = completionFacade
					.retrieveCompletions(completionParametersFactory.create(activeEditorPart, cursorPosition));
			// The response only decides whether to open the popup; when it is null or empty, the
			// popup stays closed after the hide above.
			if (completions == null || completions.results.length == 0) {
				return;
			}

			if (shouldOpenContentAssist(event.getText())) {
				autoContentAssistant.showPossibleCompletions(cursorPosition);
			}
		} catch (RuntimeException re) {
			BelterioUtils.LOG.warn("Error handling caret moved event.", re);
		}
	}

	/**
	 * An empty change is treated as a deletion and always opens the popup. Otherwise only the last
	 * inserted character is compared with the processor's auto-activation characters: if those
	 * include ".", inserting "a." opens the popup and inserting ".a" does not.
	 */
	private boolean shouldOpenContentAssist(String changedText) {
		if (changedText.isEmpty()) {
			// backspace
			return true;
		}

		char[] availableChars = autoContentAssistant.processor.getCompletionProposalAutoActivationCharacters();
		String charsString = String.valueOf(availableChars);

		return charsString.contains(changedText.substring(changedText.length() - 1));
	}

	/**
	 * Each call creates a fresh assistant, and this listener keeps only the latest one. That is
	 * the one uninstall acts on.
	 */
	public void install(IEditorPart activeEditorPart, IDocument document, ITextViewer viewer,
			BelterioCompletionListener completionListener) {
		autoContentAssistant = new HidableContentAssistant();

		// The assistant is installed and given the completion listener before this listener joins
		// the document, so it is ready by the first change event this registration delivers.
		autoContentAssistant.install(viewer);
		autoContentAssistant.addCompletionListener(completionListener);

		document.addDocumentListener(this);
	}

	/**
	 * Removes the completion listener from the assistant, uninstalls the assistant, which also
	 * drops its command-service hook, and forgets it. The document listener is removed even when
	 * no assistant was installed.
	 */
	public void uninstall(IDocument document, BelterioCompletionListener completionListener) {
		if (autoContentAssistant != null) {
			autoContentAssistant.uninstall(completionListener);
			autoContentAssistant = null;
		}
		document.removeDocumentListener(this);
	}

	/**
	 * A ContentAssistant bound to one BelterioContentAssistProcessor for the default content type.
	 * It can show proposals for an explicit offset, and it closes itself before the standard
	 * content-assist command runs.
	 */
	private static class HidableContentAssistant extends ContentAssistant implements IExecutionListener {
		private BelterioContentAssistProcessor processor;

		{

			processor = new BelterioContentAssistProcessor();
			setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		}

		HidableContentAssistant() {
			super();
		}

		/**
		 * Clearing the custom offset on every hide keeps the offset of one automatic popup from
		 * staying set on the processor after that popup closes.
		 */
		@Override
		public void hide() {
			super.hide();
			processor.unsetCustomOffset();
		}

		@Override
		protected void install() {
			super.install();

			// Registered on the workbench command service so that preExecute sees each command
			// that runs; uninstall removes the same registration.
			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			if (commandService != null) {
				commandService.addExecutionListener(this);
			}
		}

		@Override
		public void uninstall() {
			super.uninstall();

			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			if (commandService != null) {
				commandService.removeExecutionListener(this);
			}
		}

		public void uninstall(BelterioCompletionListener completionListener) {
			removeCompletionListener(completionListener);
			uninstall();
		}

		// Shows proposals computed for the given offset instead of the caret position.
		public String showPossibleCompletions(int customOffset) {
			// Set before the superclass call so the offset is already in place when proposals are
			// requested.
			processor.setCustomOffset(customOffset);
			return super.showPossibleCompletions();
		}

		@Override
		public void notHandled(String commandId, NotHandledException exception) {
			// Do nothing.
		}

		@Override
		public void postExecuteFailure(String commandId, ExecutionException exception) {
			// Do nothing.
		}

		@Override
		public void postExecuteSuccess(String commandId, Object returnValue) {
			// Do nothing.
		}

		@Override
		public void preExecute(String commandId, ExecutionEvent event) {
			// When the user invokes standard content assist, this popup is hidden first, which
			// also clears its custom offset.
			if (ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS.equals(commandId)) {
				this.hide();
			}
		}
	}
}
