/*
 * Carries a named array of DocumentWritable results between the map, combine and reduce steps and
 * into the output format. write turns the array into one line, and readFields rebuilds the
 * documents from it. addResults merges further arrays through an OrderedList so the array ends up
 * in descending score order. Only name, info and seven fields per document are serialized; the
 * ranked list and each document's query number, label and docid are not.
 */
package edu.pelrazo.multisearch;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.hadoop.io.Writable;

/**
 * Serialized as one UTF-8 line: name=info, then seven '='-separated fields per document. name and
 * info must be non-empty; '=' and '%' inside a text field are written as %3D and %25.
 */
public class ResultSetWritable implements Writable
{
  private DocumentWritable[] results;
  private String name;
  private String info;
  /**
   * Built on the first addResults call and never serialized, so a deserialized instance starts a
   * fresh ordering on its next addResults.
   */
  private OrderedList ranked;
  
  /**
   * After name and info, tokens are read in groups of seven: rank, title, score, old rank, old
   * score, filename, name. Query number and label take constructor defaults, and docid is rebuilt
   * from filename. An IOException leaves every field unchanged and reaches the caller.
   */
  public void readFields(DataInput in) throws IOException {
    try {
      // readLine turns each byte into one char, so re-encoding as ISO-8859-1 recovers the UTF-8
      // bytes that write produced; for example, é arrives as two chars and becomes é again.
      String grabber = new String(in.readLine().getBytes("ISO-8859-1"), "UTF-8");
      StringTokenizer token = new StringTokenizer(grabber, "=");
      String tempName = unescape(token.nextToken());
      String tempInfo = unescape(token.nextToken());
      LinkedList docs = new LinkedList();
      while (token.hasMoreTokens()) {
	// The inner loop runs at most once per outer pass, and each pass reads one document's seven
	// tokens; a trailing partial group makes nextToken throw NoSuchElementException.
	for (int i = 0; i == 0 && token.hasMoreTokens(); i++) {
	  String rank = token.nextToken();
	  String title = token.nextToken();
	  String score = token.nextToken();  
	  String oldRank = token.nextToken();
	  String oldScore = token.nextToken();
	  String filename = token.nextToken();
	  String name = token.nextToken();
	  int rankValue = Integer.parseInt(rank);
	  int oldRankValue = Integer.parseInt(oldRank);
	  double scoreValue = Double.parseDouble(score);
	  double oldScoreValue = Double.parseDouble(oldScore);
	  DocumentWritable toAdd = new DocumentWritable(rankValue, oldRankValue, unescape(title), scoreValue, oldScoreValue, unescape(filename), unescape(name));
	  docs.add(toAdd);
	}
      }
      DocumentWritable[] temp = new DocumentWritable[docs.size()];
      for (int i = 0; i < docs.size(); i++) {
	temp[i] = (DocumentWritable)(docs.get(i));
      }
      // Assigning only after the whole line parsed means a NumberFormatException also leaves the
      // previous contents.
      info = tempInfo;
      name = tempName;
      results = temp;
    }
    catch (IOException E) {
      throw E;
    }
    
  }
  
  
  public void write(DataOutput out) throws IOException {
    try {
      String generator = escape(name) + "=" + escape(info);
      if (results != null) {
	for (int i = 0; i < results.length; i++) {
	  String title = results[i].getTitle();
	  double score = results[i].getScore();
	  int oldRank = results[i].getOldRank();
	  double oldScore = results[i].getOldScore();
	  String filename = results[i].getFilename();
	  String name = results[i].getName();
	  if (title.equals("")) {
	    title = "untitled";
	  }
	  if (filename.equals("")) {
	    filename = "unknown";
	  }
	  if (name.equals("")) {
	    name = "unknown";
	  }
	  // The rank written is the array position plus one, not getRank, so after a round trip ranks
	  // are 1, 2, 3 in array order. Empty text gets a placeholder because StringTokenizer would
	  // drop the empty token and shift every later field.
	  generator += ("=" + (i+1) + "=" + escape(title) + "=" + score + "=" + oldRank + "=" + oldScore + "=" + escape(filename) + "=" + escape(name));
	}
      }
      // Encoded bytes are written raw so readFields can undo readLine's byte-per-char decoding.
      out.write((generator + "\n").getBytes("UTF-8"));
    }
    catch(IOException E) {
      throw E;
    }
  }

  private static String escape(String field) {
    // '%' is escaped first so a literal "%3D" becomes "%253D", which unescape, reversing the
    // order, restores; for example, "a=b%" goes out as "a%3Db%25".
    return field.replace("%", "%25").replace("=", "%3D");
  }

  private static String unescape(String field) {
    return field.replace("%3D", "=").replace("%25", "%");
  }
  
  /**
   * name and info are non-empty so even an empty set serializes to the two tokens readFields
   * expects.
   */
  public ResultSetWritable() {
    results = null;
    name = "empty instance";
    info = "this is an empty instance of ResultSetWritable";
  }
  
  public ResultSetWritable(DocumentWritable[] results, String name, String info) {
    this.results = results;
    this.name = name;
    this.info = info;
  }
  
  public void set(DocumentWritable[] results) {
    this.results = results; 
  }
  
  public DocumentWritable[] get() {
    return results;
  }
  
  /**
   * The first call keeps temp as given while ranked holds a sorted copy, and later calls rebuild
   * results from ranked: [0.2, 0.8] then [0.5] gives [0.2, 0.8], then [0.8, 0.5, 0.2]. An array
   * that was set without addResults is not in ranked, so it is replaced rather than merged.
   */
  public void addResults(DocumentWritable[] temp) {
    if (ranked == null) {
      ranked = new OrderedList();
    }
    for (int i = 0; i < temp.length; i++) {
      ranked.addRanked(temp[i]);
    }
    if (results == null) {
      results = temp;
    }
    else {
      results = null;
      results = new DocumentWritable[ranked.size()];
      for (int i = 0; i < ranked.size(); i++) {
	results[i] = (DocumentWritable)(ranked.get(i));
      }
    }
  }

  public DocumentWritable[] getResults() {
    return results;
  }
  
  public String getName() {
    return name;
  }
  
  public String getInfo() {
    return info;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setInfo(String info) {
    this.info = info;
  }
  
  public void setResults(DocumentWritable[] docs) {
    results = docs;
  }
  
}
