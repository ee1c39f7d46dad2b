/*
 * Adds missing imports for the identifiers in a completion that was just inserted, using the Java
 * editor's own quick fixes. A caller constructs it with the inserted text and that text's document
 * offset, then calls invoke, which reports how much the document grew. internalInvoke splits the
 * text into words and gets the add-import quick fixes at each word's position from
 * findImportCorrectionProposals. It folds all of those fixes into the first one with
 * importCorrectionsAccumulator and applies that single proposal. Nothing happens when the Java
 * preference for adding imports on completion is off, or when the active editor has no working
 * copy, annotation model or Java viewer.
 */
package com.belterio.eclipse.assistant.completion;

import com.belterio.eclipse.utils.EditorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jdt.internal.ui.text.correction.AssistContext;
import org.eclipse.jdt.internal.ui.text.correction.JavaCorrectionAssistant;
import org.eclipse.jdt.internal.ui.text.correction.JavaCorrectionProcessor;
import org.eclipse.jdt.internal.ui.text.correction.proposals.AddImportCorrectionProposal;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.correction.ASTRewriteCorrectionProposal;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class AutoImporter {
  /**
   * A word is a run of letters, digits and underscores, so "Map<String, List>" yields Map, String
   * and List.
   */
  private static final Pattern WORD_PATTERN = Pattern.compile("\\w+");
  private final String completionText;
  /**
   * Document offset where completionText begins; each word's document position is this plus the
   * word's index within the text.
   */
  private final int completionOffset;

  public AutoImporter(String completion, int offset) {
    this.completionText = completion;
    this.completionOffset = offset;
  }

  /**
   * The result is the difference in document length, so it is 0 when no import was added and
   * positive when import lines were inserted.
   */
  public int invoke(IDocument document) {
    int oldLength = document.getLength();
    internalInvoke(document);
    return document.getLength() - oldLength;
  }

  private void internalInvoke(IDocument document) {
    if (!allowAddingImports()) {
      return;
    }
    IEditorPart activeEditor = EditorUtils.getActiveEditor();
    IEditorInput editorInput = activeEditor.getEditorInput();
    ICompilationUnit compilationUnit = JavaUI.getWorkingCopyManager().getWorkingCopy(editorInput);
    IAnnotationModel model = JavaUI.getDocumentProvider().getAnnotationModel(editorInput);
    // The quick-fixable problems come from this model and are fixed in the working copy, which
    // only a workspace file has, so without either there is nothing to fix.
    if (compilationUnit == null || model == null) {
      return;
    }
    // Quick-fix contexts need a viewer, and getSourceViewer only yields one when the active editor
    // is a JavaEditor.
    ISourceViewer sourceViewer = getSourceViewer();
    if (sourceViewer == null) {
      return;
    }
    List<ASTRewriteCorrectionProposal> importCorrectionProposals = new ArrayList<>();
    Matcher matcher = WORD_PATTERN.matcher(completionText);
    Set<String> visitedTerms = new HashSet<>();
    // Each word is checked where it sits in the inserted text. For example, "new Foo(bar)" at
    // offset 100 checks Foo at 104 with length 3 and bar at 108 with length 3.
    while (matcher.find()) {
      // A repeated word is looked up only at its first occurrence, since one import covers every
      // use of the same name.
      if (!visitedTerms.add(matcher.group())) {
        continue;
      }
      int start = matcher.start();
      int length = matcher.end() - start;
      int offset = completionOffset + start;
      importCorrectionProposals.addAll(
          findImportCorrectionProposals(
              compilationUnit, model, activeEditor, sourceViewer, offset, length));
    }
    // reduce merges every proposal's imports into the first proposal, so the document is changed
    // by a single apply; with no proposals the Optional is empty and nothing is applied.
    importCorrectionProposals
        .stream()
        .reduce(this::importCorrectionsAccumulator)
        .ifPresent(p -> p.apply(document));
  }

  private boolean allowAddingImports() {
    IPreferenceStore preferenceStore = JavaPlugin.getDefault().getPreferenceStore();
    return preferenceStore.getBoolean(PreferenceConstants.CODEASSIST_ADDIMPORT);
  }

  /**
   * Returns null unless the active editor is a JavaEditor.
   */
  private ISourceViewer getSourceViewer() {
    ISourceViewer sourceViewer = null;
    IEditorPart activeEditor = EditorUtils.getActiveEditor();
    if (activeEditor instanceof JavaEditor) {
      sourceViewer = ((JavaEditor) activeEditor).getViewer();
    }
    return sourceViewer;
  }

  /**
   * Collects the quick-fixable problem annotations at offset, then asks the Java correction
   * processor for every fix for them over the range offset to offset+length. A location the
   * document rejects yields an empty list.
   */
  private List<ASTRewriteCorrectionProposal> findImportCorrectionProposals(
      ICompilationUnit cu,
      IAnnotationModel model,
      IEditorPart editor,
      ISourceViewer sourceViewer,
      int offset,
      int length) {
    ArrayList<Annotation> resultingAnnotations = new ArrayList<Annotation>();
    try {
      JavaCorrectionAssistant.collectQuickFixableAnnotations(
          (ITextEditor) editor, offset, false, resultingAnnotations);
    } catch (BadLocationException e) {
      return Collections.emptyList();
    }
    Annotation[] annotations =
        resultingAnnotations.toArray(new Annotation[resultingAnnotations.size()]);
    Collection<IJavaCompletionProposal> proposals = new ArrayList<IJavaCompletionProposal>(10);
    AssistContext context = new AssistContext(cu, sourceViewer, editor, offset, length);
    JavaCorrectionProcessor.collectProposals(
        context, model, annotations, true, false, proposals);
    // Only add-import fixes are kept, and they are cast to ASTRewriteCorrectionProposal so their
    // ImportRewrite can be merged.
    return proposals
        .stream()
        .filter(p -> (p instanceof AddImportCorrectionProposal))
        .map(p -> (ASTRewriteCorrectionProposal) p)
        .collect(Collectors.toList());
  }

  /**
   * Copies into first's ImportRewrite each import that second adds and first does not, then
   * returns first, so the fold keeps growing one proposal. For example, if first adds
   * java.util.List and second adds java.util.List and java.util.Map, first ends up adding both,
   * with List only once.
   */
  private ASTRewriteCorrectionProposal importCorrectionsAccumulator(
      ASTRewriteCorrectionProposal first, ASTRewriteCorrectionProposal second) {
    ImportRewrite firstRewrite = first.getImportRewrite();
    ImportRewrite secondRewrite = second.getImportRewrite();
    Set<String> secondAddedImports = Arrays
        .stream(secondRewrite.getAddedImports())
        .collect(Collectors.toSet());
    secondAddedImports.removeAll(Arrays.asList(firstRewrite.getAddedImports()));
    secondAddedImports.stream().forEach(firstRewrite::addImport);
    return first;
  }
}
