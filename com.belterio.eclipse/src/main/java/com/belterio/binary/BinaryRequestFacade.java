package com.belterio.binary;

import com.belterio.binary.exceptions.BinaryCannotRecoverException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the binary, a child process that reads one JSON request a line on its standard input
 * and answers one JSON line on its standard output. The process is started when first needed and
 * again after it has died.
 */
public class BinaryRequestFacade {

  /**
   * The Java system property that holds the binary's executable path.
   */
  public static final String BINARY_PATH_PROPERTY = "belterio.binary.path";

  private final Gson gson = new Gson();
  private Process process;
  private Writer toBinary;
  private BufferedReader fromBinary;

  /**
   * Sends the request as {"kind": its simple class name, "request": its fields} and returns the
   * binary's answer.
   */
  public synchronized <R> R executeRequest(BinaryRequest<R> request) {
    if (process == null || !process.isAlive()) {
      start();
    }
    JsonObject line = new JsonObject();
    line.addProperty("kind", request.getClass().getSimpleName());
    line.add("request", gson.toJsonTree(request));
    try {
      toBinary.write(line + "\n");
      toBinary.flush();
      String answer = fromBinary.readLine();
      if (answer == null) {
        throw new EOFException("The binary closed its output.");
      }
      return gson.fromJson(answer, request.responseClass());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private void start() {
    String path = System.getProperty(BINARY_PATH_PROPERTY, "");
    try {
      process = new ProcessBuilder(path).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    } catch (IOException e) {
      throw new BinaryCannotRecoverException("Cannot start the binary at '" + path + "'.", e);
    }
    toBinary = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    fromBinary = new BufferedReader(
        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
  }
}
