/*
 * Checks plug-in startup in one test. It opens a Java editor, which waits for the early-startup
 * job. It then checks that the bundle is active, that the generated id was stored in the
 * configuration scope, that the startup icon exists, and that a typed character sends exactly one
 * autocomplete request.
 */
package com.belterio.eclipse.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.belterio.eclipse.BelterioPluginActivator;
import com.belterio.eclipse.preferences.BelterioPersistentState;
import com.belterio.plugin.impl.BelterioPersistentStateRetriever;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.Preferences;

public class StartTest {

  @Test
  public void startsWithTheWorkbenchAndWatchesJavaEditors() throws Exception {
    ITextEditor editor = Workbench.openJavaEditor("Start.java", "class Start { int value|; }");
    assertEquals(Bundle.ACTIVE, Platform.getBundle("com.belterio.eclipse").getState());

    String id = BelterioPersistentStateRetriever.get().getId();
    Preferences stored = ConfigurationScope.INSTANCE.getNode("com.belterio.eclipse");
    // The configuration-scope node must hold the same id that the retriever returns.
    assertEquals(id, stored.get("id", null));
    // The -1 default makes the test fail when no generation was stored, so a missing value cannot
    // pass as 0.
    assertEquals(0, stored.getInt("generation", -1));
    // A freshly built BelterioPersistentState reads back the same stored id.
    assertEquals(id, new BelterioPersistentState().getId());
    assertNotNull(BelterioPluginActivator.getDefault().getImageRegistry().get("BELTERIO_COMPLETION_ICON"));

    // The listeners installed on activation ask the binary on each typed character.
    int asked = Workbench.requests("AutocompleteRequest").size();
    IDocument document = Workbench.document(editor);
    // Typing "s" before ';' changes "value" to "values".
    document.replace(document.get().indexOf(';'), 0, "s");
    assertEquals(asked + 1, Workbench.requests("AutocompleteRequest").size());
    // Closes the editor itself, since this class has no after-each hook.
    Workbench.closeEditors();
  }
}
