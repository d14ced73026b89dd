/*
 * Holds one search result (rank, score, their previous values, title, file name, service name,
 * query number, label and a document id) and serializes it as a single '='-separated text line
 * through Hadoop's Writable interface. write emits ten fields in a fixed order and readFields
 * parses that same order back, so the two must change together. The constructors differ in which
 * fields they take. All of them except the docid-taking one and the no-argument one derive docid
 * from the last '/'-separated segment of the file name. The one without old values copies rank and
 * score into them.
 */
package edu.pelrazo.multisearch;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.hadoop.io.Writable;

public class DocumentWritable implements Writable
{

  private String title = "untitled";
  private int rank;
  private double score;
  private String filename;
  private int oldrank = 0;
  private double oldscore = 0.0;
  private String name;
  private String docid;
  private int queryNumber;
  private String label;

  public void readFields(DataInput in) throws IOException {
    try {
      // One object is one line. StringTokenizer drops empty tokens, so every field must be
      // non-empty for the ten positions to line up; write ensures this for the text fields.
      String currentInput = in.readLine();
      StringTokenizer grabber = new StringTokenizer(currentInput, "=");
      // Each pass consumes ten tokens, so if a line held more than one group, the last group's
      // values remain.
      while (grabber.hasMoreTokens()) {
	String currentRank = grabber.nextToken();
	String currentOldRank = grabber.nextToken();
	String currentTitle = grabber.nextToken();
	String currentScore = grabber.nextToken();
	String currentOldScore = grabber.nextToken();
	String currentFilename = grabber.nextToken();
	String currentQueryNum = grabber.nextToken();
	String currentLabel = grabber.nextToken();
	String currentName = grabber.nextToken();
	String currentDocID = grabber.nextToken();
	int parsedRank = Integer.parseInt(currentRank);
	int parsedOldRank = Integer.parseInt(currentOldRank);
	double parsedScore = Double.parseDouble(currentScore);
	double parsedOldScore = Double.parseDouble(currentOldScore);
	int parsedQueryNum = Integer.parseInt(currentQueryNum);
	// Fields are assigned only after all five numbers parsed, so a NumberFormatException leaves
	// this group's fields as they were.
	rank = parsedRank;
	oldrank = parsedOldRank;
	score = parsedScore;
	oldscore = parsedOldScore;
	filename = currentFilename;
	title = currentTitle;
	queryNumber = parsedQueryNum;
	label = currentLabel;
	name = currentName;
	docid = currentDocID;
      }
    }
    catch(IOException E) {
      E.printStackTrace();
      throw E;
    }
  }


  public void write(DataOutput out) throws IOException {
    try {
      // Empty text fields are replaced before writing, and the replacements stay in the object, so
      // readFields always finds ten tokens; for example, an empty title goes out as "untitled".
      if (title.equals("")) {
	title = "untitled";
      }
      if (filename.equals("")) {
	filename = "unknown";
      }
      if (label.equals("")) {
	label = "ANY";
      }
      if (docid.equals("")) {
	docid = "unknown";
      }
      if (name.equals("")) {
	name = "unknown";
      }
      // Numbers use Java's default string form, such as 0.5 or 1.0E-4, which parseInt and
      // parseDouble read back. Text fields must not contain '=', since nothing is escaped here.
      // writeBytes emits only the low byte of each char.
      out.writeBytes(rank + "=" + oldrank + "=" + title + "=" + score + "=" + oldscore + "=" + filename + "=" + queryNumber + "=" + label + "=" + name + "=" + docid + "\n");
    }
    catch(IOException E) {
      E.printStackTrace();
      throw E;
    }
  }
  
  
  public DocumentWritable(int rank, int oldrank, String title, double score, double oldscore, String filename, String name) {
    this.rank = rank;
    this.oldrank = oldrank;
    this.title = title;
    this.score = score;
    this.oldscore = oldscore;
    this.filename = filename;
    this.name = name;
    queryNumber = 0;
    label = "ANY";
    // The delimiter string is a set of characters, so every '/' splits. For example, "in/svc/ doc7
    // " yields the docid "doc7", and an empty filename gives an empty docid.
    StringTokenizer segments = new StringTokenizer(filename, "//");
    String lastSegment = "";
    while(segments.hasMoreTokens()) {
      lastSegment = segments.nextToken();
    }
    docid = lastSegment.trim();
  }

  public DocumentWritable(int rank, int oldrank, String title, double score, double oldscore, String filename, String name, int queryNumber, String label) {
    this.rank = rank;
    this.oldrank = oldrank;
    this.title = title;
    this.score = score;
    this.oldscore = oldscore;
    this.filename = filename;
    this.name = name;
    this.queryNumber = queryNumber;
    this.label = label;
    StringTokenizer segments = new StringTokenizer(filename, "//");
    String lastSegment = "";
    while(segments.hasMoreTokens()) {
      lastSegment = segments.nextToken();
    }
    docid = lastSegment.trim();
  }

  public DocumentWritable(int rank, int oldrank, String title, double score, double oldscore, String filename, String name, int queryNumber, String label, String docid) {
    this.rank = rank;
    this.oldrank = oldrank;
    this.title = title;
    this.score = score;
    this.oldscore = oldscore;
    this.filename = filename;
    this.name = name;
    this.queryNumber = queryNumber;
    this.label = label;
    this.docid = docid;
  }
  
  /**
   * Treats the given rank and score as the old ones too.
   */
  public DocumentWritable(int rank, String title, double score, String filename, String name) {
    this.rank = rank;
    oldrank = rank;
    this.title = title;
    this.score = score;
    oldscore = score;
    this.filename = filename;
    this.name = name;
    queryNumber = 0;
    label = "ANY";
    StringTokenizer segments = new StringTokenizer(filename, "//");
    String lastSegment = "";
    while(segments.hasMoreTokens()) {
      lastSegment = segments.nextToken();
    }
    docid = lastSegment.trim();
  }

  /**
   * label, docid and queryNumber keep their field defaults: null, null and 0.
   */
  public DocumentWritable() {
    rank = 0;
    oldrank = 0;
    title = "untitled";
    score = 0.0;
    oldscore = 0.0;
    filename = "";
    name = "";
  }

  public String getFilename() {
    return filename;
  }
  
  public String getTitle() {
    return title;
  }
  
  public int getRank() {
    return rank;
  }

  public double getScore() {
    return score;
  }

  public double getOldScore() {
    return oldscore;
  }

  public int getOldRank() {
    return oldrank;
  }
  
  public String getName() {
    return name;
  }

  public void setRank(int value) {
    rank = value;
  }

  public void setScore(double value) {
    score = value;
  }

  public void setLabel(String value) {
    label = value;
  }

  public void setDocID(String value) {
    docid = value;
  }

  public void setQueryNumber(int value) {
    queryNumber = value;
  }

  public String getLabel() {
    return label;
  }

  public String getDocID() {
    return docid;
  }

  public int getQueryNumber() {
    return queryNumber;
  }
      

}
