/*
 * Helpers that describe a list of suggestions in a SuggestionsInfo and derive a language name from
 * a file name. addSuggestionsCount fills in the total count and the counts for the CLOUD, LOCAL,
 * LSP and VANILLA origins. It also records each suggestion's new-prefix length, strength and
 * origin name, taking the strength from getStrength.
 */
package com.belterio.eclipse.assistant.completion;

import com.belterio.binary.requests.selection.SelectionSuggestionRequest;
import com.belterio.binary.requests.selection.SuggestionsInfo;
import com.belterio.general.CompletionOrigin;
import com.belterio.general.Utils;
import com.belterio.prediction.IBelterioCompletion;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SuggestionUtils {

  static void addSuggestionsCount(
      SuggestionsInfo suggestionsInfo, List<IBelterioCompletion> suggestions) {
    // Groups the suggestions by origin; for example, two CLOUD suggestions and one LSP suggestion
    // give {CLOUD=2, LSP=1}. An origin missing from the list maps to null, and that null is what
    // Utils.toInt receives.
    Map<CompletionOrigin, Long> originCount =
        suggestions
            .stream()
            .collect(
                Collectors.groupingBy(IBelterioCompletion::getOrigin, Collectors.counting()));
    suggestionsInfo.numOfSuggestions = suggestions.size();
    suggestionsInfo.numOfDeepCloudSuggestions =
        Utils.toInt(originCount.get(CompletionOrigin.CLOUD));
    suggestionsInfo.numOfDeepLocalSuggestions =
        Utils.toInt(originCount.get(CompletionOrigin.LOCAL));
    suggestionsInfo.numOfLspSuggestions = Utils.toInt(originCount.get(CompletionOrigin.LSP));
    suggestionsInfo.numOfVanillaSuggestions =
        Utils.toInt(originCount.get(CompletionOrigin.VANILLA));
    // Builds one entry per suggestion, in the same order as the list.
    suggestionsInfo.suggestions =
        suggestions
            .stream()
            .map(
                s ->
                    new SelectionSuggestionRequest(
                        s.getNewPrefix().length(), getStrength(s), s.getOrigin().name()))
            .collect(Collectors.toList());
  }

  /**
   * LSP suggestions get no strength; every other origin uses its detail string.
   */
  public static String getStrength(IBelterioCompletion item) {
    if (item.getOrigin() == CompletionOrigin.LSP) {
      return null;
    }
    return item.getDetail();
  }

  /**
   * Returns the text after the last dot: "Foo.java" gives "java" and "a.b.ts" gives "ts". No name
   * (an editor input that is no workspace file), a name with no dot, or one with only a trailing
   * dot gives "undefined".
   */
  public static String asLanguage(String name) {
    if (name == null) {
      return "undefined";
    }
    String[] split = name.split("\\.");
    // Skipping all but the last piece only leaves something when there are at least two pieces.
    // With one piece (no dot), max(1, 0) skips it and orElse gives "undefined". split drops a
    // trailing empty piece, so "foo." also has just one piece.
    return Arrays.stream(split).skip(Math.max(1, split.length - 1)).findAny().orElse("undefined");
  }
}
