/*
 * Checks the -r restriction. RandomSelect over allinput makes a folder named q10 that holds
 * between one and ten services, and the job's rows name only their collections; over a folder
 * already within the limit it returns that folder and makes none. MatrixSelect builds a folder
 * named from the query with one empty service entry, and returns error for a path outside its
 * base.
 */
package edu.pelrazo.multisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import edu.pelrazo.multisearch.select.MatrixSelect;
import edu.pelrazo.multisearch.select.RandomSelect;

import org.junit.Test;

/** Restriction: the job reads only the folder that the selection returns. */
public class SelectTest {

  @Test
  public void restrictionRunsTheJobOverTheSelectedServicesOnly() throws Exception {
    StandIn.start();
    Multisearch.setInput("allinput/");
    try {
      Multisearch.main(new String[] {"-r", "edu.pelrazo.multisearch.select.RandomSelect", "-q", "arctic"});
      String[] chosen = new File("q10").list();
      assertTrue(chosen.length > 0 && chosen.length <= 10);
      Set<String> collections = new HashSet<>();
      for (String service : chosen) {
        // A service entry's name ends in its collection after the first hyphen; every row's
        // service column must be one of these.
        collections.add(service.substring(service.indexOf('-') + 1));
      }
      for (String[] row : StandIn.rows(new File(StandIn.OUTPUT, "part-00000"))) {
        assertTrue(row[2], collections.contains(row[2]));
      }
    }
    finally {
      // q10 stays after main returns, so it is removed here even when an assertion fails.
      StandIn.delete(new File("q10"));
    }
  }

  @Test
  public void randomSelectKeepsAFolderThatHoldsNoMoreThanTheLimit() {
    Multisearch.setInput("sampleinput/");
    // sampleinput already holds no more than 10 services, so the same folder comes back and no q10
    // is made.
    assertEquals("sampleinput/", new RandomSelect().restrict("arctic", 10));
    assertFalse(new File("q10").exists());
  }

  @Test
  public void matrixSelectMakesItsFolderAndRefusesPathsOutsideItsBase() throws Exception {
    String base = "/home/searchuser/merge/programs/inputfiles/";
    StandIn.delete(new File(base + "alpha_beta_"));
    String folder = new MatrixSelect().restrict("alpha beta", 10);
    // The words alpha beta become alpha_beta_ under the base, and entry 0 starts with a service
    // whose URL is empty.
    assertEquals(base + "alpha_beta_/", folder);
    assertTrue(new String(Files.readAllBytes(new File(folder, "0").toPath())).startsWith("<service>\n<url></url>"));
    // A query that climbs out of the base gets the string error instead of a folder.
    assertEquals("error", new MatrixSelect().restrict("../../../../tmp", 10));
    StandIn.delete(new File(folder));
  }
}
