/*
 * Calls the search clients directly against the search server that StandIn.start brings up.
 * XMLTest and LuceneTester are run through their main methods with System.out captured, and their
 * printed lines are checked. LuceneAxisClient and LemurIndriAxisClient are used in the order
 * setURL, call, getResultSet, and a second call to an unknown service must clear the earlier
 * result.
 */
package edu.pelrazo.multisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import edu.pelrazo.multisearch.backend.AxisClient;
import edu.pelrazo.multisearch.backend.LuceneTester;

import org.junit.Before;
import org.junit.Test;

/** The search clients, called directly; XMLTest and LuceneTester name fixed search hosts. */
public class ClientsTest {

  @Before
  public void setUp() throws Exception {
    // Starts the server only once per JVM and deletes the output folder before every test.
    StandIn.start();
  }

  @Test
  public void xmlTestPrintsRankScoreAndTitleOfEachHit() throws Exception {
    File dai = new File("/home/jdoe/merge/programs/inputfiles/DaiInput");
    dai.getParentFile().mkdirs();
    // The sample input is copied to the fixed path before XMLTest runs; REPLACE_EXISTING lets a
    // rerun overwrite the copy left by the last run.
    Files.copy(new File("sampleinput/lucene-Gov143").toPath(), dai.toPath(), StandardCopyOption.REPLACE_EXISTING);
    String[] lines = StandIn.stdout(() -> XMLTest.main(new String[0])).trim().split("\n");
    assertTrue(lines.length > 3);
    for (int i = 0; i < lines.length; i++) {
      // The split is limited to three pieces (rank, score and the rest), so a title with spaces
      // stays whole; ranks must run 1, 2, 3 in line order.
      String[] cols = lines[i].split(" ", 3);
      assertEquals(String.valueOf(i + 1), cols[0]);
      // Only checks that the second column parses as a number; any value passes.
      Double.parseDouble(cols[1]);
    }
    // Either of two titles may come first.
    assertTrue(lines[0].endsWith("spending cuts") || lines[0].endsWith("Audit of agency spending"));
  }

  @Test
  public void luceneTesterMergesTheLuceneAndLemurIndriServices() throws Exception {
    String out = StandIn.stdout(() -> LuceneTester.main(new String[] {"arctic", "climate"}));
    assertTrue(out.startsWith("NAIVE MERGE SET RESULTS"));
    assertTrue(out.contains("/collections/arctic/"));
    assertTrue(out.contains("/collections/energy/energy-3.txt"));

    AxisClient backend = new AxisClient();
    backend.setURL("http://search-host.example:8080/axis/services/LuceneSearcher");
    backend.call("arctic climate");
    assertTrue(backend.getResultSet().getResults().length > 0);
  }

  @Test
  public void pluginClientsReturnTheServicesHitsForTheQuery() {
    Client lucene = new LuceneAxisClient();
    lucene.setURL("http://localhost:8080/axis/services/lucene/health");
    lucene.call("hospital");
    DocumentWritable[] docs = lucene.getResultSet().getResults();
    assertEquals(2, docs.length);
    assertEquals("health", lucene.getResultSet().getName());
    assertEquals("/collections/health/health-2.txt", docs[1].getFilename());
    // A failed call leaves no result set, not the one of the call before.
    lucene.setURL("http://localhost:8080/axis/services/lucene/nosuch");
    lucene.call("hospital");
    assertNull(lucene.getResultSet());

    Client indri = new LemurIndriAxisClient();
    indri.setURL("http://localhost:8080/axis/services/indri/wildlife");
    indri.call("salmon");
    docs = indri.getResultSet().getResults();
    assertEquals(1, docs.length);
    assertEquals("Salmon runs", docs[0].getTitle());
    // Each document in the indri reply carries the name of its service.
    assertEquals("wildlife", docs[0].getName());
    indri.setURL("http://localhost:8080/axis/services/indri/nosuch");
    indri.call("salmon");
    assertNull(indri.getResultSet());
  }
}
