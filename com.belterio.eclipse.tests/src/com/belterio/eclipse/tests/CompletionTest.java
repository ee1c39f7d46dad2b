package com.belterio.eclipse.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belterio.binary.BinaryRequestFacade;
import com.belterio.binary.exceptions.BinaryCannotRecoverException;
import com.belterio.eclipse.BelterioPluginActivator;
import com.belterio.eclipse.assistant.completion.CompletionProposalComputer;
import com.belterio.general.DependencyContainer;
import com.belterio.prediction.BelterioCompletionParameters;
import com.belterio.prediction.CompletionFacade;
import com.belterio.prediction.IBelterioCompletion;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Content assist, the popup while typing, applying and reporting a completion, in a Java editor.
 */
public class CompletionTest {

  /**
   * The caret is at "|" after "coun" inside m(). counterA occurs three times in the text and
   * counterB twice, and both begin with "coun".
   */
  private static final String COUNTERS =
      "class Counters {\n  int counterA;\n  int counterB;\n  void m() {\n    counterA = counterB + counterA;\n    coun|\n  }\n}\n";

  /**
   * popupTable returns the table of the first visible shell it finds, so editors and popups left
   * open by one test would mislead the next.
   */
  @AfterEach
  public void closeEditors() {
    Workbench.closeEditors();
  }

  @Test
  public void ctrlSpaceListsTheBinarysCompletionsMostFrequentFirst() throws Exception {
    ITextEditor editor = Workbench.openJavaEditor("Counters.java", COUNTERS);

    List<IBelterioCompletion> shown = belterioProposals(Workbench.ctrlSpace());

    // Only the plug-in's rows are kept. Their order must be the binary's order, with counterA
    // first, and the first row must carry the icon registered at startup.
    assertEquals(List.of("counterA", "counterB"), shown.stream().map(IBelterioCompletion::getNewPrefix).toList());
    assertSame(BelterioPluginActivator.getDefault().getImageRegistry().get("BELTERIO_COMPLETION_ICON"),
        ((IJavaCompletionProposal) shown.get(0)).getImage());
    // JDT sorts proposals by relevance, so the binary's order survives in the popup only if
    // relevance falls from row to row.
    assertTrue(relevance(shown.get(0)) > relevance(shown.get(1)));
  }

  @Test
  public void noProposalsWithoutTextEditorOrOutsideTheTextAndNoBinaryFails() throws Exception {
    CompletionProposalComputer computer = new CompletionProposalComputer();
    IDocument document = Workbench.document(Workbench.openJavaEditor("Outside.java", COUNTERS));
    // JDT asks every computer for context information too, and takes null as a broken contract.
    assertTrue(computer.computeContextInformation(new ContentAssistInvocationContext(document, 4), null).isEmpty());
    // An offset one past the end of the document lies outside the text, so no proposals are
    // computed.
    assertTrue(computer.computeCompletionProposals(
        new ContentAssistInvocationContext(document, document.getLength() + 1), null).isEmpty());
    // The offset 4 is past the end of the three-character "abc", so the facade answers null rather
    // than asking the binary.
    assertNull(DependencyContainer.instanceOfCompletionFacade()
        .retrieveCompletions(new BelterioCompletionParameters("/Demo/src/A.java", "abc", 4)));

    Workbench.closeEditors();
    // With every editor closed, the same offset 4, now inside the text, still gives nothing,
    // because no text editor is active.
    assertTrue(computer.computeCompletionProposals(new ContentAssistInvocationContext(document, 4), null).isEmpty());

    String binary = System.getProperty(BinaryRequestFacade.BINARY_PATH_PROPERTY);
    // A new BinaryRequestFacade reads the path when it starts its process. Pointing the property
    // at a missing file therefore makes the first request throw. The shared facade might already
    // have a live process and would not start again.
    System.setProperty(BinaryRequestFacade.BINARY_PATH_PROPERTY, binary + ".missing");
    try {
      CompletionFacade facade = new CompletionFacade(new BinaryRequestFacade());
      assertThrows(BinaryCannotRecoverException.class,
          () -> facade.retrieveCompletions(new BelterioCompletionParameters("/Demo/src/A.java", "abc", 1)));
    } finally {
      // The real path is restored even when the assertion fails, so later tests still reach the
      // binary.
      System.setProperty(BinaryRequestFacade.BINARY_PATH_PROPERTY, binary);
    }
  }

  @Test
  public void sendsAtMostOneHundredThousandCharactersEachSide() throws Exception {
    CompletionFacade facade = DependencyContainer.instanceOfCompletionFacade();
    // Cursor 150,000 in a 400,000-character text would give 150,000 characters before and 250,000
    // after. Each side is cut to 100,000, and neither region flag is set because neither end of
    // the file is included.
    facade.retrieveCompletions(new BelterioCompletionParameters("/Demo/src/Big.java", "x".repeat(400_000), 150_000));
    JsonObject clipped = Workbench.lastRequest("AutocompleteRequest");
    assertEquals(100_000, clipped.get("before").getAsString().length());
    assertEquals(100_000, clipped.get("after").getAsString().length());
    assertFalse(clipped.get("regionIncludesBeginning").getAsBoolean());
    assertFalse(clipped.get("regionIncludesEnd").getAsBoolean());

    // "ab" with the cursor at 1 is sent whole: "a" before, "b" after, and both flags true.
    facade.retrieveCompletions(new BelterioCompletionParameters("/Demo/src/Small.java", "ab", 1));
    JsonObject whole = Workbench.lastRequest("AutocompleteRequest");
    assertEquals("a", whole.get("before").getAsString());
    assertEquals("b", whole.get("after").getAsString());
    assertTrue(whole.get("regionIncludesBeginning").getAsBoolean());
    assertTrue(whole.get("regionIncludesEnd").getAsBoolean());
  }

  @Test
  public void typingALetterOrDeletingOpensThePopupButADigitDoesNot() throws Exception {
    ITextEditor editor = Workbench.openJavaEditor("Typing.java",
        "class Typing {\n  int item12;\n  int item1x;\n  void m() {\n    ite|\n  }\n}\n");
    IDocument document = Workbench.document(editor);
    int at = document.get().indexOf("ite\n") + 3;

    // Typing "m" makes "item", which matches both fields. The request's before text must be
    // everything up to the new caret at at + 1.
    document.replace(at, 0, "m");
    assertEquals(document.get().substring(0, at + 1), Workbench.lastRequest("AutocompleteRequest").get("before").getAsString());
    assertEquals(List.of("item12", "item1x"), belterioProposals(Workbench.popupTable()).stream()
        .map(IBelterioCompletion::getNewPrefix).toList());

    int asked = Workbench.requests("AutocompleteRequest").size();
    // Typing the digit "1" still sends one request, but no popup opens.
    document.replace(at + 1, 0, "1");
    assertEquals(asked + 1, Workbench.requests("AutocompleteRequest").size());
    assertNull(Workbench.popupTable());

    document.replace(at + 1, 1, "");
    // Deleting the digit opens the popup again.
    assertNotNull(Workbench.popupTable());
  }

  @Test
  public void applyingACompletionAddsItsImportWhenJdtAddsImports() throws Exception {
    // "ArrayLi" with no import leaves an unresolved type, and the add-import quick fix starts from
    // that problem.
    String source = "/** Keeps an ArrayList of names. */\nclass Names {\n  ArrayLi|<String> names;\n}\n";
    ITextEditor editor = Workbench.openJavaEditor("Names.java", source);
    IDocument document = Workbench.document(editor);
    String imported = "import java.util.ArrayList;\n\n";
    try {
      accept(editor, "ArrayList");
      assertTrue(document.get().startsWith(imported), document.get());
      // Apart from the prepended import and its blank line, the only change is the completed type
      // name, and the caret ends just after "ArrayList".
      assertEquals(source.replace("|", "").replace("ArrayLi<", "ArrayList<"), document.get().substring(imported.length()));
      assertEquals(document.get().indexOf("ArrayList<") + "ArrayList".length(), caret(editor));

      // With JDT's add-import preference off, the same completion must change only the name. The
      // text is reset and the caret placed back at "|" first.
      JavaPlugin.getDefault().getPreferenceStore().setValue(PreferenceConstants.CODEASSIST_ADDIMPORT, false);
      document.set(source.replace("|", ""));
      editor.selectAndReveal(source.indexOf('|'), 0);
      accept(editor, "ArrayList");
      assertEquals(source.replace("|", "").replace("ArrayLi<", "ArrayList<"), document.get());
      assertEquals(document.get().indexOf("ArrayList<") + "ArrayList".length(), caret(editor));
    } finally {
      // The default is restored even on failure, so the preference cannot leak into other tests.
      JavaPlugin.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.CODEASSIST_ADDIMPORT);
    }
  }

  @Test
  public void acceptingACompletionReportsItsSelection() throws Exception {
    ITextEditor editor = Workbench.openJavaEditor("Accept.java", COUNTERS);
    // Accepts the first of the two LOCAL proposals, counterA, at the caret after "coun".
    accept(editor, "counterA");

    JsonObject selection = Workbench.lastRequest("SetStateBinaryRequest").getAsJsonObject("selection");
    assertEquals("java", selection.get("language").getAsString());
    // The expected netLength of 4 is the 8 characters of counterA less the 4 of the typed "coun";
    // the 8 is the expected length.
    assertEquals(4, selection.get("netLength").getAsInt());
    assertEquals(4, selection.get("linePrefixLength").getAsInt());
    assertEquals(0, selection.get("lineNetPrefixLength").getAsInt());
    assertEquals(0, selection.get("lineSuffixLength").getAsInt());
    assertEquals(0, selection.get("index").getAsInt());
    assertEquals("LOCAL", selection.get("origin").getAsString());
    assertEquals(8, selection.get("length").getAsInt());
    assertEquals("60%", selection.get("strength").getAsString());
    assertEquals("IDENTIFIER", selection.get("completionKind").getAsString());
    JsonObject info = selection.getAsJsonObject("suggestionsInfo");
    // Both shown proposals were LOCAL, so both the total and the deep-local count are 2, with one
    // entry each in suggestions.
    assertEquals(2, info.get("numOfSuggestions").getAsInt());
    assertEquals(2, info.get("numOfDeepLocalSuggestions").getAsInt());
    assertEquals(2, info.getAsJsonArray("suggestions").size());

    // A proposal of JDT's own processors sends nothing.
    int reported = Workbench.requests("SetStateBinaryRequest").size();
    IDocument document = Workbench.document(editor);
    int at = document.get().indexOf("counterA\n  }") + "counterA".length();
    // Adds a new line "    coun" after the accepted counterA and puts the caret at its end, so
    // Ctrl+Space offers JDT's proposals as well.
    document.replace(at, 0, ";\n    coun");
    editor.selectAndReveal(at + ";\n    coun".length(), 0);
    Table popup = Workbench.ctrlSpace();
    popup.setSelection(indexOf(popup, item -> !(item instanceof IBelterioCompletion)));
    // DefaultSelection is what pressing Enter on a popup row sends, so this applies the chosen
    // row.
    popup.notifyListeners(SWT.DefaultSelection, new Event());
    assertEquals(reported, Workbench.requests("SetStateBinaryRequest").size());

    // A file opened from outside the workspace has no workspace path and no working copy.
    Path outside = Files.createTempDirectory("belterio").resolve("Outside.java");
    Files.writeString(outside, COUNTERS.replace("|", ""));
    ITextEditor external = (ITextEditor) IDE.openEditor(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), outside.toUri(), JavaUI.ID_CU_EDITOR, true);
    // COUNTERS.indexOf('|') is also the offset just after "coun" in the text with "|" removed.
    // Typing "t" there gives "count" and opens the popup through the typing listener, not through
    // Ctrl+Space.
    Workbench.document(external).replace(COUNTERS.indexOf('|'), 0, "t");
    Table own = Workbench.waitUntil(Workbench::popupTable);
    own.setSelection(0);
    own.notifyListeners(SWT.DefaultSelection, new Event());
    // The first row is counterA, and applying it replaces the whole typed "count".
    assertEquals(COUNTERS.replace("coun|", "counterA"), Workbench.document(external).get());
    selection = Workbench.lastRequest("SetStateBinaryRequest").getAsJsonObject("selection");
    // A file with no workspace path is reported with the language "undefined".
    assertEquals("undefined", selection.get("language").getAsString());
  }

  /**
   * Presses Ctrl+Space, then Enter on the plug-in's proposal that inserts newPrefix.
   */
  private static void accept(ITextEditor editor, String newPrefix) throws Exception {
    // Blocks until the reconciler has marked the unresolved code, then applies the row whose
    // newPrefix matches. The row is found by searching for it, not taken by position. It fails
    // with an AssertionError when no such row is shown.
    IAnnotationModel model = JavaUI.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
    // the reconciler's problems, which the add-import quick fixes start from; other annotations,
    // such as marked occurrences or the build's problem markers, can come first
    Iterable<Annotation> annotations = model::getAnnotationIterator;
    // waitUntil keeps looping while the supplier gives null, so the match is turned into true or
    // null. It gives up after 30 seconds and carries on without the annotation.
    Workbench.waitUntil(() -> StreamSupport.stream(annotations.spliterator(), false)
        .anyMatch(annotation -> annotation.getType().equals("org.eclipse.jdt.ui.error")
            && !(annotation instanceof MarkerAnnotation)) ? true : null);
    Table popup = Workbench.ctrlSpace();
    popup.setSelection(indexOf(popup,
        item -> item instanceof IBelterioCompletion && ((IBelterioCompletion) item).getNewPrefix().equals(newPrefix)));
    popup.notifyListeners(SWT.DefaultSelection, new Event());
    // Gives the UI loop time to apply the proposal and any import before the caller reads the
    // document.
    Workbench.processUiEvents(200);
  }

  private static int indexOf(Table popup, Predicate<Object> proposal) {
    List<Object> shown = proposals(popup);
    for (int i = 0; i < shown.size(); i++) {
      if (proposal.test(shown.get(i))) {
        return i;
      }
    }
    // The message lists every row, which shows what the popup offered in place of the wanted row.
    throw new AssertionError("no such proposal among " + shown);
  }

  private static List<IBelterioCompletion> belterioProposals(Table popup) {
    List<IBelterioCompletion> proposals = new ArrayList<>();
    for (Object proposal : proposals(popup)) {
      if (proposal instanceof IBelterioCompletion) {
        // Rows from JDT's own processors are left out; their order among the plug-in's rows is
        // kept.
        proposals.add((IBelterioCompletion) proposal);
      }
    }
    return proposals;
  }

  /**
   * The proposals in the popup's rows, in their order.
   */
  private static List<Object> proposals(Table popup) {
    List<Object> proposals = new ArrayList<>();
    for (int i = 0; i < popup.getItemCount(); i++) {
      // The table is virtual: reading a row's text fills the row.
      popup.getItem(i).getText();
      proposals.add(popup.getItem(i).getData());
    }
    return proposals;
  }

  private static int relevance(IBelterioCompletion proposal) {
    // The plug-in's proposals are also JDT proposals, and the cast gives access to the relevance
    // that JDT sorts by.
    return ((IJavaCompletionProposal) proposal).getRelevance();
  }

  private static int caret(ITextEditor editor) {
    // The caret is the offset of the editor's current, empty, text selection.
    return ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset();
  }
}
