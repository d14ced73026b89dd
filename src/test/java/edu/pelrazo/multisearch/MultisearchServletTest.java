/*
 * Drives MultisearchServlet.doPost with a request and a response built as JDK dynamic proxies, so
 * no servlet container runs. The request answers getParameter from a map of form fields, and the
 * response hands out a PrintWriter over a StringWriter whose text becomes the page. One static
 * servlet serves every request, including two at once from separate threads. The tests check the
 * form, the result table and TREC views, escaping, refused input folders and the removal of the
 * RandomSelect copy.
 */
package edu.pelrazo.multisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

/** The web front end, as a form POST reaches it. */
public class MultisearchServletTest {

  private static final String TABLE = "edu.pelrazo.multisearch.ResultSetOutputFormat";
  private static final String TREC = "edu.pelrazo.multisearch.TRECOutputFormat";
  private static final String RANDOM = "edu.pelrazo.multisearch.select.RandomSelect";
  /**
   * Matches a table row and captures its fourth cell, the service name, after skipping three cells
   * with a group repeated three times; servers() gathers these captures.
   */
  private static final Pattern SERVER = Pattern.compile("<tr>\n(?:<td class=\"results\">[^<]*</td>\n){3}<td class=\"results\">([^<]*)</td>");
  // the container makes one servlet and serves every request through it
  private static final MultisearchServlet SERVLET = new MultisearchServlet();

  @Before
  public void setUp() throws Exception {
    StandIn.start();
  }

  /**
   * Calls other than getParameter and getWriter return null from the proxy handlers, and a field
   * missing from the map reads as null.
   */
  private static String page(String query, String merge, String restriction, String limit, String verbose, String input, String output) throws Exception {
    Map<String, String> form = new HashMap<>();
    form.put("sendQuery", query);
    // The form takes a short class name and the package is prefixed here; a null merge becomes the
    // prefix followed by the text null.
    form.put("Algorithm", "edu.pelrazo.multisearch.merge." + merge);
    form.put("Restriction", restriction);
    form.put("Limit", limit);
    form.put("Verbose", verbose);
    form.put("InputFiles", input);
    form.put("OutputFormat", output);
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(MultisearchServletTest.class.getClassLoader(),
        new Class[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? form.get(a[0]) : null);
    StringWriter text = new StringWriter();
    PrintWriter writer = new PrintWriter(text);
    HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(MultisearchServletTest.class.getClassLoader(),
        new Class[] {HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
    SERVLET.doPost(req, resp);
    writer.flush();
    return text.toString();
  }

  private static Set<String> servers(String page) {
    Set<String> names = new HashSet<>();
    Matcher m = SERVER.matcher(page);
    while (m.find()) {
      names.add(m.group(1));
    }
    return names;
  }

  @Test
  public void noQueryShowsTheForm() throws Exception {
    assertTrue(page(null, null, null, null, null, null, null).contains("name=\"sendQuery\""));
    // A query of only spaces gets the welcome page, like a missing query.
    assertTrue(page("  ", "NaiveMergeSet", "None", "10", "false", "sampleinput", TABLE).contains("Welcome"));
  }

  @Test
  public void searchShowsTheTableOfThatQuery() throws Exception {
    String page = page("zzzqqq", "NaiveMergeSet", "None", "10", "false", "sampleinput", TABLE);
    // A query with no hits still prints the header row ending in Old Score, with no rows after it,
    // and leaves no output folder.
    assertTrue(page.contains("Old Score</td></tr>\n</table>"));
    assertFalse(StandIn.OUTPUT.exists());

    // The punctuation in the query still lets it match arctic-2.txt, and with Verbose false the
    // page has no search data section.
    page = page("Permafrost!", "NaiveMergeSet", "None", "10", "false", "sampleinput", TABLE);
    assertTrue(page.contains("<td class=\"results\">arctic-2.txt</td>"));
    assertEquals(Set.of("arctic"), servers(page));
    assertFalse(page.contains("Data for this Search"));
    assertFalse(StandIn.OUTPUT.exists());
  }

  @Test
  public void searchesAtTheSameTimeEachShowTheirOwnResults() throws Exception {
    ExecutorService users = Executors.newFixedThreadPool(2);
    // Both searches go through the one shared servlet at the same time, and each page may show
    // only its own query's hit.
    Future<String> permafrost = users.submit(() -> page("permafrost", "NaiveMergeSet", "None", "10", "false", "sampleinput", TABLE));
    Future<String> telescope = users.submit(() -> page("telescope", "NaiveMergeSet", "None", "10", "false", "sampleinput", TABLE));
    String first = permafrost.get(2, TimeUnit.MINUTES), second = telescope.get(2, TimeUnit.MINUTES);
    users.shutdown();
    assertTrue(first.contains(">arctic-2.txt<") && !first.contains(">science-2.txt<"));
    assertTrue(second.contains(">science-2.txt<") && !second.contains(">arctic-2.txt<"));
  }

  @Test
  public void resultValuesAreEscapedInBothViews() throws Exception {
    for (String view : new String[] {TABLE, TREC}) {
      File out = Files.createTempDirectory("results").toFile();
      // One header line and one row whose title and file name hold an ampersand; printResults is
      // called directly on a fresh servlet with its web writer set.
      Files.write(new File(out, "part-00000").toPath(), "Rank Score\n1 0.5 AT&T 0.5 1 /c/R&D.txt\n".getBytes());
      StringWriter text = new StringWriter();
      MultisearchServlet servlet = new MultisearchServlet();
      servlet.web = new PrintWriter(text);
      servlet.printResults(out.getPath(), view);
      servlet.web.flush();
      // The file name must appear escaped, and the raw title must not appear in either view.
      assertTrue(text.toString().contains("R&amp;D.txt"));
      assertFalse(text.toString().contains("AT&T"));
      // printResults must delete the results folder once it has printed it.
      assertFalse(out.exists());
    }
  }

  @Test
  public void trecViewShowsEveryHitFromRankOne() throws Exception {
    String table = page("government spending", "LeapOfFaithMergeSet", "None", "10", "true", "sampleinput", TABLE);
    String trec = page("government spending", "LeapOfFaithMergeSet", "None", "10", "true", "sampleinput", TREC);
    // A TREC line starts with 0 q0 and then the rank, and the first rank is 1.
    assertTrue(trec.contains("0 q0 1 "));
    // Splitting on row openings and on the q0 field each gives one more piece than there are
    // matches, hence the minus one on both sides; the two views must hold the same number of hits.
    assertEquals(table.split("<tr>\n").length - 1, trec.split(" q0 ").length - 1);
    assertTrue(trec.contains("<b>Output Class</b>: " + TREC));
  }

  @Test
  public void inputSetOutsideTheBaseIsRefused() throws Exception {
    // A relative path that climbs out with .. and an absolute path are both refused, and the
    // search does not finish.
    for (String input : new String[] {"../allinput", "/tmp"}) {
      String page = page("arctic", "NaiveMergeSet", "None", "10", "false", input, TABLE);
      assertTrue(page.contains("The selected input files are not available."));
      assertFalse(page.contains("complete."));
    }
  }

  @Test
  public void randomRestrictionSearchesACopyAndRemovesOnlyThat() throws Exception {
    // RandomSelect with limit 10 works in a folder named q10; after the page completes, q10 is
    // gone and allinput still holds its 12 entries.
    assertTrue(page("arctic", "RankShuffleMergeSet", RANDOM, "10", "false", "allinput", TABLE).contains("complete."));
    assertFalse(new File("q10").exists());
    assertEquals(12, new File("allinput").list().length);

    // A limit of 25 with the TREC view also gives ranks from 1 and leaves allinput unchanged.
    assertTrue(page("arctic", "RankShuffleMergeSet", RANDOM, "25", "false", "allinput", TREC).contains("0 q0 1 "));
    assertEquals(12, new File("allinput").list().length);

    Set<String> servers = servers(page("arctic", "NaiveMergeSet", "None", "10", "false", "sampleinput", TABLE));
    assertFalse(servers.isEmpty());
    // With no restriction over sampleinput, at least one service shows, and each one shown is
    // Gov143, arctic or science.
    assertTrue(Set.of("Gov143", "arctic", "science").containsAll(servers));
  }
}
