/*
 * Packs the whole text of the active editor's document, its workspace file path and the caret
 * offset into BelterioCompletionParameters for a completion request.
 */
package com.belterio.eclipse.assistant.completion;

import com.belterio.prediction.ICompletionParameters;
import com.belterio.prediction.BelterioCompletionParameters;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class CompletionParametersFactory {

  public ICompletionParameters create(IEditorPart activeEditorPart, int caretOffset) {
    // The part must be an ITextEditor; BelterioContentAssistProcessor and
    // CompletionProposalComputer check this before calling, and any other part makes this cast
    // throw ClassCastException.
    ITextEditor textEditor = (ITextEditor) activeEditorPart;
    IDocumentProvider provider = textEditor.getDocumentProvider();
    IEditorInput input = activeEditorPart.getEditorInput();
    IDocument document = provider.getDocument(input);
    String text = document.get();
    String filePath = getFilePath(input);

    return new BelterioCompletionParameters(filePath, text, caretOffset);
  }

  /**
   * Gives the workspace-relative full path of a workspace file, such as "/proj/src/Foo.java", and
   * null for any other editor input.
   */
  private String getFilePath(IEditorInput input) {
    String filePath;
    if (input instanceof IFileEditorInput) {
      IFile file = ((IFileEditorInput) input).getFile();
      if (file != null) {
        filePath = file.getFullPath().toString();
      } else {
        filePath = null;
      }
    } else {
      filePath = null;
    }
    return filePath;
  }
}
