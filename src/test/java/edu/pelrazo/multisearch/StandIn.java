package edu.pelrazo.multisearch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.SearchServer;

/**
 * Test helper: starts the search stand-in in this JVM and lays out the deployment that
 * Multisearch names (its job jar, whose content local mode does not read, and no output folder).
 */
public class StandIn {

  static final File PROGRAMS = new File("/home/msuser/merge/programs");
  static final File OUTPUT = new File(PROGRAMS, "hadoopOutput");
  private static boolean started;

  static synchronized void start() throws Exception {
    if (!started) {
      try {
        SearchServer.start(8080, true);
      }
      catch (BindException alreadyRunning) {
      }
      started = true;
    }
    PROGRAMS.mkdirs();
    new File(PROGRAMS, "Multisearch.jar").createNewFile();
    delete(OUTPUT);
  }

  static void delete(File f) {
    File[] inside = f.listFiles();
    if (inside != null) {
      for (File g : inside) {
        delete(g);
      }
    }
    f.delete();
  }

  /** What the action prints on System.out. */
  static String stdout(ThrowingRunnable action) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      action.run();
    }
    finally {
      System.setOut(old);
    }
    return bytes.toString();
  }

  interface ThrowingRunnable {
    void run() throws Exception;
  }

  /** The rows of a ResultSetOutputFormat table, each split into its six columns. */
  static List<String[]> rows(File table) throws Exception {
    List<String[]> rows = new ArrayList<>();
    for (String line : Files.readAllLines(table.toPath())) {
      if (!line.trim().isEmpty() && !line.startsWith("Rank")) {
        rows.add(line.trim().split("\\s+"));
      }
    }
    return rows;
  }
}
