/*
 * Turns an autocomplete response into content-assist proposals for one viewer and offset. create
 * first reads three views of the text at the offset: the identifier being typed, and the trimmed
 * line text before and after it. It then builds one BelterioCompletionProposal per result, all
 * sharing one SuggestionsInfo, and finally records the suggestion count into that shared object.
 * The helpers only read the document. The prefix and suffix helpers log a warning and return an
 * empty string when the offset lies outside the document.
 */
package com.belterio.eclipse.assistant.completion;

import com.belterio.binary.requests.autocomplete.AutocompleteResponse;
import com.belterio.binary.requests.selection.SuggestionsInfo;
import com.belterio.eclipse.BelterioUtils;
import com.belterio.prediction.IBelterioCompletion;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class BelterioProposalFactory {

  /**
   * Constructs a list of completionProposals that holds a {@link BelterioCompletionProposal} for
   * each of the completions
   *
   * @param viewer the target viewer
   * @param documentOffset the offset within the document for which completions should be computed
   * @param completions the completions.
   * @return a list of completion proposals
   */
  public List<ICompletionProposal> create(
      ITextViewer viewer, int documentOffset, AutocompleteResponse completions) {
    IDocument document = viewer.getDocument();
    int oldPrefixLength = completions.oldPrefix.length();
    String currentJavaWord = getCurrentJavaWord(document, documentOffset);
    String cursorPrefix = getCursorPrefix(document, documentOffset);
    String cursorSuffix = getCursorSuffix(document, documentOffset);
    // All proposals of one response share this object, and the count is added to it only after
    // they are all built.
    SuggestionsInfo suggestionInfo = new SuggestionsInfo();

    // Result order becomes rank: index 0 gets Integer.MAX_VALUE and index 2 gets Integer.MAX_VALUE
    // - 2, so earlier results carry the larger value.
    List<ICompletionProposal> completionProposals =
        IntStream.range(0, completions.results.length)
            .boxed()
            .map(
                index ->
                    new BelterioCompletionProposal(
                        completions.results[index],
                        completions.oldPrefix,
                        index,
                        currentJavaWord,
                        cursorPrefix,
                        cursorSuffix,
                        documentOffset,
                        oldPrefixLength,
                        Integer.MAX_VALUE - index,
                        suggestionInfo))
            .collect(Collectors.toList());

    // Each proposal is cast to IBelterioCompletion, so BelterioCompletionProposal must keep
    // implementing it or this throws ClassCastException.
    SuggestionUtils.addSuggestionsCount(
        suggestionInfo,
        completionProposals.stream().map(p -> (IBelterioCompletion) p).collect(Collectors.toList()));

    return completionProposals;
  }

  /**
   * Walks left from the character before the offset while characters are Java identifier parts,
   * then reverses what it collected. For "list.siz" with the offset at the end, it collects "zis",
   * stops at the dot and returns "siz". At offset 0, or right after a space, it returns an empty
   * string.
   */
  private String getCurrentJavaWord(IDocument document, int documentOffset) {
    String docStr = document.get();
    StringBuilder currentWord = new StringBuilder();
    for (int i = documentOffset - 1;
        i >= 0 && Character.isJavaIdentifierPart(docStr.charAt(i));
        i--) {
      currentWord.append(docStr.charAt(i));
    }
    return currentWord.reverse().toString();
  }

  private String getCursorPrefix(IDocument document, int cursorPosition) {
    try {
      int lineOfCursor = document.getLineOfOffset(cursorPosition);
      int beginningOfLine = document.getLineOffset(lineOfCursor);
      // Takes the text from the start of the line up to the cursor and trims it, so "    return
      // fo" with the cursor after "fo" yields "return fo".
      return document.get(beginningOfLine, cursorPosition - beginningOfLine).trim();
    } catch (BadLocationException e) {
      BelterioUtils.LOG.warn("Failed to get cursor prefix", e);
      return "";
    }
  }

  private String getCursorSuffix(IDocument document, int cursorPosition) {
    try {
      int lineOfCursor = document.getLineOfOffset(cursorPosition);
      IRegion lineInformation = document.getLineInformation(lineOfCursor);
      // getLineInformation describes the line without its delimiter, so the suffix stops before
      // the line break and is then trimmed.
      int endOfLine = lineInformation.getOffset() + lineInformation.getLength();
      return document.get(cursorPosition, endOfLine - cursorPosition).trim();
    } catch (BadLocationException e) {
      BelterioUtils.LOG.warn("Failed to get cursor suffix", e);
      return "";
    }
  }
}
