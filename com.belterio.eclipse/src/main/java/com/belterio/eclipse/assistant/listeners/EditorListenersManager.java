/*
 * Hooks Belterio's listeners into an editor whose class is exactly CompilationUnitEditor when it
 * becomes active, and unhooks them when it deactivates. start and stop add and remove a single
 * EditorPartListener on the active page. That listener owns one BelterioDocumentListener and one
 * BelterioCompletionListener, reused for every editor. On activation, the completion listener is
 * added to the editor's own content-assist facade and the document listener is installed with the
 * editor's document and viewer; deactivation reverses both in the opposite order. Runtime
 * exceptions from either path are logged rather than passed back to the workbench.
 */
package com.belterio.eclipse.assistant.listeners;

import com.belterio.common.logging.BelterioLogger;
import com.belterio.eclipse.BelterioEclipseProject;
import com.belterio.eclipse.BelterioUtils;

import java.time.Duration;

import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Adds one part listener to the window's active page. It hooks Belterio's document and completion
 * listeners into Java editors on activation and removes them on deactivation.
 */
public class EditorListenersManager {
	private static final BelterioLogger LOGGER = new BelterioLogger(EditorListenersManager.class.getCanonicalName());
	private static final Duration RECONCILING_DELAY = Duration.ofMillis(50);

	/**
	 * Created once so that stop removes the same instance that start added.
	 */
	private final EditorPartListener editorPartListener;

	public EditorListenersManager() {
		editorPartListener = new EditorPartListener();
	}

	public void start(BelterioEclipseProject project) {
		// Only the page active when start runs is watched; pages that become active later get no
		// listener.
		IWorkbenchPage activePage = project.getWorkbenchWindow().getActivePage();
		activePage.addPartListener(editorPartListener);
	}

	public void stop(BelterioEclipseProject project) {
		IWorkbenchPage activePage = project.getWorkbenchWindow().getActivePage();
		if (activePage != null) {
			activePage.removePartListener(editorPartListener);
		}
	}

	private class EditorPartListener implements IPartListener2 {

		/**
		 * Shared by all editors; the document listener keeps an assistant only for the editor it
		 * was most recently installed on.
		 */
		private final BelterioDocumentListener documentListener;
		private final BelterioCompletionListener completionListener;

		public EditorPartListener() {
			documentListener = new BelterioDocumentListener();
			completionListener = new BelterioCompletionListener();
		}

		@Override
		public void partActivated(IWorkbenchPartReference workbenchPartReference) {
			try {
				if (!(workbenchPartReference instanceof IEditorReference)) {
					return;
				}

				// getEditor(false) does not restore an editor that has not been created yet.
				IEditorPart editorPart = ((IEditorReference) workbenchPartReference).getEditor(false);
				if (!isValidEditor(editorPart)) {
					return;
				}

				// The cast holds because isValidEditor accepts only CompilationUnitEditor, which
				// extends JavaEditor.
				ISourceViewer viewer= ((JavaEditor)editorPart).getViewer();
				
				if (viewer == null) {
					String message = new StringBuilder()//
						.append("Can't install listeners to editor. editorPart returned null viewer. ")//
						.append(" editorPart.class = ")//
						.append(editorPart.getClass().getCanonicalName())
						.toString();
					// The exception is built only to log a stack trace. Execution continues, and
					// the instanceof check below is false for a null viewer.
					LOGGER.warn(message, new IllegalStateException(message));
				}
				
				
				// Registering on the editor's own assistant lets BelterioCompletionListener see
				// proposals applied from the normal content-assist popup, not just from Belterio's
				// automatic one.
				if (viewer instanceof SourceViewer) {
					((SourceViewer) viewer).getContentAssistantFacade().addCompletionListener(completionListener);
				}

				IDocument document = getPartDocument(editorPart);
				// Without a document, as when the editor has no ITextEditor adapter or document
				// provider, no automatic assistant is created.
				if (document != null) {
					documentListener.install(editorPart, document, viewer, completionListener);
				}
			} catch (RuntimeException re) {					
				LOGGER.warn("Error registering editor listeners.", re);
			}
		}

		/**
		 * Compares exact classes, so subclasses of CompilationUnitEditor are rejected along with
		 * every other editor.
		 */
		private boolean isValidEditor(IEditorPart editorPart) {
			return CompilationUnitEditor.class.equals(editorPart.getClass());
		}

		/**
		 * Resolves the document through the ITextEditor adapter and its document provider; a
		 * missing adapter or provider yields null.
		 */
		private IDocument getPartDocument(IEditorPart editorPart) {
			ITextEditor textEditor = editorPart.getAdapter(ITextEditor.class);
			IDocument document = null;
			if (textEditor != null) {
				IDocumentProvider documentProvider = textEditor.getDocumentProvider();
				if (documentProvider != null) {
					document = documentProvider.getDocument(textEditor.getEditorInput());
				}
			}
			return document;
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference workbenchPartReference) {
			try {
				if (!(workbenchPartReference instanceof IEditorReference)) {
					return;
				}

				IEditorPart deactivatedEditor = ((IEditorReference) workbenchPartReference).getEditor(false);
				if (!isValidEditor(deactivatedEditor)) {
					return;
				}

				// Reverses activation: the automatic assistant and the document listener go first,
				// then the completion listener leaves the editor's own assistant.
				IDocument document = getPartDocument(deactivatedEditor);
				if (document != null) {
					documentListener.uninstall(document, completionListener);
				}

				ISourceViewer viewer = ((JavaEditor) deactivatedEditor).getViewer();
				if (viewer instanceof SourceViewer) {
					((SourceViewer) viewer).getContentAssistantFacade().removeCompletionListener(completionListener);
				}
			} catch (RuntimeException re) {
				BelterioUtils.LOG.warn("Error unregistering editor listeners.", re);
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		/**
		 * Closing is not handled separately; unhooking happens only through partDeactivated.
		 */
		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			// Do nothing
		}
	}

}
