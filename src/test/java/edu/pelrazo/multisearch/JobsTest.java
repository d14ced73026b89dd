/*
 * Runs Multisearch.main as from the command line and reads the tables it writes under
 * StandIn.OUTPUT. The cases are a -q query with the default merge and with -m LeapOfFaithMergeSet,
 * a -f batch with and without -r MatrixSelect, and the usage and missing-query messages. setUp
 * clears the output, points input at sampleinput/ and blanks the static restriction field before
 * each test.
 */
package edu.pelrazo.multisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The command line jobs: one query, a batch, and the usage and input errors. */
public class JobsTest {

  @Before
  public void setUp() throws Exception {
    StandIn.start();
    Multisearch.setInput("sampleinput/");
    // main keeps -r for the rest of the JVM; each test starts without a restriction.
    Field select = Multisearch.class.getDeclaredField("multisearchSuperSelect");
    select.setAccessible(true);
    select.set(null, "");
  }

  @Test
  public void queryRunsOneJobOverTheServicesAndMergesTheirHits() throws Exception {
    Multisearch.main(new String[] {"-q", "permafrost", "thaw"});
    List<String[]> rows = StandIn.rows(new File(StandIn.OUTPUT, "part-00000"));
    assertEquals(1, rows.size());
    // Index 5, the last of the six columns, holds the hit's file path; only one hit matches this
    // query.
    assertEquals("/collections/arctic/arctic-2.txt", rows.get(0)[5]);

    // Removes the first job's output so the second run starts with no output folder.
    StandIn.delete(StandIn.OUTPUT);
    Multisearch.main(new String[] {"-m", "edu.pelrazo.multisearch.merge.LeapOfFaithMergeSet", "-q", "government", "spending"});
    rows = StandIn.rows(new File(StandIn.OUTPUT, "part-00000"));
    assertTrue(rows.size() > 5);
    double previous = Double.MAX_VALUE;
    boolean gov = false, other = false;
    for (String[] row : rows) {
      double score = Double.parseDouble(row[1]);
      // With LeapOfFaithMergeSet, columns 1 and 3 must match as text, and scores may only fall or
      // stay equal down the table.
      assertEquals(row[3], row[1]);
      assertTrue(score <= previous);
      previous = score;
      // Column 2 names the service; the merged list must hold hits from Gov143 and from at least
      // one other service.
      gov |= row[2].equals("Gov143");
      other |= !row[2].equals("Gov143");
    }
    assertTrue(gov && other);
  }

  @Test
  public void batchRunsOneJobPerLineAndGathersThem() throws Exception {
    File batch = File.createTempFile("queries", ".txt");
    // Each line is an id, a colon and a query; each id becomes a subfolder of the output, and
    // finaloutput.out gathers the lines of all of them.
    Files.write(batch.toPath(), "1:Permafrost\n2:Telescope\n".getBytes());
    Multisearch.main(new String[] {"-f", batch.getPath()});
    assertTrue(new File(StandIn.OUTPUT, "1/part-00000").exists());
    assertTrue(new File(StandIn.OUTPUT, "2/part-00000").exists());
    String all = new String(Files.readAllBytes(new File(StandIn.OUTPUT, "finaloutput.out").toPath()));
    assertTrue(all.contains("arctic-2.txt"));
    assertTrue(all.contains("science-2.txt"));

    // With -r, each query's job runs over the folder MatrixSelect makes for it, whose one service
    // entry is empty, so no hits come back.
    String base = "/home/searchuser/merge/programs/inputfiles/";
    File permafrost = new File(base + "permafrost_"), telescope = new File(base + "telescope_");
    StandIn.delete(permafrost);
    StandIn.delete(telescope);
    StandIn.delete(StandIn.OUTPUT);
    Multisearch.main(new String[] {"-r", "edu.pelrazo.multisearch.select.MatrixSelect", "-f", batch.getPath()});
    // Permafrost and Telescope become folders named permafrost_ and telescope_, each holding an
    // entry named 0.
    assertTrue(new File(permafrost, "0").exists() && new File(telescope, "0").exists());
    assertEquals(0, StandIn.rows(new File(StandIn.OUTPUT, "1/part-00000")).size());
    // These folders sit outside the output folder, so they are removed here by hand.
    StandIn.delete(permafrost);
    StandIn.delete(telescope);
  }

  @Test
  public void usageAndMissingQuery() throws Exception {
    // No arguments, and -q with no query words, both print the usage text.
    assertTrue(StandIn.stdout(() -> Multisearch.main(new String[0])).startsWith("Appropriate format"));
    assertTrue(StandIn.stdout(() -> Multisearch.main(new String[] {"-q"})).startsWith("Appropriate format"));
    String out = StandIn.stdout(() -> Multisearch.main(new String[] {"-m", "edu.pelrazo.multisearch.merge.NaiveMergeSet"}));
    // -m alone names no query, so only the error line is printed and no job runs, which leaves no
    // output folder.
    assertEquals("Error: No query or filename provided!", out.trim());
    assertTrue(!StandIn.OUTPUT.exists());
  }
}
