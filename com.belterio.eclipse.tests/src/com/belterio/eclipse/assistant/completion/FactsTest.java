/*
 * Checks the plain helpers behind completions and the facts reported about the running IDE and
 * system. The suggestion tests build proposals with the proposal helper below, which sets only a
 * prefix and an origin and leaves every other value fixed, and pass them to SuggestionUtils. The
 * IDE tests compare IDEUtils against the same values read straight from Platform and the
 * workbench. The system test checks SystemInfo's flags against the JVM properties.
 */
package com.belterio.eclipse.assistant.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belterio.binary.requests.autocomplete.ResultEntry;
import com.belterio.binary.requests.selection.SuggestionsInfo;
import com.belterio.eclipse.assistant.utils.IDEUtils;
import com.belterio.general.CompletionOrigin;
import com.belterio.general.SystemInfo;
import com.belterio.prediction.IBelterioCompletion;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Suggestion statistics, and the IDE and system facts.
 */
public class FactsTest {

  @Test
  public void countsSuggestionsPerOriginWithOneEntryEach() {
    SuggestionsInfo info = new SuggestionsInfo();
    // Two LOCAL proposals and one LSP give a total of 3, split 2 and 1, and CLOUD and vanilla stay
    // 0; one SelectionSuggestionRequest is kept per proposal, so the list has 3 entries.
    SuggestionUtils.addSuggestionsCount(info,
        List.of(proposal("alpha", CompletionOrigin.LOCAL), proposal("beta", CompletionOrigin.LOCAL),
            proposal("gamma", CompletionOrigin.LSP)));
    assertEquals(3, info.numOfSuggestions);
    assertEquals(2, info.numOfDeepLocalSuggestions);
    assertEquals(1, info.numOfLspSuggestions);
    assertEquals(0, info.numOfDeepCloudSuggestions);
    assertEquals(0, info.numOfVanillaSuggestions);
    assertEquals(3, info.suggestions.size());
  }

  @Test
  public void strengthIsTheDetailButNoneForLsp() {
    // The strength is the entry's detail, which the helper sets to "50%" for every origin; an LSP
    // proposal gets null even though its detail is the same.
    assertEquals("50%", SuggestionUtils.getStrength(proposal("alpha", CompletionOrigin.CLOUD)));
    assertNull(SuggestionUtils.getStrength(proposal("alpha", CompletionOrigin.LSP)));
  }

  @Test
  public void languageIsTheTextAfterTheLastDot() {
    assertEquals("java", SuggestionUtils.asLanguage("/Demo/src/Foo.java"));
    assertEquals("ts", SuggestionUtils.asLanguage("a.b.ts"));
    // With no dot, or with nothing after the last dot as in "Foo.", the language is "undefined"
    // and not an empty string.
    assertEquals("undefined", SuggestionUtils.asLanguage("Makefile"));
    assertEquals("undefined", SuggestionUtils.asLanguage("Foo."));
  }

  @Test
  public void ideFactsComeFromTheRunningProduct() {
    IDEUtils ide = IDEUtils.INSTANCE;
    // The plug-in version is read from the com.belterio.eclipse bundle, while the IDE version
    // comes from the product's defining bundle, so the two can differ.
    assertEquals(Platform.getBundle("com.belterio.eclipse").getVersion().toString(), ide.getPluginVersion());
    assertEquals(Platform.getProduct().getName(), ide.getIdeName());
    assertEquals(Platform.getProduct().getDefiningBundle().getVersion().toString(), ide.getIdeVersion());
    assertNotEquals("Unknown", ide.getIdeVersion());
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    Rectangle bounds = window.getShell().getBounds();
    // The IDE dimensions are the active window shell's SWT bounds, copied field by field into a
    // java.awt.Rectangle.
    assertEquals(new java.awt.Rectangle(bounds.x, bounds.y, bounds.width, bounds.height), ide.getIdeDimensions(window));
  }

  @Test
  public void systemFlagsFollowTheJvm() {
    String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
    assertEquals(os.startsWith("linux"), SystemInfo.isLinux);
    assertEquals(os.startsWith("windows"), SystemInfo.isWindows);
    assertEquals(os.startsWith("mac"), SystemInfo.isMac);
    // is32Bit is true whenever the data model property is anything other than "64", including when
    // the property is absent.
    assertEquals(!"64".equals(System.getProperty("sun.arch.data.model")), SystemInfo.is32Bit);
  }

  private static IBelterioCompletion proposal(String newPrefix, CompletionOrigin origin) {
    ResultEntry result = new ResultEntry();
    result.newPrefix = newPrefix;
    result.oldSuffix = "";
    result.newSuffix = "";
    result.origin = origin;
    result.detail = "50%";
    // A CLOUD or LOCAL ResultEntry becomes a full proposal here; the empty strings, zero offsets
    // and fresh SuggestionsInfo only fill the constructor.
    return new BelterioCompletionProposal(result, "", 0, "", "", "", 0, 0, 0, new SuggestionsInfo());
  }
}
