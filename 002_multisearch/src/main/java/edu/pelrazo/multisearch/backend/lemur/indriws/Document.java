/*
 * Holds one search hit as get/set properties: rank, title, score, file name and service name.
 * BackendService fills one in for each hit it finds and puts the array into the ResultSet it
 * returns.
 */
package edu.pelrazo.multisearch.backend.lemur.indriws;

/**
 * SOAP bean of one document in a LemurIndriSearcher search service reply.
 */
public class Document {

  /**
   * BackendService sets this to the hit's position plus one, so the first hit has rank 1.
   */
  private int rank;
  private String title;
  private double score;
  private String filename;
  private String name;

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public double getScore() {
    return score;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
