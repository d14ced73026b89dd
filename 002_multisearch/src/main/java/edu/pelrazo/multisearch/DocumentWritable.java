/*
 * Holds one search hit: a current rank and score, an older rank and score, plus title, filename,
 * source name, query number, label and a document id. The constructors differ in which fields they
 * take. Those without a docid argument derive it from the last path segment of the filename, and
 * the five- and seven-argument ones also set label to ANY and queryNumber to 0. Setters let later
 * code rewrite rank, score, label, docid and query number in place, while title, filename, name,
 * oldrank and oldscore keep their constructor values.
 */
package edu.pelrazo.multisearch;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.StringTokenizer;

import org.apache.hadoop.io.Writable;

/**
 * DocumentWritable.java
 *
 * Writable class used to identify a document in the multisearch set.
 *
 * TODO: extend to return HTML of documents, or more than just the filename
 * at a later time.
 *
 */
public class DocumentWritable implements Writable {
  private int rank;
  /**
   * oldrank and oldscore sit beside the current rank and score, and ResultSetWritable writes and
   * reads both pairs.
   */
  private int oldrank = 0;
  private double score;
  private double oldscore = 0;
  private String filename;
  private String label;
  private String docid;
  private String title = "untitled";
  private String name;
  private int queryNumber;

  public void readFields(DataInput in) {}
  public void write(DataOutput out) {}

  public DocumentWritable(int rank, int oldrank, String title, double score,
                          double oldscore, String filename, String name) {
    this.rank = rank;
    this.oldrank = oldrank;
    this.title = title;
    this.score = score;
    this.oldscore = oldscore;
    this.filename = filename;
    this.name = name;
    this.queryNumber = 0;
    this.label = "ANY";
    // The delimiter argument is a set of characters, so this splits on every single '/' and keeps
    // the last piece: "/data/docs/a.txt " yields "a.txt" after the trim. A name with no '/' is
    // used whole, and an empty filename or one made only of slashes yields "".
    StringTokenizer st = new StringTokenizer(filename,"//");
    String tmp = "";
    while(st.hasMoreTokens()) {
      tmp = st.nextToken();
    }
    this.docid = tmp.trim();
  }

  public DocumentWritable(int rank, int oldrank, String title, double score,
                          double oldscore, String filename, String name,
                          int queryNumber, String label) {
    this.rank = rank;
    this.oldrank = oldrank;
    this.title = title;
    this.score = score;
    this.oldscore = oldscore;
    this.filename = filename;
    this.name = name;
    this.queryNumber = queryNumber;
    this.label = label;
    StringTokenizer st = new StringTokenizer(filename,"//");
    String tmp = "";
    while(st.hasMoreTokens()) {
      tmp = st.nextToken();
    }
    this.docid = tmp.trim();
  }

  /**
   * docid is taken as given rather than derived from filename, so the two need not agree.
   */
  public DocumentWritable(int rank, int oldrank, String title, double score,
                          double oldscore, String filename, String name,
                          int queryNumber, String label, String docid) {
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
   * oldrank and oldscore start equal to rank and score; the Axis clients build each hit this way,
   * passing its position in the reply as rank.
   */
  public DocumentWritable(int rank, String title, double score, String filename,
                          String name) {
    this.rank = rank;
    this.oldrank = rank;
    this.title = title;
    this.score = score;
    this.oldscore = score;
    this.filename = filename;
    this.name = name;
    this.queryNumber = 0;
    this.label = "ANY";
    StringTokenizer st = new StringTokenizer(filename,"//");
    String tmp = "";
    while(st.hasMoreTokens()) {
      tmp = st.nextToken();
    }
    this.docid = tmp.trim();
  }

  /**
   * label and docid stay null and queryNumber stays 0, while title, filename and name get non-null
   * values that ResultSetWritable.write can call equals on.
   */
  public DocumentWritable() {
    this.rank = 0;
    this.oldrank = 0;
    this.title = "untitled";
    this.score = 0.0;
    this.oldscore = 0.0;
    this.filename = "";
    this.name = "";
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

  public void setRank(int rank) {
    this.rank = rank;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setDocID(String docid) {
    this.docid = docid;
  }

  public void setQueryNumber(int num) {
    this.queryNumber = num;
  }

  public String getLabel() {
    return this.label;
  }

  public String getDocID() {
    return this.docid;
  }

  public int getQueryNumber() {
    return this.queryNumber;
  }
}
