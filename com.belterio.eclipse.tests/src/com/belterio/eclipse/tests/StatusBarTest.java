package com.belterio.eclipse.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

public class StatusBarTest {

  @Test
  public void statusBarCommandOpensTheSettingsHub() throws Exception {
    // Only log lines written after this count belong to the command.
    int logged = Workbench.log().size();

    PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.belterio.eclipse.openHub", null);

    List<String> sent = Workbench.log().stream().skip(logged).map(line -> line.get("kind").getAsString())
        .collect(Collectors.toList());
    // Exactly these two kinds must be sent, in this order, with nothing else in between.
    assertEquals(List.of("ConfigRequest", "ConfigOpenedFromStatusBarRequest"), sent);
  }
}
