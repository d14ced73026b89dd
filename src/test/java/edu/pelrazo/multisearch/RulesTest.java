/*
 * Checks the parts the Multisearch jobs are built from, without running a job: QueryParser
 * clean-up, reading service stanzas with ServiceReader and ServiceRecordReader, and the Writable
 * round trip of ServiceWritable and ResultSetWritable. It also checks OrderedList ranking, the
 * three merge sets and MergeReduce. Helpers build hits with a set title pattern and a fixed
 * service name, write a Writable to bytes and read it into a fresh one, and print a merged set as
 * rank and document id pairs.
 */
package edu.pelrazo.multisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.pelrazo.multisearch.merge.FinalSet;
import edu.pelrazo.multisearch.merge.LeapOfFaithMergeSet;
import edu.pelrazo.multisearch.merge.NaiveMergeSet;
import edu.pelrazo.multisearch.merge.RankShuffleMergeSet;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.Reporter;
import org.junit.Test;

/** The rules that the jobs rest on: query clean-up, service stanzas and their reader, the result line, ranking, merging and the reducer. */
public class RulesTest {

  private static DocumentWritable doc(String file, double score, int rank) {
    // The arguments run rank, title, score, path, service; title and path come from the file name,
    // and the service is always svc.
    return new DocumentWritable(rank, "Title of " + file, score, "/c/" + file, "svc");
  }

  private static String files(FinalSet set) {
    // Gives text such as 1a 2b 3c: each rank joined straight to the document id, which the
    // round-trip test shows is the file name without its /c/ folder.
    StringBuilder order = new StringBuilder();
    for (DocumentWritable d : set.getResults()) {
      order.append(d.getRank()).append(d.getDocID()).append(' ');
    }
    return order.toString().trim();
  }

  @Test
  public void queryParserStripsSpecialCharactersAndLowerCases() {
    // Semicolons, brackets, quotes and the exclamation mark are dropped, case is lowered and the
    // outer spaces trimmed, leaving single spaces between the words.
    assertEquals("arctic climate research", new QueryParser().parse(" Arctic; (Climate) \"Research\"! "));
  }

  /** Writes one Writable's line and reads it back into another. */
  private static <W extends Writable> W roundTrip(Writable out, W in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Uses the same DataOutput and DataInput pair a Writable is given, so in reads exactly the
    // bytes that out wrote.
    out.write(new DataOutputStream(bytes));
    in.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    return in;
  }

  private static int readService(String text, ServiceWritable into) {
    // As the tests below show, the return is the stanza's length on success, -1 when the text is
    // empty or does not begin with a stanza, and 0 when the client class is empty.
    return new ServiceRecordReader.ServiceReader(new ByteArrayInputStream(text.getBytes())).readService(into);
  }

  @Test
  public void serviceStanzas() throws Exception {
    String stanza = "<service>\n<url> http://h/s </url>\n<clientclass>a.B</clientclass>\n<name>n1</name>\n</service>\n";
    ServiceWritable service = new ServiceWritable();
    // Success returns the full stanza length, and the spaces around the URL are trimmed off.
    assertEquals(stanza.length(), readService(stanza, service));
    assertEquals("http://h/s", service.getURL());
    assertEquals("a.B", service.getClientClass());
    assertEquals("n1", service.getName());
    // A single blank line before the stanza already gives -1.
    assertEquals(-1, readService("\n" + stanza, new ServiceWritable()));
    assertEquals(-1, readService("", new ServiceWritable()));
    assertEquals(0, readService(stanza.replace("a.B", ""), new ServiceWritable()));

    // A service's own line keeps a URL with a query string.
    service.setURL("http://h/search?collection=arctic");
    // A URL with a question mark and an equals sign must come back whole, along with the client
    // class and the name.
    ServiceWritable back = roundTrip(service, new ServiceWritable());
    assertEquals("http://h/search?collection=arctic", back.getURL());
    assertEquals("a.B", back.getClientClass());
    assertEquals("n1", back.getName());
  }

  private static String services(JobConf job, File file, long start, long length) throws IOException {
    // Reads length bytes from start and lists each record as key:name; every key is the job's
    // multisearch.query value.
    ServiceRecordReader reader = new ServiceRecordReader(job, new FileSplit(new Path(file.getPath()), start, length, new String[0]));
    Text key = reader.createKey();
    ServiceWritable value = reader.createValue();
    StringBuilder names = new StringBuilder();
    while (reader.next(key, value)) {
      names.append(key).append(':').append(value.getName()).append(' ');
    }
    reader.close();
    return names.toString().trim();
  }

  @Test
  public void recordReaderReadsEachServiceOfItsSplitOnce() throws Exception {
    String one = "<service>\n<url>http://h/one</url>\n<clientclass>a.B</clientclass>\n<name>first</name>\n</service>\n";
    String two = "<service>\n<url>http://h/2</url>\n<clientclass>a.B</clientclass>\n<name>second</name>\n</service>\n";
    File file = File.createTempFile("services", "");
    Files.write(file.toPath(), (one + two).getBytes());
    JobConf job = new JobConf();
    job.set("multisearch.query", "arctic");
    assertEquals("arctic:first arctic:second", services(job, file, 0, file.length()));
    // Splitting at the end of the first stanza gives each reader exactly one service, so none is
    // lost or read twice at the border.
    assertEquals("arctic:first", services(job, file, 0, one.length()));
    assertEquals("arctic:second", services(job, file, one.length(), two.length()));
    file.delete();
  }

  @Test
  public void resultLineRoundTripRanksByPosition() throws Exception {
    // This constructor takes rank, old rank, title, score, old score, path and service; the title
    // holds a non-ASCII letter and the signs = and %, which must survive the round trip.
    DocumentWritable first = new DocumentWritable(7, 3, "Caf\u00e9 = 100%", 0.5, 2.5, "/c/d1.txt", "svc");
    ResultSetWritable out = new ResultSetWritable(new DocumentWritable[] {first, doc("d2.txt", 0.25, 9)}, "name", "info");
    ResultSetWritable in = roundTrip(out, new ResultSetWritable());
    assertEquals("name", in.getName());
    assertEquals("info", in.getInfo());
    DocumentWritable[] docs = in.getResults();
    assertEquals(2, docs.length);
    // Ranks come back as the array positions 1 and 2, not the 7 and 9 that were written, while the
    // old rank 3 is kept.
    assertEquals(1, docs[0].getRank());
    assertEquals(3, docs[0].getOldRank());
    assertEquals("Caf\u00e9 = 100%", docs[0].getTitle());
    assertEquals(0.5, docs[0].getScore(), 0);
    assertEquals(2.5, docs[0].getOldScore(), 0);
    assertEquals("d1.txt", docs[0].getDocID());
    assertEquals(2, docs[1].getRank());
    assertEquals("svc", docs[1].getName());
  }

  @Test
  public void orderedListPutsHigherAndEqualNewScoresFirst() {
    // Scores 1, 3, 2, 3 are added; of the two hits tied at 3 the later one comes first, and
    // setRanks numbers from 1, so the score-1 hit ends at rank 4 with its score unchanged.
    OrderedList list = new OrderedList();
    DocumentWritable older = doc("old", 3, 0);
    DocumentWritable newer = doc("new", 3, 0);
    list.addRanked(doc("one", 1, 0));
    list.addRanked(older);
    list.addRanked(doc("two", 2, 0));
    list.addRanked(newer);
    list.setRanks();
    assertEquals(newer, list.get(0));
    assertEquals(older, list.get(1));
    assertEquals(4, ((DocumentWritable) list.get(3)).getRank());
    assertEquals(1.0, ((DocumentWritable) list.get(3)).getScore(), 0);
  }

  @Test
  public void naiveMergeRescalesThenFitsLogOddsToLogRank() {
    // With scores 5, 2 and -1 the middle one becomes 0.5 and the lowest 0; with only two hits, 7
    // and -1, the top score stays 7.
    DocumentWritable[] scaled = new NaiveMergeSet().fromNeg(new DocumentWritable[] {doc("a", 5, 1), doc("b", 2, 2), doc("c", -1, 3)});
    assertEquals(0.5, scaled[1].getScore(), 1e-12);
    assertEquals(0.0, scaled[2].getScore(), 1e-12);
    assertEquals(7.0, new NaiveMergeSet().fromNeg(new DocumentWritable[] {doc("a", 7, 1), doc("b", -1, 2)})[0].getScore(), 0);

    NaiveMergeSet set = new NaiveMergeSet();
    // Scores 3, 2, 1 at ranks 1 to 3 come out near 1, 0.98 and 0.08, and the order is kept.
    set.merge(new DocumentWritable[] {doc("a", 3, 1), doc("b", 2, 2), doc("c", 1, 3)});
    DocumentWritable[] merged = set.getResults();
    assertEquals(0.9999995817313774, merged[0].getScore(), 1e-9);
    assertEquals(0.9797111494720291, merged[1].getScore(), 1e-9);
    assertEquals(0.07971451911789723, merged[2].getScore(), 1e-9);
    assertEquals("1a 2b 3c", files(set));

    // A single hit keeps its score; null input is ignored.
    FinalSet one = new NaiveMergeSet().getInstance();
    // A null array is ignored and a single hit keeps its 0.25; the backend NaiveMergeSet, given a
    // ResultSet, does the same.
    one.merge(null);
    one.merge(new DocumentWritable[] {doc("x", 0.25, 1)});
    assertEquals(0.25, one.getResults()[0].getScore(), 1e-9);
    edu.pelrazo.multisearch.backend.NaiveMergeSet backend = new edu.pelrazo.multisearch.backend.NaiveMergeSet();
    backend.merge(new ResultSet(new DocumentWritable[] {doc("x", 0.25, 1)}, "svc", "info"));
    assertEquals(0.25, ((DocumentWritable) backend.getList().get(0)).getScore(), 1e-9);
  }

  @Test
  public void mergeReduceTakesItsMergeClassFromTheJobAndKeysByTheQuery() throws Exception {
    JobConf job = new JobConf();
    job.set("multisearch.mergeclass", LeapOfFaithMergeSet.class.getName());
    MergeReduce reduce = new MergeReduce();
    // configure reads the merge class name from multisearch.mergeclass, and reduce emits the query
    // key with the merged hits; LeapOfFaithMergeSet turns the score 9 into the old score 0.5.
    reduce.configure(job);
    List<String> out = new ArrayList<>();
    ResultSetWritable hits = new ResultSetWritable(new DocumentWritable[] {new DocumentWritable(1, 1, "t", 9, 0.5, "/c/d", "s")}, "s", "i");
    reduce.reduce(new Text("arctic"), Arrays.asList(hits).iterator(), (k, v) -> out.add(k + " " + v.getResults()[0].getScore()), Reporter.NULL);
    assertEquals(Arrays.asList("arctic 0.5"), out);

    job.set("multisearch.mergeclass", "no.such.MergeSet");
    // An unknown class name does not fail in configure; reduce throws IOException and nothing more
    // is collected.
    reduce.configure(job);
    try {
      reduce.reduce(new Text("arctic"), Arrays.asList(hits).iterator(), (k, v) -> out.add("collected"), Reporter.NULL);
      fail();
    }
    catch (IOException expected) {
      assertEquals(1, out.size());
    }
  }

  @Test
  public void leapOfFaithAndRankShuffleRescore() {
    LeapOfFaithMergeSet leap = new LeapOfFaithMergeSet();
    DocumentWritable low = new DocumentWritable(1, 1, "t", 9, 0.5, "/c/low", "s");
    // The hits are ordered by old score, 4 before 0.5, and each takes its old score, so low now
    // scores 0.5 in place of 9.
    leap.merge(new DocumentWritable[] {low, new DocumentWritable(2, 2, "t", 0.1, 4, "/c/high", "s")});
    assertEquals("1high 2low", files(leap));
    assertEquals(0.5, low.getScore(), 0);

    RankShuffleMergeSet shuffle = new RankShuffleMergeSet();
    // Hits of the two lists are placed by their own rank: b1 and a1 share rank 1 and the later
    // list's hit comes first, then a2 at rank 2 and b3 at rank 3.
    shuffle.merge(new DocumentWritable[] {doc("a1", 9, 1), doc("a2", 8, 2)});
    shuffle.merge(new DocumentWritable[] {doc("b1", 0.1, 1), doc("b3", 0.2, 3)});
    assertEquals("1b1 2a1 3a2 4b3", files(shuffle));
    // The last hit's score, -3, is the negative of its old rank 3.
    assertEquals(-3.0, shuffle.getResults()[3].getScore(), 0);
  }
}
