package com.belterio.eclipse.tests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * What the tests do as a user would in the running IDE: a Java project, editors, Ctrl+Space and
 * its popup, and the stand-in binary's request log.
 */
final class Workbench {

  private static final Path REQUEST_LOG = Paths.get(System.getenv("BELTERIO_BINARY_LOG"));

  /**
   * Opens src/name (default package) of project Demo in a Java editor, after the plug-in's
   * startup, with the caret at "|" (which is left out of the text).
   */
  static ITextEditor openJavaEditor(String name, String source) throws CoreException {
    waitUntil(() -> Job.getJobManager().find("earlyStartup").length == 0 ? true : null);
    processUiEvents(300);
    IFolder src = javaProject().getProject().getFolder("src");
    IFile file = src.getFile(name);
    file.create(new ByteArrayInputStream(source.replace("|", "").getBytes()), true, null);
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    ITextEditor editor = (ITextEditor) IDE.openEditor(page, file, true);
    editor.selectAndReveal(source.indexOf('|'), 0);
    processUiEvents(300);
    return editor;
  }

  private static IJavaProject javaProject() throws CoreException {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Demo");
    IJavaProject javaProject = JavaCore.create(project);
    if (project.exists()) {
      return javaProject;
    }
    // No Javadoc look-ups on the network when a popup shows additional info.
    IVMInstall vm = JavaRuntime.getDefaultVMInstall();
    vm.setJavadocLocation(null);
    LibraryLocation[] libs = JavaRuntime.getLibraryLocations(vm);
    for (int i = 0; i < libs.length; i++) {
      libs[i] = new LibraryLocation(libs[i].getSystemLibraryPath(), libs[i].getSystemLibrarySourcePath(),
          libs[i].getPackageRootPath(), null, libs[i].getIndexLocation(), libs[i].getExternalAnnotationsPath());
    }
    vm.setLibraryLocations(libs);
    project.create(null);
    project.open(null);
    IProjectDescription description = project.getDescription();
    description.setNatureIds(new String[] { JavaCore.NATURE_ID });
    project.setDescription(description, null);
    project.getFolder("src").create(true, true, null);
    javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
        JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
    return javaProject;
  }

  static IDocument document(ITextEditor editor) {
    return editor.getDocumentProvider().getDocument(editor.getEditorInput());
  }

  /**
   * Presses Ctrl+Space (runs its command) and returns the proposal popup's table.
   */
  static Table ctrlSpace() throws Exception {
    PlatformUI.getWorkbench().getService(IHandlerService.class)
        .executeCommand(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS, null);
    return waitUntil(Workbench::popupTable);
  }

  /**
   * The table of the proposal popup that is showing, or null.
   */
  static Table popupTable() {
    for (Shell shell : Display.getCurrent().getShells()) {
      for (Control control : shell.isVisible() ? shell.getChildren() : new Control[0]) {
        if (control instanceof Table) {
          return (Table) control;
        }
      }
    }
    return null;
  }

  /**
   * Every line of the stand-in binary's request log, oldest first.
   */
  static List<JsonObject> log() throws IOException {
    if (!Files.exists(REQUEST_LOG)) {
      return List.of();
    }
    return Files.readAllLines(REQUEST_LOG).stream()
        .map(line -> JsonParser.parseString(line).getAsJsonObject())
        .collect(Collectors.toList());
  }

  /**
   * The requests of that kind that the stand-in binary received, oldest first.
   */
  static List<JsonObject> requests(String kind) throws IOException {
    return log().stream()
        .filter(line -> line.get("kind").getAsString().equals(kind))
        .map(line -> line.getAsJsonObject("request"))
        .collect(Collectors.toList());
  }

  static JsonObject lastRequest(String kind) throws IOException {
    List<JsonObject> requests = requests(kind);
    return requests.get(requests.size() - 1);
  }

  static void closeEditors() {
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
    processUiEvents(100);
  }

  /**
   * Runs the UI loop until the supplier gives something other than null, for at most 30 seconds.
   */
  static <T> T waitUntil(Supplier<T> result) {
    long deadline = System.currentTimeMillis() + 30_000;
    T value = result.get();
    while (value == null && System.currentTimeMillis() < deadline) {
      processUiEvents(50);
      value = result.get();
    }
    return value;
  }

  static void processUiEvents(long millis) {
    Display display = Display.getCurrent();
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
}
